package com.quatezo.powerupfpv.network;

import com.quatezo.powerupfpv.network.model.RegistrationData;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit API used to send the user's registration details to a mailing list.
 */
public interface Api {
  /**
   * The path holds a fixed list id; the auth header must be the complete header value, scheme
   * included.
   */
  @POST("lists/489857e799/members")
  Observable<Response<ResponseBody>> members(@Header("authorization") String authHeader,
      @Body RegistrationData registrationData);
}
