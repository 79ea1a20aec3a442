/*
 * Declares the HTTP endpoints the app calls through Retrofit. They cover SMS codes and sign-in,
 * profile edits, area and grade lookups, courses, uploads, and the store's products, cart, orders,
 * payments and addresses. Retrofit builds the implementation from the annotations, so each method
 * becomes one request. Most are form-encoded POSTs to a path under "api/" or "addons/unishop/",
 * resolved against the base URL. Calls made for a signed-in user carry the session value in the
 * "token" header. Most replies are wrapped in BaseResult2, with the payload type as its argument.
 * Several calls take ids of the kinds that other calls list, such as province, city, grade and
 * order ids.
 */
package com.obsarel.langquan.dao.http;

import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.dao.bean.CarProductEntity;
import com.obsarel.langquan.dao.bean.CategoryEntity;
import com.obsarel.langquan.dao.bean.CouponBean;
import com.obsarel.langquan.dao.bean.CourseBean;
import com.obsarel.langquan.dao.bean.CourseCategoryEntity;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.bean.CourseList;
import com.obsarel.langquan.dao.bean.DeliveryEntity;
import com.obsarel.langquan.dao.bean.FreightPrice;
import com.obsarel.langquan.dao.bean.GradeInfo;
import com.obsarel.langquan.dao.bean.ImageUrl;
import com.obsarel.langquan.dao.bean.IsShowBean;
import com.obsarel.langquan.dao.bean.LqProvinceBean;
import com.obsarel.langquan.dao.bean.OrderEntity;
import com.obsarel.langquan.dao.bean.OrderInfo;
import com.obsarel.langquan.dao.bean.ProductDetailEntity;
import com.obsarel.langquan.dao.bean.ProductEntity;
import com.obsarel.langquan.dao.bean.PwdLoginData;
import com.obsarel.langquan.dao.bean.ReceiptAddressInfo;
import com.obsarel.langquan.dao.bean.ReplySuggestionBean;
import com.obsarel.langquan.dao.bean.ShareInfo;
import com.obsarel.langquan.dao.bean.ShareRecordBean;
import com.obsarel.langquan.dao.bean.Subject;
import com.obsarel.langquan.dao.bean.TiKuCategoryBean;
import com.obsarel.langquan.dao.bean.TikuRecordInfo;
import com.obsarel.langquan.dao.bean.UploadFileBean;
import com.obsarel.langquan.dao.bean.UploadImageUrl;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.bean.VersionInfo;
import com.obsarel.langquan.dao.bean.VideoBean;
import com.obsarel.langquan.dao.bean.WxData;
import com.obsarel.langquan.dao.bean.WxPayEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit creates the implementation at runtime. Each Observable here is cold: no request goes
 * out until it is subscribed, and every new subscription sends the request again. Relative paths
 * are resolved against the base URL, so both the "api/" and "addons/unishop/" families go to the
 * same host.
 */
public interface ApiService {

    /**
     * Sends no token, so it can be called before sign-in. The code the user then receives is
     * posted back under different field names: "code" in register, but "captcha" in resetPwd and
     * bindMobile.
     */
    @FormUrlEncoded
    @POST("api/sms/send")
    Observable<BaseResult2> getMsgCode(@Field("mobile") String mobile,
                                       @Field("event") String event);


    /**
     * Both password fields are posted exactly as given, and nothing here compares them. The reply
     * uses PwdLoginData, the same payload type as login, so a successful registration can be
     * handled like a sign-in.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Observable<BaseResult2<PwdLoginData>> register(@Field("mobile") String mobile,
                                                   @Field("password") String pwd,
                                                   @Field("confirm_password") String confirmPwd,
                                                   @Field("code") String code);

    /**
     * Password sign-in with no token header; the PwdLoginData reply is what the later
     * token-bearing calls depend on.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Observable<BaseResult2<PwdLoginData>> login(@Field("mobile") String mobile,
                                                @Field("password") String pwd);


    @FormUrlEncoded
    @POST("api/user/resetPwd")
    Observable<BaseResult2> resetPwd(@Field("mobile") String mobile,
                                     @Field("new_password") String newPwd,
                                     @Field("confirm_new_password") String confirmNewPwd,
                                     @Field("captcha") String code);


    /**
     * The four text lookups (privacy, user agreement, declaration, using help) each post only a
     * "type" field. They return raw BaseResult2, so no payload type is bound for their replies.
     */
    @FormUrlEncoded
    @POST("api/index/getPrivacy")
    Observable<BaseResult2> privacyAgree(@Field("type") String type);

