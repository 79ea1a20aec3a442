package com.obsarel.langquan.dao.http;

import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.dao.bean.PwdLoginData;
import com.obsarel.langquan.dao.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class APIRetrofitTest {

    @Test
    public void loginThenUserInfoWithTheTokenHeader() {
        TestServer.get();
        BaseResult2<PwdLoginData> login = APIRetrofit.getDefault().login("13800000001", "123456").blockingFirst();
        assertEquals("1", login.getCode());
        String token = login.getData().getUserinfo().getToken();

        BaseResult2<UserInfo> info = APIRetrofit.getDefault().userInfo(token, "").blockingFirst();
        assertEquals("1", info.getCode());
        assertEquals("小泉", info.getData().getNickname());
        assertEquals("401", APIRetrofit.getDefault().userInfo("bad-token", "").blockingFirst().getCode());

        BaseResult2<PwdLoginData> wrong = APIRetrofit.getDefault().login("13800000001", "654321").blockingFirst();
        assertFalse(wrong.isSuccess());
    }
}
