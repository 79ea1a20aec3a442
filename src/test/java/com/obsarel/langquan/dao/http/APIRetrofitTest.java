/*
 * Robolectric tests of the HTTP interfaces against the local backend that TestServer starts. The
 * first runs login, then the user-info call with the returned token, a bad token and a wrong
 * password. The second builds its own client to capture the phone form fields of the express
 * query.
 */
package com.obsarel.langquan.dao.http;

import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.dao.bean.PwdLoginData;
import com.obsarel.langquan.dao.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class APIRetrofitTest {

    @Test
    public void loginThenUserInfoWithTheTokenHeader() {
        // Starts the backend if needed and points the app's server setting at it before any call.
        TestServer.get();
        // blockingFirst waits for the first response on this thread, so no looper idling is
        // needed.
        BaseResult2<PwdLoginData> login = APIRetrofit.getDefault().login("13800000001", "123456").blockingFirst();
        assertEquals("1", login.getCode());
        // This token is what userInfo takes as its header value.
        String token = login.getData().getUserinfo().getToken();

        BaseResult2<UserInfo> info = APIRetrofit.getDefault().userInfo(token, "").blockingFirst();
        assertEquals("1", info.getCode());
        assertEquals("小泉", info.getData().getNickname());
        // An unknown token gets code "401", the code MyOrder1Fragment handles by sending the user
        // back to login.
        assertEquals("401", APIRetrofit.getDefault().userInfo("bad-token", "").blockingFirst().getCode());

        BaseResult2<PwdLoginData> wrong = APIRetrofit.getDefault().login("13800000001", "654321").blockingFirst();
        // Only failure is asserted here, not a particular code.
        assertFalse(wrong.isSuccess());
    }

    @Test
    public void expressQuerySendsElevenDigitPhones() {
        List<String> phones = new ArrayList<>();
        // Records the value of each form field whose name ends in "Phone", in body order, then
        // sends the request on unchanged. The cast assumes a form-encoded body.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            FormBody form = (FormBody) chain.request().body();
            for (int i = 0; i < form.size(); i++) if (form.name(i).endsWith("Phone")) phones.add(form.value(i));
            return chain.proceed(chain.request());
        }).build();
        // A separate Retrofit instance aimed at the backend's base URL, so the capturing client
        // carries the request.
        JHApiService service = new Retrofit.Builder().baseUrl(TestServer.get().baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(JHApiService.class);
        // The phones go in as longs. The next assertion checks each is sent as its plain 11-digit
        // decimal text, for example 13912345678L as "13912345678".
        assertEquals("200", service.getExpressDetail("sf", "SF1402518832590", 13912345678L, 13812345678L, "", "key").blockingFirst().getResultcode());
        assertEquals(List.of("13912345678", "13812345678"), phones);
    }
}