    @FormUrlEncoded
    @POST("api/index/getUserAgreement")
    Observable<BaseResult2> getUserAgreement(@Field("type") String type);


    @FormUrlEncoded
    @POST("api/index/getDeclaration")
    Observable<BaseResult2> declaration(@Field("type") String type);


    @FormUrlEncoded
    @POST("api/index/getUsingHelp")
    Observable<BaseResult2> usingHelp(@Field("type") String type);


    /**
     * wxLogin and qqLogin post the same six field names to different paths, and both return
     * WxData. expires_in travels as a string, so a numeric lifetime must be turned into text
     * before the call.
     */
    @FormUrlEncoded
    @POST("api/user/thirdByWeiXin")
    Observable<BaseResult2<WxData>> wxLogin(@Field("access_token") String accessToken,
                                            @Field("refresh_token") String refreshToken,
                                            @Field("expires_in") String expires_in,
                                            @Field("openid") String openid,
                                            @Field("nickName") String wxNickName,
                                            @Field("avatar") String avatar);

    @FormUrlEncoded
    @POST("api/user/thirdByQQ")
    Observable<BaseResult2<WxData>> qqLogin(@Field("access_token") String access_token,
                                            @Field("refresh_token") String refresh_token,
                                            @Field("expires_in") String expires_in,
                                            @Field("openid") String openid,
                                            @Field("nickName") String nickName,
                                            @Field("avatar") String avatar);

    /**
     * Unlike register, this takes the token header, so the caller must already hold a session. The
     * code goes as "captcha", and both password fields are sent unchecked.
     */
    @FormUrlEncoded
    @POST("api/user/mobilebind")
    Observable<BaseResult2> bindMobile(@Header("token") String token,
                                       @Field("mobile") String mobile,
                                       @Field("captcha") String captcha,
                                       @Field("password") String pwd,
                                       @Field("confirm_password") String confirm_password);


    @FormUrlEncoded
    @POST("api/user/info")
    Observable<BaseResult2<UserInfo>> userInfo(@Header("token") String token,
                                               @Field("type") String text);


    @POST("api/user/myinvite")
    Observable<BaseResult2<List<ShareRecordBean>>> getShareRecordList(@Header("token") String token);

    @POST("api/user/getpic")
    Observable<BaseResult2<ShareInfo>> getShareInfo(@Header("token") String token);


    /**
     * The payload is a bare Integer rather than a bean; getWebUrl below likewise returns a bare
     * String.
     */
    @POST("api/user/gethuifu")
    Observable<BaseResult2<Integer>> getReplyNum(@Header("token") String token);


    @POST("api/user/myjianyi")
    Observable<BaseResult2<List<ReplySuggestionBean>>> getReplySuggestionList(@Header("token") String token);


    @POST("api/user/getwebsite")
    Observable<BaseResult2<String>> getWebUrl(@Header("token") String token);


    /**
     * Attachments travel as one string field, messagefiles. Several file URLs must therefore be
     * combined into that single string by the caller. A null mobile or memo drops that field from
     * the form.
     */
    @FormUrlEncoded
    @POST("api/user/jianyi")
    Observable<BaseResult2> submitSuggestion(@Header("token") String token,
                                             @Field("mobile") String mobile,
                                             @Field("memo") String memo,
                                             @Field("messagefiles") String fileUrls);

