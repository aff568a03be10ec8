/*
 * Retrofit declarations for the app's server API, covering favorites, courses and sections,
 * payment pre-orders, login, push messages, questions, translations, suggestions and file upload.
 * Each method only describes an HTTP request, and a Retrofit instance supplies the implementation.
 * Most return a Call, while getPriceList returns an RxJava Observable, which needs an RxJava call
 * adapter. Paths are relative and resolve against that instance's base URL. GET and plain POST
 * methods carry their arguments as URL query parameters. Methods marked @FormUrlEncoded put @Field
 * and @FieldMap values in the request body instead.
 */
package com.example.lwyread.Interface;

import com.example.lwyread.bean.Active;
import com.example.lwyread.bean.AddFavorite;
import com.example.lwyread.bean.Catalogue;
import com.example.lwyread.bean.CourseDetail;
import com.example.lwyread.bean.CourseDetailList;
import com.example.lwyread.bean.CourseResult;
import com.example.lwyread.bean.DocTrans;
import com.example.lwyread.bean.Favorites;
import com.example.lwyread.bean.Login;
import com.example.lwyread.bean.Permission;
import com.example.lwyread.bean.PriceList;
import com.example.lwyread.bean.PushMessageResult;
import com.example.lwyread.bean.QuestionCommit;
import com.example.lwyread.bean.ResultData;
import com.example.lwyread.bean.Section;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.bean.SuggestionResult;
import com.example.lwyread.bean.TransDate;
import com.example.lwyread.bean.TransHistoryResult;
import com.example.lwyread.bean.Unread;
import com.example.lwyread.bean.UnreadDetail;
import com.example.lwyread.bean.Untranslated;
import com.example.lwyread.pay.WPay.WPayResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * A Call sends nothing until execute() or enqueue() is invoked, and a single Call object can be
 * executed only once.
 */
public interface IHttpService {

    /**
     * uid and word_id go in the query string of a GET, and the reply is parsed into AddFavorite.
     */
    @GET("favorite/addFavorite")
    Call<AddFavorite> addFavorite(@Query("uid") int uid, @Query("word_id") int word_id);

    /**
     * Takes the same parameters and result type as addFavorite; only the path differs.
     */
    @GET("favorite/cancelFavorite")
    Call<AddFavorite> cancelFavorite(@Query("uid") int uid, @Query("word_id") int word_id);

    /**
     * A POST with an empty body: uid and token travel as query parameters, with uid sent under the
     * name id.
     */
    @POST("user/changereadMsgLatestDate")
    Call<SimpleResult> changereadMsgLatestDate(@Query("id") int uid, @Query("token") String token);

    /**
     * uid is sent as id together with cid and token, and the answer is parsed into Permission.
     */
    @GET("course/openCourseCheck")
    Call<Permission> checkPermission(@Query("id") int uid, @Query("cid") int cid, @Query("token") String token);

    /**
     * Form-encoded, so docId and uid go in the request body rather than the URL, and the reply is
     * typed as a String.
     */
    @FormUrlEncoded
    @POST("doc/commitPay")
    Call<String> commitPay(@Field("docId") int docId, @Field("uid") int uid);

    //课程激活
    @GET("purchase/codeActive")
    Call<Active> doActive(@Query("uid") int uid, @Query("cid") int cid, @Query("code") String code);

    //增加下载次数
    @FormUrlEncoded
    @POST("course/addDownTimes")
    Call<SimpleResult> doAddDownloadTime(@Field("cid") int cid);

    //文档翻译调用方法
    @FormUrlEncoded
    @POST("question/docCommit")
    Call<QuestionCommit> doDocCommit(@FieldMap Map<String, Object> map);

    //在线搜索翻译 接口
    @FormUrlEncoded
    @POST("course/searchWord")
    Call<Section> doOnlineSearch(@Field("cid") int cid, @Field("chinese") String chinese);

    @FormUrlEncoded
    @POST("question/commit")
    Call<QuestionCommit> doQuestionCommit(@FieldMap Map<String, Object> map);


    /**
     * Takes the same four form fields as docWxPayPre, but returns the reply as a String instead of
     * a WPayResult.
     */
    @FormUrlEncoded
    @POST("doc/aliPayPre")
    Call<String> docAliPayPre(@Field("channel") String channel, @Field("docId") int docId,
                              @Field("client_ip") String localIpAddress, @Field("uid") int uid);

