package com.quatezo.powerupfpv.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one {@link Api} instance, built on first use.
 */
public class RetrofitServiceClient {
  /**
   * System property naming the mailing-list API base address (ending in "/"); a run on this
   * machine points it at a local server.
   */
  private static final String API_URL_PROPERTY = "powerupfpv.api.url";
  /**
   * Mailchimp marketing API 3.0; the "us1" part is the data centre of the account's API key.
   */
  private static final String DEFAULT_API_URL = "https://us1.api.mailchimp.com/3.0/";

  private static Api api;

  public static synchronized Api getApi() {
    if (api == null) {
      api = new Retrofit.Builder()
          .baseUrl(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL))
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
          .build()
          .create(Api.class);
    }
    return api;
  }
}