    /**
     * logoff and logout differ only in path. Both send the token header and a "type" field.
     */
    @FormUrlEncoded
    @POST("api/user/logOff")
    Observable<BaseResult2> logoff(@Header("token") String token, @Field("type") String text);


    @FormUrlEncoded
    @POST("api/user/logout")
    Observable<BaseResult2> logout(@Header("token") String token, @Field("type") String data);


    @POST("api/index/getkaipingvideo")
    Observable<BaseResult2<VideoBean>> getVideo(@Header("token") String token);


    /**
     * The image is sent inside a url-encoded form, so the "+", "/" and "=" characters of the
     * base64 text are percent-encoded. For example, each "+" becomes "%2B", making the body larger
     * than the base64 string itself. uploadFile sends raw bytes as multipart instead.
     */
    @FormUrlEncoded
    @POST("api/upload/uploadBase64")
    Observable<BaseResult2<UploadImageUrl>> uploadBase64(@Header("token") String token,
                                                         @Field("base64_img") String base64img);


    /**
     * Every method posting to api/user/edit sends gender. Here and in the other int variants it is
     * always present, even as 0. editGradeAndCity takes an Integer instead, so a null there leaves
     * gender out. Each variant otherwise sends only the fields it names.
     */
    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<BaseResult2> editHeader(@Header("token") String token,
                                       @Field("avatar") String avatar,
                                       @Field("gender") int gender);


    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<BaseResult2> editUserNickname(@Header("token") String token,
                                             @Field("nickname") String nickname,
                                             @Field("gender") int gender);


    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<BaseResult2> editUserSchoolName(@Header("token") String token,
                                               @Field("school_name") String schoolName,
                                               @Field("gender") int gender);


    /**
     * The only api/user/edit variant whose sole profile field is gender.
     */
    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<BaseResult2> editGender(@Header("token") String token,
                                       @Field("gender") int gender);


    /**
     * Start of the area lookup chain. The province list comes first; a province id then goes to
     * getCityByProvId, and a city id goes to getAreaByCityId. All three return lists of
     * LqProvinceBean.
     */
    @FormUrlEncoded
    @POST("api/area/getProvList")
    Observable<BaseResult2<List<LqProvinceBean>>> getProvList(@Header("token") String token,
                                                              @Field("type") String text);


    @FormUrlEncoded
    @POST("api/area/getCityByProvId")
    Observable<BaseResult2<List<LqProvinceBean>>> getCityByProvId(@Header("token") String token,
                                                                  @Field("prov_id") int provinceId);


    /**
     * Pass a city id from getCityByProvId.
     */
    @FormUrlEncoded
    @POST("api/area/getAreaByCityId")
    Observable<BaseResult2<List<LqProvinceBean>>> getAreaByCityId(@Header("token") String token,
                                                                  @Field("city_id") int cityId);

    /**
     * Sends both the names and the ids of province, city and area in one edit, so the pairs must
     * describe the same place. Nothing here checks that they match.
     */
    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<BaseResult2> editArea(@Header("token") String token,
                                     @Field("prov") String provName,
                                     @Field("city") String cityName,
                                     @Field("area") String areaName,
                                     @Field("prov_id") int prov_id,
                                     @Field("city_id") int city_id,
                                     @Field("area_id") int area_id,
                                     @Field("gender") int gender);


    /**
     * The argument named level is posted as "type". editGrade and editGradeAndCity post a grade id
     * as grade_category_id.
     */
    @FormUrlEncoded
    @POST("api/category/getGrade")
    Observable<BaseResult2<List<GradeInfo>>> getGradeInfo(@Header("token") String token, @Field("type") String level);


    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<BaseResult2> editGrade(@Header("token") String token,
                                      @Field("grade_category_id") int gradeId,
                                      @Field("gender") int gender);

