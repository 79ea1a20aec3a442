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
     * The phone numbers are typed as long, so an 11-digit mobile number fits. Each request sends
     * "key".
     */
    @FormUrlEncoded
    @POST("exp/index")
    Observable<LogisticsInfoBean> getExpressDetail(@Field("com") String com,
                                                   @Field("no") String no,
                                                   @Field("senderPhone") long senderPhone,
                                                   @Field("receiverPhone") long receiverPhone,
                                                   @Field("dtype") String dtype,
                                                   @Field("key") String key);

}
