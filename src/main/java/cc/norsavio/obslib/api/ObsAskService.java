package cc.norsavio.obslib.api;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.bean.TokenAnswerBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 对象存储的接口: 按完整地址读取对象, 以及存储令牌
 */
public interface ObsAskService {

    /**
     * A stored object read through its public url (a base url plus the object key), as text.
     */
    @GET
    Call<String> getFile(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * A short-lived Alibaba OSS STS token for a kind of object ("report", "data", "img.base64").
     */
    @GET("api/obs/sts/token")
    Call<TokenAnswerBean<AliOssStsTokenBean>> getAliOssStsToken(@Query("kind") String kind);

    /**
     * The Huawei OBS token of a kind ("data"): the base urls of its backups and history.
     */
    @GET("api/obs/huawei/token")
    Call<TokenAnswerBean<HuaweiTokenBean>> getHuaweiToken(@Query("kind") String kind);
}
