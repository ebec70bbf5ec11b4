/*
 * Fluent builder for one synchronous request. newGet or newPost picks the verb, setUrl and the add
 * methods fill in the request, and execute or executeCached then blocks on the calling thread.
 * Either call returns the body as a string, or "" when the call or the body read throws. Each
 * builder takes its ApiService from the NetworkManager singleton.
 */
package cn.fp917.net;

import okhttp3.CacheControl;
import okhttp3.ResponseBody;

import android.util.Log;

import cn.fp917.util.StringCodec;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class RequestBuilder {
  /**
   * 0 means GET and 1 means POST; only the two factories set it.
   */
  private int method;
  private ApiService apiService;
  private String url;
  private Map<String, String> queryParams = new HashMap<>();
  /**
   * Stays null for a GET until a form parameter is added; newPost starts it as an empty map. A GET
   * never sends it.
   */
  private Map<String, String> formParams;

  private RequestBuilder() {
    apiService = ApiManager.getNetworkManager().getApiService();
  }

  public static RequestBuilder newGet() {
    RequestBuilder builder = new RequestBuilder();
    builder.method = 0; // GET
    return builder;
  }

  public static RequestBuilder newPost() {
    RequestBuilder builder = new RequestBuilder();
    builder.formParams = new HashMap<>();
    builder.method = 1; // POST
    return builder;
  }

  private Call<ResponseBody> buildRequest() {
    Call<ResponseBody> call = null;
    // A builder from either factory always matches one case, so call is not left null.
    switch (method) {
      case 0: // GET
        call = apiService.get(url, queryParams);
        break;
      case 1: // POST
        call = apiService.post(url, formParams);
        break;
    }
    return call;
  }

  private Call<ResponseBody> buildCachedRequest() {
    Call<ResponseBody> call = null;
    switch (method) {
      case 0: // GET
        // Sends CacheControl.FORCE_NETWORK ("no-cache") as the Cache-Control header, so the
        // response comes from the server, not from the OkHttp cache.
        call = apiService.getWithCache(CacheControl.FORCE_NETWORK.toString(), url, queryParams);
        break;
      case 1: // POST
        call = apiService.postWithCache(CacheControl.FORCE_NETWORK.toString(), url, formParams);
        break;
    }
    return call;
  }

  public RequestBuilder setUrl(String url) {
    this.url = url;
    return this;
  }

  public RequestBuilder addQuery(String name, String value) {
    // Values are URL-encoded by StringCodec before storing. Adding the same name again replaces
    // the earlier value.
    queryParams.put(name, StringCodec.urlEncode(value));
    return this;
  }

  public RequestBuilder addFormParams(Map<String, String> params) {
    if (params != null) {
      if (formParams == null) {
        formParams = new HashMap<>();
      }
      // On duplicate keys, the values from params win.
      formParams.putAll(params);
    }
    return this;
  }

  public RequestBuilder addFormParam(String key, String value) {
    if (formParams == null) {
      synchronized (this) {
        formParams = new HashMap<>();
      }
    }
    formParams.put(key, value);
    return this;
  }


  public String execute() {
    Call<ResponseBody> call = buildRequest();
    String str = "";
    try {
      // For a non-2xx response, Retrofit's body() is null; the resulting exception is caught and
      // "" is returned.
      ResponseBody respBody = call.execute().body();
      str = respBody.string();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.e("NetConnectionProcessor", "result: " + str);
    return str;
  }

  public String executeCached() {
    Call<ResponseBody> call = buildCachedRequest();
    String str = "";
    try {
      ResponseBody respBody = call.execute().body();
      str = respBody.string();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.e("NetConnectionProcessor", "result: " + str);
    return str;
  }
}
