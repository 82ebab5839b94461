package cc.norsavio.obslib.bean;

/**
 * The Huawei OBS token of one kind of object: when it expires (ISO 8601) and the base urls of the
 * backups and history buckets (each ends with "/").
 */
public class HuaweiTokenBean {
    private String expiration;
    private Bucket backups;
    private Bucket history;

    public String getExpiration() {
        return expiration;
    }

    public Bucket getBackups() {
        return backups;
    }

    public Bucket getHistory() {
        return history;
    }

    public static class Bucket {
        private String baseUrl;

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }
}
