/*
 * Retrofit endpoint declarations for the IM token and can-message checks, both as GET requests.
 */
package app.evvano.bdsmdating.im.http;

import app.evvano.bdsmdating.im.response.CanMessageResBean;
import app.evvano.bdsmdating.im.response.IMTokenRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    @GET("app/message/get_im_token")
    Call<IMTokenRes> getRCToken();

    /**
     * Each map entry becomes a URL query parameter, for example profile_id=42.
     */
    @GET("app/message/can_message")
    Call<CanMessageResBean> canMessage(@QueryMap Map<String, Object> params);

}
