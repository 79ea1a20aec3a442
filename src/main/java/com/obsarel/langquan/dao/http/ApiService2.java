/*
 * Declares a second set of Retrofit endpoints: banners, ads, course pages, search, tags, comments,
 * watch records, teacher info, list and code checks. It also repeats the image upload overloads
 * and the shop category request with the same paths as in ApiService. Every method is a
 * form-encoded POST that carries the session in the "token" header, except the two image uploads,
 * which send neither.
 */
package com.obsarel.langquan.dao.http;

import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.dao.bean.AdsBean;
import com.obsarel.langquan.dao.bean.Banner;
import com.obsarel.langquan.dao.bean.CategoryEntity;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.bean.CourseSearch;
import com.obsarel.langquan.dao.bean.ImageUrl;
import com.obsarel.langquan.dao.bean.PageBean;
import com.obsarel.langquan.dao.bean.SubjectMore;
import com.obsarel.langquan.dao.bean.TiKuBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService2 {

    /**
     * Same two overloads as ApiService.reqUploadImg: one wraps a single part, the other sends a
     * caller-built MultipartBody.
     */
    @Multipart
    @POST("api/upload")
    Observable<BaseResult2<List<ImageUrl>>> reqUploadImg(@Part MultipartBody.Part imgPart);

    @POST("api/upload")
    Observable<BaseResult2<List<ImageUrl>>> reqUploadImg(@Body MultipartBody body);

    /**
     * The payload is typed as Object, so the reply's data is not mapped to any bean.
     */
    @FormUrlEncoded
    @POST("api/user/downlog")
    Observable<BaseResult2<Object>> submitDownload(@Header("token") String token,
                                                   @Field("kejian_id") int kejian_id);

    @FormUrlEncoded
    @POST("api/index/getBannerList")
    Observable<BaseResult2<List<Banner>>> reqBannerList(@Header("token") String token,
                                                        @Field("type") int type);


    /**
     * All four fields are strings, and paging uses "page_size", unlike ApiService's "pagesize" and
     * "limit". The reply is a PageBean of SubjectMore.
     */
    @FormUrlEncoded
    @POST("api/course/classMore")
    Observable<BaseResult2<PageBean<SubjectMore>>> reqSubjectMore(@Header("token") String token,
                                                                  @Field("subject_category_id") String subject_category_id,
                                                                  @Field("class_category_id") String class_category_id,
                                                                  @Field("page") String page,
                                                                  @Field("page_size") String pageSize);


    @FormUrlEncoded
    @POST("api/course/info")
    Observable<BaseResult2<CourseDetail>> reqCourseDetail(@Header("token") String token,
                                                          @Field("course_id") Integer course_id);


    /**
     * The three Integers may be null, in which case Retrofit omits them from the form;
     * guankanjindu alone is a String.
     */
    @FormUrlEncoded
    @POST("api/course/saveRecord")
    Observable<BaseResult2> reqSaveRecord(@Header("token") String token,
                                          @Field("course_id") Integer course_id,
                                          @Field("kanleshichang") Integer kanleshichang,
                                          @Field("kandaoshichang") Integer kandaoshichang,
                                          @Field("guankanjindu") String guankanjindu);

    @FormUrlEncoded
    @POST("api/user/getvideoads")
    Observable<BaseResult2<List<AdsBean>>> getAdsInfo(@Header("token") String token,
                                                      @Field("city") String city,
                                                      @Field("city_id") String city_id);


    @FormUrlEncoded
    @POST("api/course/search")
    Observable<BaseResult2<List<CourseSearch>>> reqSearchCourseList(@Header("token") String token,
                                                                    @Field("search") String search);


    @FormUrlEncoded
    @POST("api/course/getTags")
    Observable<BaseResult2<List<String>>> reqLabelList(@Header("token") String token,
                                                       @Field("param") String param);


    /**
     * pid and reply_user_id are Integers, so passing null leaves them out of the form. tags is
     * sent as one string.
     */
    @FormUrlEncoded
    @POST("api/course/comment")
    Observable<BaseResult2> reqPublishComment(@Header("token") String token,
                                              @Field("course_id") Integer courseId,
                                              @Field("content") String content,
                                              @Field("tags") String tags,
                                              @Field("pid") Integer pid,
                                              @Field("reply_user_id") Integer reply_user_id);


    /**
     * page and page_size are strings; the reply is a PageBean of CourseDetail.CommentInfo.
     */
    @FormUrlEncoded
    @POST("api/course/commentList")
    Observable<BaseResult2<PageBean<CourseDetail.CommentInfo>>> reqCommentList(@Header("token") String token,
                                                                               @Field("course_id") Integer courseId,
                                                                               @Field("page") String page,
                                                                               @Field("page_size") String pageSize);


    /**
     * An exact duplicate of ApiService.requestCategoryData: same path, header and field.
     */
    @FormUrlEncoded
    @POST("addons/unishop/category/all")
    Observable<BaseResult2<List<CategoryEntity>>> requestCategoryData(@Header("token") String token, @Field("no") String no);


    /**
     * The argument named groupId is posted as course_id.
     */
    @FormUrlEncoded
    @POST("api/user/substantive")
    Observable<BaseResult2> reqSubstantive(@Header("token") String token,
                                           @Field("course_id") Integer groupId,
                                           @Field("username") String username,
                                           @Field("password") String password);


    /**
     * level1Id goes out as category_id and level3Id as kejian_category_id; no second-level id is
     * sent.
     */
    @FormUrlEncoded
    @POST("api/user/kejianlist")
    Observable<BaseResult2<List<TiKuBean>>> getTiKuList(@Header("token") String token,
                                                        @Field("category_id") int level1Id,
                                                        @Field("kejian_category_id") int level3Id);

    @FormUrlEncoded
    @POST("api/teacher/info")
    Observable<BaseResult2<CourseDetail.TeacherInfo>> reqTeacherInfo(@Header("token") String token,
                                                                     @Field("teacher_id") String id);

    /**
     * isVerified and verifyCode both post category_id as a string; verifyCode adds the hexiaoma
     * field.
     */
    @FormUrlEncoded
    @POST("api/index/isyanzheng")
    Observable<BaseResult2> isVerified(@Header("token") String token,
                                       @Field("category_id") String category_id);


    @FormUrlEncoded
    @POST("api/index/yanzheng")
    Observable<BaseResult2> verifyCode(@Header("token") String token,
                                       @Field("category_id") String category_id,
                                       @Field("hexiaoma") String hexiaoma);

}
