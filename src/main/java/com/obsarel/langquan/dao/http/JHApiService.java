package com.obsarel.langquan.dao.http;

import com.obsarel.langquan.dao.bean.LogisticsInfoBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * This interface is for a third-party express-tracking service. It returns LogisticsInfoBean
 * directly, not wrapped in BaseResult2.
 */
public interface JHApiService {

    /**
     * The phone numbers are typed as int, which overflows above 2147483647. Each request sends
     * "key".
     */
    @FormUrlEncoded
    @POST("exp/index")
    Observable<LogisticsInfoBean> getExpressDetail(@Field("com") String com,
                                                   @Field("no") String no,
                                                   @Field("senderPhone") int senderPhone,
                                                   @Field("receiverPhone") int receiverPhone,
                                                   @Field("dtype") String dtype,
                                                   @Field("key") String key);

}
