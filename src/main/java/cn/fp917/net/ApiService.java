/*
 * Retrofit interface for GET calls with query maps and form-encoded POST calls. Each call takes a
 * URL resolved against the client's base URL and returns the raw response body. The WithCache
 * variants also send a caller-supplied Cache-Control header.
 */
package cn.fp917.net;

import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

  @GET // Base URL + dynamic URL
  public Call<ResponseBody> getWithCache(
      @Header("Cache-Control") String cacheControl,
      @Url String url,
      @QueryMap Map<String, String> args);

  @GET // Base URL + dynamic URL
  public Call<ResponseBody> get(
      @Url String url,
      @QueryMap Map<String, String> args);


  @FormUrlEncoded
  @POST
  public Call<ResponseBody> postWithCache(
      @Header("Cache-Control") String cacheControl,
      @Url String url,
      @FieldMap Map<String, String> postData);

  @FormUrlEncoded
  @POST
  public Call<ResponseBody> post(
      @Url String url,
      @FieldMap Map<String, String> postData);

}
