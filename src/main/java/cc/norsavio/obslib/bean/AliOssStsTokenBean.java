package cc.norsavio.obslib.bean;

/**
 * A short-lived Alibaba OSS STS token for one kind of object: the credentials the SDK signs with,
 * when they expire (ISO 8601, e.g. "2026-01-01T08:00:00Z"), the endpoint and bucket to use, and the
 * public base url of the bucket (base url + object key = the object's url; ends with "/").
 */
public class AliOssStsTokenBean {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private String endpoint;
    private String bucket;
    private String baseUrl;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
