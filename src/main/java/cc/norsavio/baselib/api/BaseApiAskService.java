package cc.norsavio.baselib.api;

import cc.norsavio.baselib.bean.ReportReceiveBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * API shared by the base library.
 */
public interface BaseApiAskService {

    /**
     * Receives a report: desc, contact, contactNo, project, imgUrls (comma separated).
     */
    @FormUrlEncoded
    @POST("api/report/receive")
    Call<ReportReceiveBean> reportReceive(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> params);
}