    /**
     * Combines grade, the full area, nickname and school name in one edit. Retrofit leaves null
     * String fields out of the form, so passing a null schoolName omits school_name. The int ids
     * are always sent, including 0.
     */
    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<BaseResult2> editGradeAndCity(@Header("token") String token,
                                             @Field("grade_category_id") int gradeId,
                                             @Field("prov") String provName,
                                             @Field("city") String cityName,
                                             @Field("area") String areaName,
                                             @Field("prov_id") int prov_id,
                                             @Field("city_id") int city_id,
                                             @Field("area_id") int area_id,
                                             @Field("nickname") String userName,
                                             @Field("school_name") String schoolName,
                                             @Field("gender") Integer gender);


    /**
     * Multipart upload of a single part, such as one built by RetrofitUtils.createImagePart. That
     * helper returns null for a null or empty path, so check its result before calling.
     */
    @POST("api/common/upload")
    @Multipart
    Observable<BaseResult2<UploadFileBean>> uploadFile(@Header("token") String token, @Part MultipartBody.Part file);


    /**
     * platform and version are plain strings, so a numeric version code must be converted to text
     * first.
     */
    @POST("api/index/checkUpgrade")
    @FormUrlEncoded
    Observable<BaseResult2<VersionInfo>> checkUpgrade(@Header("token") String token,
                                                      @Field("platform") String platform,
                                                      @Field("version") String versionNo);

    /**
     * Sent without a token, so it works before any sign-in.
     */
    @FormUrlEncoded
    @POST("api/index/showThirdLogin")
    Observable<BaseResult2<IsShowBean>> isShow(@Field("type") String text);


    /**
     * page and limit are Integers, so a null omits the field. getCourseRecord takes the same two
     * as Strings. On the wire both types become the same text; page 2 posts page=2 either way.
     */
    @FormUrlEncoded
    @POST("api/user/mydownlog")
    Observable<BaseResult2<TikuRecordInfo>> getTikuDownloadInfo(@Header("token") String token,
                                                                @Field("page") Integer page,
                                                                @Field("limit") Integer limit);


    @FormUrlEncoded
    @POST("api/common/categorylist")
    Observable<BaseResult2<List<TiKuCategoryBean>>> getTiKuCategoryList(@Header("token") String token,
                                                                        @Field("type") String level);


    /**
     * The argument named grade is posted as "type".
     */
    @POST("api/course/index")
    @FormUrlEncoded
    Observable<BaseResult2<List<CourseBean>>> courseCenter(@Header("token") String token, @Field("type") String grade);


    @POST("api/course/class")
    @FormUrlEncoded
    Observable<BaseResult2<List<Subject>>> subjectPage(@Header("token") String token, @Field("subject_category_id") int subjectCategoryId);


    /**
     * The reply is a list of the nested CourseDetail.CourseInfo type, not of CourseBean.
     */
    @POST("api/course/getRecord")
    @FormUrlEncoded
    Observable<BaseResult2<List<CourseDetail.CourseInfo>>> getCourseRecord(@Header("token") String token,
                                                                           @Field("page") String page,
                                                                           @Field("limit") String limit);


    /**
     * commentId is an Integer, so a null drops the id field entirely.
     */
    @POST("api/course/delcomment")
    @FormUrlEncoded
    Observable<BaseResult2> delComment(@Header("token") String token, @Field("id") Integer commentId);


    @POST("api/live/getCategory")
    Observable<BaseResult2<List<CourseCategoryEntity>>> requestCourseCategory(@Header("token") String token);


    /**
     * requestCourseCategory above lists CourseCategoryEntity values. This call posts one category
     * id as live_category_id.
     */
    @FormUrlEncoded
    @POST("api/live/getList")
    Observable<BaseResult2<CourseList>> requestCourseList(@Header("token") String token, @Field("live_category_id") int categoryId);


    @GET("addons/unishop/product/index")
    Observable<BaseResult2<List<ProductEntity>>> requestStoreHome(@Header("token") String token, @Query("page") int page, @Query("pagesize") int pagesize);


    /**
     * ApiService2.requestCategoryData declares this exact request again, with the same path and
     * field.
     */
    @FormUrlEncoded
    @POST("addons/unishop/category/all")
    Observable<BaseResult2<List<CategoryEntity>>> requestCategoryData(@Header("token") String token, @Field("no") String no);