    /**
     * Same fields as docAliPayPre; the reply is parsed into WPayResult.
     */
    @FormUrlEncoded
    @POST("doc/wxPayPre")
    Call<WPayResult> docWxPayPre(@Field("channel") String channel, @Field("docId") int docId,
                                 @Field("client_ip") String localIpAddress, @Field("uid") int uid);

    //获取课程下载地址
    @GET("course/download")
    Call<String> download(@Query("cid") String cid, @Query("oldVersion") String cacheVersion, @Query("newVersion") String newVersion);

    //获取课程目录
    @GET("course/catalogue")
    Call<Catalogue> getCatalogue(@Query("id") int id);

    //查询课程详细信息
    @GET("course/courseInfByID")
    Call<CourseDetail> getCourseDetail(@Query("id") int cid);

    /**
     * Queries the same id parameter name as getCourseDetail, but parses a CourseDetailList.
     */
    @GET("course/courseinfoListByID")
    Call<CourseDetailList> getCourseDetailList(@Query("id") int id);

    /**
     * channel, cid, client_ip and uid are sent as form fields, and the reply comes back as a
     * String.
     */
    @FormUrlEncoded
    @POST("course/payBefore")
    Call<String> getCoursePayCharge(@Field("channel") String channel, @Field("cid") int cid,
                                    @Field("client_ip") String localIpAddress, @Field("uid") int uid);


    /**
     * Same fields and String result as getCoursePayCharge, posted to course/payBeforePeta.
     */
    @FormUrlEncoded
    @POST("course/payBeforePeta")
    Call<String> getCoursePayChargePeta(@Field("channel") String channel, @Field("cid") int cid,
                                        @Field("client_ip") String localIpAddress, @Field("uid") int uid);

    //首页请求
    @GET("course/allCourseList")
    Call<CourseResult> getCourses(@Query("page") int page, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("token") String token);


