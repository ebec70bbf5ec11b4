package cn.fp917.net;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import cn.fp917.report.SysApplication;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;

public class RetrofitClient {
  private OkHttpClient client;

  private Retrofit retrofit;

  private ApiService apiService;

  /**
   * baseUrl is passed to Retrofit and also, when trustAllCerts is set, to the hostname check. The
   * cache lives under the app cache dir, "caches", capped at 100 MiB.
   */
  public RetrofitClient(String baseUrl,
                        boolean trustAllCerts,
                        boolean persistCookies,
                        Interceptor requestInterceptor,
                        Interceptor responseInterceptor) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    builder.cache(new Cache(
        new File(SysApplication.getInstance().getApplicationContext().getCacheDir(), "caches")
        , 100 * 1024 * 1024));

    // When enabled, the server certificate chain is not checked at all, and only the hostname test
    // below applies.
    if (trustAllCerts) {
      final TrustManager[] trustManagers = new TrustManager[] {
          new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {

            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
              return null;
            }
          }
      };

      try {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustManagers, new SecureRandom());
        builder.sslSocketFactory(sslContext.getSocketFactory(), new X509TrustManager() {
          @Override
          public void checkClientTrusted(X509Certificate[] chain, String authType) {

          }

          @Override
          public void checkServerTrusted(X509Certificate[] chain, String authType) {

          }

          @Override
          public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
          }
        });
        builder.hostnameVerifier(new HostnameVerifier() {
          @Override
          public boolean verify(String hostname, SSLSession session) {
            return hostname.contains(baseUrl);
          }
        });
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (KeyManagementException e) {
        e.printStackTrace();
      }
    }

    //持久化cookie
    if (persistCookies) {
      // Keeps only the first cookie list ever received, for all hosts. Later Set-Cookie responses
      // are ignored.
      builder.cookieJar(new CookieJar() {
        private List<Cookie> cookies;

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
          // Never returns null; before the first save it returns an empty list.
          return cookies != null ? cookies : new ArrayList<Cookie>();
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
          if (this.cookies == null) {
            this.cookies = cookies;
          }
        }
      });
    }

    client = builder
        .addInterceptor(requestInterceptor)
        .addNetworkInterceptor(responseInterceptor)
        .retryOnConnectionFailure(true)
        .build();

    retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .build();

    apiService = retrofit.create(ApiService.class);
  }

  public ApiService getApiService() {
    return apiService;
  }
}
