package com.dorvono.network;

import android.os.Handler;
import android.os.Looper;

import com.dorvono.R;
import com.dorvono.util.SchoolApplication;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the one SchoolService of the app. Its Gson reads and writes only the fields marked
 * with Expose, and its base URL is the string resource server_base_url. Replies reach the
 * callbacks on the main thread, where the screens update their views.
 */
public class ApiClient {

  private static SchoolService service;

  public static synchronized SchoolService getService() {
    if (service == null) {
      Retrofit retrofit = new Retrofit.Builder()
          .baseUrl(SchoolApplication.getInstance().getString(R.string.server_base_url))
          .client(new OkHttpClient())
          .callbackExecutor(new Handler(Looper.getMainLooper())::post)
          .addConverterFactory(GsonConverterFactory.create(
              new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
          .build();
      service = retrofit.create(SchoolService.class);
    }
    return service;
  }
}