    /**
     * 推荐的商品数据
     */
    @POST("addons/unishop/cart/recommend")
    Observable<BaseResult2<List<ProductEntity>>> requestRecommenedProductList(@Header("token") String token);


    /**
     * fid and sid are strings, and a null omits that field. page is an int and is always sent.
     */
    @FormUrlEncoded
    @POST("addons/unishop/product/lists")
    Observable<BaseResult2<List<ProductEntity>>> requestProductList(@Header("token") String token,
                                                                    @Field("fid") String fid,
                                                                    @Field("sid") String sid,
                                                                    @Field("page") int page);


    /**
     * Form encoding percent-encodes the search text, so non-ASCII input such as Chinese goes out
     * as escaped UTF-8 bytes.
     */
    @FormUrlEncoded
    @POST("addons/unishop/product/search")
    Observable<BaseResult2<List<ProductEntity>>> searchProduct(@Header("token") String token, @Field("search") String search);


    /**
     * Product id posted as the string field "id"; the reply is a ProductDetailEntity.
     */
    @FormUrlEncoded
    @POST("addons/unishop/product/detail")
    Observable<BaseResult2<ProductDetailEntity>> productDetail(@Header("token") String token, @Field("id") String id);


    /**
     * 添加产品到购物车
     *
     * @param token     accesstoken
     * @param productId 商品id
     */
    @FormUrlEncoded
    @POST("addons/unishop/cart/add")
    Observable<BaseResult2<String>> addProduct(@Header("token") String token, @Field("id") String productId);


    /**
     * 获取购物车中全部商品列表
     *
     * @param token accesstoken
     */
    @POST("addons/unishop/cart/index")
    Observable<BaseResult2<List<CarProductEntity>>> requestCarProducts(@Header("token") String token);


    /**
     * 购物车添加数量
     *
     * @param token     accesstoken
     * @param cartId    购物车项id
     * @param number    商品数量
     */
    @FormUrlEncoded
    @POST("addons/unishop/cart/number_change")
    Observable<BaseResult2<String>> alterProductNum(@Header("token") String token, @Field("id") String cartId, @Field("number") int number);


    /**
     * The selection change is sent as two string fields, trueArr and falseArr, each built by the
     * caller. deleteProduct below likewise takes its ids as one joined string.
     */
    @FormUrlEncoded
    @POST("addons/unishop/cart/choose_change")
    Observable<BaseResult2<String>> alterProductStatus(@Header("token") String token, @Field("trueArr") String trueArr, @Field("falseArr") String falseArr);


    /**
     * Removes the cart lines whose ids are joined, comma-separated, in cartIds.
     */
    @FormUrlEncoded
    @POST("addons/unishop/cart/delete")
    Observable<BaseResult2<String>> deleteProduct(@Header("token") String token, @Field("id") String cartIds);

    /**
     * 提交定单
     */
    @FormUrlEncoded
    @POST("addons/unishop/order/submit")
    Observable<BaseResult2<OrderEntity>> requestGoOrder(@Header("token") String token,
                                                        @Field("product_id") String productId,
                                                        @Field("number") String number,
                                                        @Field("spec") String spec,
                                                        @Field("city_id") int cityId,
                                                        @Field("address_id") int addressId,
                                                        @Field("delivery_id") int deliveryId,
                                                        @Field("remark") String remark);


    /**
     * The reply lists ReceiptAddressInfo. Addresses are changed with addAddress, deleteAddress and
     * confirmAddress below.
     */
    @FormUrlEncoded
    @POST("addons/unishop/address/all")
    Observable<BaseResult2<List<ReceiptAddressInfo>>> getAddressList(@Header("token") String token, @Field("type") String text);


    /**
     * Both payment calls take the order id as a string. alipay's payload is a bare String, while
     * wxpay returns a WxPayEntity.
     */
    @FormUrlEncoded
    @POST("addons/unishop/pay/alipay")
    Observable<BaseResult2<String>> alipay(@Header("token") String token, @Field("order_id") String orderId);


