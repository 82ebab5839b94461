package cc.norsavio.lib.api;

import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.CommonBean;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.FolderCreateBean;
import cc.norsavio.lib.bean.FolderDeleteBean;
import cc.norsavio.lib.bean.FolderListsBean;
import cc.norsavio.lib.bean.FolderUpdateBean;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.ProjectInfoBean;
import cc.norsavio.lib.bean.ResultBean;
import cc.norsavio.lib.bean.SendCodeBean;
import cc.norsavio.lib.bean.TemplateDetailsBean;
import cc.norsavio.lib.bean.TemplateDownAddrBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.bean.UserApplyDataBean;
import cc.norsavio.lib.bean.UserAuthCollectBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.bean.UserRewardBean;
import cc.norsavio.lib.bean.WithdrawBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's API. Paths are relative to the base url of the service; the user is the one of the
 * "token" header the services add. Every answer is {"stateCode", "msg", "data"}; stateCode 0 = done,
 * 60009 = login expired.
 */
public interface ApiAskService {

    /**
     * Project configuration (LaunchActivity).
     */
    @GET("api/project/info")
    Call<ProjectInfoBean> getProjectInfo(@Query("project") String project);

    /**
     * Start handshake: answers the stored user (by unionid) unless it logged out.
     */
    @FormUrlEncoded
    @POST("api/user/start")
    Call<UserLoginBean> start(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * Login: way "account" (mobile, pwd md5) or "sms" (mobile, smsCode).
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Call<UserLoginBean> login(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("api/user/register")
    Call<UserLoginBean> register(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * Sends an SMS code to mobile.
     */
    @FormUrlEncoded
    @POST("api/sms/send")
    Call<SendCodeBean> sendSms(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * Forgotten password: sets pwd after checking smsCode.
     */
    @FormUrlEncoded
    @POST("api/user/reward")
    Call<UserRewardBean> reward(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * Sets (pwd) or changes (origPwd, pwd) the password.
     */
    @FormUrlEncoded
    @POST("api/user/resetPwd")
    Call<UserLoginBean> resetPwd(@FieldMap Map<String, String> params);

    /**
     * Binds mobile to the account.
     */
    @FormUrlEncoded
    @POST("api/user/binding")
    Call<UserLoginBean> binding(@FieldMap Map<String, String> params);

    /**
     * Logs out.
     */
    @POST("api/user/exit")
    Call<CommonBean> exit();

    /**
     * Withdraws (deletes) the account.
     */
    @POST("api/user/withdraw")
    Call<WithdrawBean> withdraw();

    /**
     * Banner groups by id, comma separated ("4,5").
     */
    @GET("api/banner/lists")
    Call<BannerListsBean> getBannerLists(@Query("ids") String ids);

    /**
     * Template categories under pid (0 = all).
     */
    @GET("api/template/categories")
    Call<CategoryListsBean> getCategoryLists(@Query("pid") int pid);

    /**
     * Templates: categoryId, categoryItemId, editType, keyWord, order, page, num.
     */
    @GET("api/template/lists")
    Call<TemplateListsBean> getTemplateLists(@QueryMap Map<String, String> params);

    @GET("api/template/details")
    Call<TemplateDetailsBean> getTemplateDetails(@Query("id") int id);

    @GET("api/template/downAddr")
    Call<TemplateDownAddrBean> getTemplateDownAddr(@Query("id") int id);

    /**
     * A slide template's pages, a page of each type with its key (k) and its master's (mk): the
     * storage key (template/<key>.JSON) of their element JSON (the slide editor).
     */
    @GET("api/template/slides")
    Call<ResultBean<List<SlideOutlineBean>>> getTemplateSlides(@Query("id") int id);

    /**
     * Collects (type, id) or, with cancel=1, uncollects.
     */
    @FormUrlEncoded
    @POST("api/user/collect")
    Call<UserAuthCollectBean> collect(@FieldMap Map<String, String> params);

    /**
     * Whether the user may use (type, id).
     */
    @FormUrlEncoded
    @POST("api/user/apply")
    Call<UserApplyDataBean> userApply(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/order/create")
    Call<OrderCreateBean> orderCreate(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("api/folder/lists")
    Call<FolderListsBean> getFolderLists();

    @FormUrlEncoded
    @POST("api/folder/create")
    Call<FolderCreateBean> createFolder(@Field("name") String name);

    /**
     * Renames folder id to name.
     */
    @FormUrlEncoded
    @POST("api/folder/update")
    Call<FolderUpdateBean> updateFolder(@FieldMap Map<String, String> params);

    /**
     * Deletes folder id (status 0); its documents go back to folder 1.
     */
    @FormUrlEncoded
    @POST("api/folder/delete")
    Call<FolderDeleteBean> deleteFolder(@FieldMap Map<String, String> params);

    /**
     * Creates the cloud document k (name, type, folderId); an existing k is answered as it is.
     */
    @FormUrlEncoded
    @POST("api/doc/create")
    Call<CreateDocBean> createDoc(@FieldMap Map<String, String> params);

    /**
     * Changes document id: folderId, name, mkey, position, status (0 = deleted).
     */
    @FormUrlEncoded
    @POST("api/doc/update")
    Call<UpdateDocBean> updateDoc(@FieldMap Map<String, String> params);

    /**
     * Where the content of document id stands.
     */
    @GET("api/doc/details")
    Call<DocDetailsBean> getDocDetails(@Query("id") Long id);

    /**
     * The same for the document k of user unionid, answered bare (no envelope; 404 when unknown);
     * t only defeats caches.
     */
    @GET("api/doc/info")
    Call<DocBean> getDocDetails(@Query("unionid") String unionid, @Query("k") String k, @Query("t") long t);

    /**
     * The VIP plans (VipUtils.fetchVips).
     */
    @GET("api/vip/lists")
    Call<cc.norsavio.lib.bean.VipListsBean> getVipLists();

    /**
     * The user's order no: status 1 = paid.
     */
    @GET("api/order/details")
    Call<cc.norsavio.lib.bean.OrderDetailsBean> getOrderDetails(@Query("no") String no);
}
