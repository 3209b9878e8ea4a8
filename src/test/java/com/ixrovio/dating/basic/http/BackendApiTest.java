package com.ixrovio.dating.basic.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.NoticeResBean;

import org.junit.Test;

import java.io.IOException;

import app.garvatix.bdsmdating.AppTestCase;
import retrofit2.Call;

/** The app's own HTTP clients against the backend stand-in. */
public class BackendApiTest extends AppTestCase {

    private static ProfileBean signUp(String name) throws IOException {
        RegisterBean bean = RegisterBean.getInstance();
        bean.setEmail(newEmail());
        bean.setNickname(name);
        bean.setGender(1);
        bean.setPassword(Base64.encode("secret1".getBytes()));
        LoginResBean res = HttpApiClient.register().execute().body();
        assertTrue(res.getMessage(), res.isSuccess());
        return res.getRes();
    }

    @Test
    public void registeredMemberSignsInWithTheSamePasswordOnly() throws IOException {
        ProfileBean me = signUp("Alice");
        String email = RegisterBean.getInstance().getEmail();
        LoginResBean ok = RestClient.login(email, Base64.encode("secret1".getBytes())).execute().body();
        assertTrue(ok.isSuccess());
        assertEquals(me.getId(), ok.getRes().getId());
        assertNotNull(ok.getRes().getToken());
        assertTrue(!RestClient.login(email, Base64.encode("wrong1".getBytes())).execute().body().isSuccess());
    }

    @Test
    public void likingBackMakesAMatch() throws IOException {
        ProfileBean bob = signUp("Bob");
        ProfileBean carol = signUp("Carol");
        BaseApp.getInstance().cacheMyProfile(bob);
        assertEquals(0, RestClient.likeProfile(carol.getId()).execute().body().getIsMatched());
        BaseApp.getInstance().cacheMyProfile(carol);
        assertEquals(1, RestClient.likeProfile(bob.getId()).execute().body().getIsMatched());
        BaseApp.getInstance().clearMyProfiles();
    }

    @Test
    public void aRefusedTokenSignsTheUserOutToSplash() throws IOException {
        ProfileBean me = signUp("Dave");
        me.setToken("not-a-token");
        BaseApp.getInstance().cacheMyProfile(me);
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean res) {
            }
        });
        waitFor("the sign-out", () -> BaseApp.getInstance().getMyProfile() == null);
        assertNull(BaseApp.getInstance().getMyProfile());
        assertNotNull(nextActivity(SplashActivity.class));
    }
}