    @FormUrlEncoded
    @POST("addons/unishop/pay/unify")
    Observable<BaseResult2<WxPayEntity>> wxpay(@Header("token") String token, @Field("order_id") String orderId);


    /**
     * 订单列表
     *
     * @param sort     订单类型
     */
    @FormUrlEncoded
    @POST("addons/unishop/order/getOrders")
    Observable<BaseResult2<List<OrderInfo>>> getOrders(@Header("token") String token, @Field("type") int sort, @Field("page") int page, @Field("pagesize") int pagesize);


    /**
     * @param orderId    订单号
     * @param productId  产品项id
     */
    @FormUrlEncoded
    @POST("addons/unishop/order/refund")
    Observable<BaseResult2> refund(@Header("token") String token, @Field("order_id") String orderId, @Field("amount") String amount, @Field("order_product_id") String productId);


    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("addons/unishop/order/cancel")
    Observable<BaseResult2> cancelOrder(@Header("token") String token, @Field("order_id") String orderId);

    /**
     * The region ids and is_default are ints, so they are always posted; a 0 is sent rather than
     * omitted.
     */
    @FormUrlEncoded
    @POST("addons/unishop/address/add")
    Observable<BaseResult2> addAddress(@Header("token") String token,
                                       @Field("name") String name,
                                       @Field("mobile") String mobile,
                                       @Field("province_id") int province,
                                       @Field("city_id") int city,
                                       @Field("area_id") int area,
                                       @Field("address") String address,
                                       @Field("is_default") int is_default);


    /**
     * The id is a primitive int and is always sent.
     */
    @FormUrlEncoded
    @POST("addons/unishop/address/delete")
    Observable<BaseResult2> deleteAddress(@Header("token") String token,
                                          @Field("id") int id);


    /**
     * Posts to address/edit with the same fields as addAddress, plus the id of the address being
     * changed.
     */
    @FormUrlEncoded
    @POST("addons/unishop/address/edit")
    Observable<BaseResult2> confirmAddress(@Header("token") String token,
                                           @Field("id") int id,
                                           @Field("name") String name,
                                           @Field("mobile") String mobile,
                                           @Field("province_id") int province,
                                           @Field("city_id") int city,
                                           @Field("area_id") int area,
                                           @Field("address") String address,
                                           @Field("is_default") int is_default);

    @Multipart
    @POST("你的地址")
    Observable<BaseResult2> upLoading(@Part List<MultipartBody.Part> pic);


    @Multipart
    @POST("api/upload")
    Observable<BaseResult2<List<ImageUrl>>> reqUploadImg(@Part MultipartBody.Part imgPart);

    @POST("api/upload")
    Observable<BaseResult2<List<ImageUrl>>> reqUploadImg(@Body MultipartBody body);


    /**
     * city_id is a String here, while requestGoOrder posts city_id and delivery_id as ints. Form
     * fields are text either way, so 12 and "12" both post city_id=12.
     */
    @FormUrlEncoded
    @POST("addons/unishop/order/getDelivery")
    Observable<BaseResult2<List<DeliveryEntity>>> getDelivery(@Header("token") String token, @Field("city_id") String cityId);


    /**
     * city_id, delivery_id and total_number are all strings, so counts must be converted to text
     * before the call.
     */
    @FormUrlEncoded
    @POST("addons/unishop/order/getDeliveryPrice")
    Observable<BaseResult2<FreightPrice>> getFreightPrice(@Header("token") String token,
                                                          @Field("city_id") String cityId,
                                                          @Field("delivery_id") String deliveryId,
                                                          @Field("total_number") String totalNumber);


    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Header("token") String token, @Url String fileUrl);


    /**
     * Posts only a "type" string with the token; the reply is a list of CouponBean.
     */
    @FormUrlEncoded
    @POST("api/user/couponList")
    Observable<BaseResult2<List<CouponBean>>> getCouponList(@Header("token") String token,
                                                            @Field("type") String type);


}