    /**
     * uid, page and pageSize are passed to the server unchanged as query parameters.
     */
    @GET("favorite/favoriteByUid")
    Call<Favorites> getFavorites(@Query("uid") int uid, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * uid is sent as the query parameter id.
     */
    @GET("user/getLastTransDate")
    Call<TransDate> getLastTransDate(@Query("id") int uid);

    //直接登陆
    @FormUrlEncoded
    @POST("user/login")
    Call<Login> getLoginResult(@FieldMap Map<String, Object> map);

    //第三方登陆
    @FormUrlEncoded
    @POST("user/thirdlogin")
    Call<Login> getLoginResultThird(@Field("uid") String openid, @Field("deviceID") String deviceToken, @Field("sex") int sex,
                                    @Field("nickname") String nickname, @Field("city") String city);

    /**
     * Takes the same course and version strings as download; a null String argument makes Retrofit
     * leave that query parameter out.
     */
    @GET("version/getPatchSize")
    Call<String> getPatchSize(@Query("cid") String courseId, @Query("oldVersion") String cacheVersion, @Query("newVersion") String newVersion);

    /**
     * Form-encoded charge request keyed by pid, with uid and token in the body rather than the
     * URL.
     */
    @FormUrlEncoded
    @POST("pay/charge")
    Call<String> getPayCharge(@Field("channel") String channel, @Field("pid") int pid, @Field("uid") int uid, @Field("token") String token);

    /**
     * Same fields and String result as getPayCharge; getchargePetaWeiXin posts the same four
     * fields but parses a WPayResult.
     */
    @FormUrlEncoded
    @POST("pay/chargePeta")
    Call<String> getPayChargePeta(@Field("channel") String channel, @Field("pid") int pid, @Field("uid") int uid, @Field("token") String token);


    //获取当前提问价格列表
    @GET("question/pricelist")
    Observable<PriceList> getPriceList(@Query("version") int version);

    //分页获取推送消息
    @GET("push/getMsgByUid")
    Call<PushMessageResult> getPushMessages(@Query("page") int page, @Query("pageSize") int pageSize, @Query("id") int id, @Query("token") String token);

    //获取课程的详细内容
    @GET("course/sourceSection")
    Call<Section> getSection(@Query("cid") int courseId, @Query("chid") int chapterId, @Query("sid") int sectionId, @Query("pageSize") int pageSize, @Query("page") int page);

    //获取服务的id 列表
    @GET("user/getServicesIds")
    Call<ResultData<String>> getServicesIds();

    //建议反馈获取建议列表
    @GET("suggestion/listbyUid")
    Call<SuggestionResult> getSuggestions(@Query("page") int page, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("token") String token);

    /**
     * instId is a String and may be null, in which case it is omitted; the int id and the token
     * are sent alongside it.
     */
    @GET("doc/getTransInfo")
    Call<ResultData<DocTrans>> getTransInfo(@Query("id") int id, @Query("token") String token, @Query("instId") String instId);

    /**
     * A POST whose arguments are all query parameters, leaving the body empty.
     */
    @POST("push/getUnReadMsgNumByUid")
    Call<SimpleResult> getUnReadMsgNumByUid(@Query("id") int id, @Query("token") String token);

    /**
     * A GET carrying id and token as query parameters, parsed into Unread.
     */
    @GET("question/unread")
    Call<Unread> getUnread(@Query("id") int id, @Query("token") String token);

    //未读消息
    @GET("question/unreaddetail")
    Call<UnreadDetail> getUnreadDetail(@Query("id") int id, @Query("token") String token, @Query("qid") int qid);

    //未翻译文档
    @GET("cs/answerListType0")
    Call<Untranslated> getUntranslated(@Query("userId") int userId, @Query("pageSize") int pageSize, @Query("pageNumber") int pageNumber);

    /**
     * Same form fields as getCoursePayCharge, but the reply is parsed into WPayResult.
     */
    @FormUrlEncoded
    @POST("course/wpaybefore")
    Call<WPayResult> getWpaybefore(@Field("channel") String channel, @Field("cid") int cid, @Field("client_ip") String localIpAddress, @Field("uid") int uid);

    /**
     * The notPaidMi argument is sent under the form name pid.
     */
    @FormUrlEncoded
    @POST("pay/chargePetaWeiXin")
    Call<WPayResult> getchargePetaWeiXin(@Field("channel") String channel, @Field("pid") int notPaidMi,
                                         @Field("uid") int uid, @Field("token") String token);

    //在线询问老师
    @GET("question/laosSpeed")
    Call<ResultData<HashMap<String, String>>> laosSpeed(@Query("id") int id, @Query("token") String token,
                                                        @Query("laosQ") String question);

    //是否升级
    @POST("share/lasterversionAndroid")
    Call<SimpleResult> lasterversionAndroid();

    /**
     * The paging values go in the query string of a POST with an empty body.
     */
    @POST("course/mmCourseList")
    Call<SimpleResult> mmCourseList(@Query("id") int id, @Query("token") String token,
                                    @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The user is sent under the query name id, after page and pageSize.
     */
    @GET("question/myTransHistory")
    Call<TransHistoryResult> myTransHistory(@Query("page") int page, @Query("pageSize") int pageSize, @Query("id") int id, @Query("token") String token);

    /**
     * Form-encoded: instId and uid go in the body, and the reply is a String.
     */
    @FormUrlEncoded
    @POST("doc/pushMsg")
    Call<String> pushDocMsg(@Field("instId") String instId, @Field("uid") int uid);

    /**
     * The item key is named qid here, while suggestionReadById names it sid.
     */
    @POST("question/readById")
    Call<SimpleResult> questionReadById(@Query("id") int id, @Query("token") String token, @Query("qid") int qid);

    //全部标记已读
    @POST("push/readAll")
    Call<SimpleResult> readAll(@Query("id") int id, @Query("token") String token);

    /**
     * Posts id and uid as form fields and returns the reply as a String.
     */
    @FormUrlEncoded
    @POST("doc/readNew")
    Call<String> readNew(@Field("id") int id, @Field("uid") int uid);

    /**
     * Sends id, token and instId like getTransInfo, but parses a SimpleResult.
     */
    @GET("cs/refuseTrans")
    Call<SimpleResult> refuseTrans(@Query("id") int id, @Query("token") String token, @Query("instId") String instId);

    //按id阅读
    @POST("suggestion/readById")
    Call<SimpleResult> suggestionReadById(@Query("id") int id, @Query("token") String token, @Query("sid") int sid);

    /**
     * The whole map becomes form fields, so the same null rule as doQuestionCommit applies.
     */
    @FormUrlEncoded
    @POST("cs/answer")
    Call<SimpleResult> transCommit(@FieldMap Map<String, Object> parameterds);

    /**
     * Has the same multipart shape as FileService.uploadFile, but returns the raw ResponseBody
     * instead of a parsed ResultData.
     */
    @Multipart
    @POST("file/upload")
    Call<ResponseBody> uploadFile(@Part("body") RequestBody description,
                                  @Part MultipartBody.Part file);


}
