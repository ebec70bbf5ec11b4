/*
 * Builds the OkHttpClient and the Retrofit ApiService that NetworkManager hands out. The client
 * gets a disk cache, optional custom TLS checking, optional in-memory cookies, the two
 * interceptors from NetworkManager and retry on connection failure. Retrofit then creates
 * ApiService against the base URL. SysApplication must already have an instance, because its cache
 * directory is read during construction.
 */
package cn.fp917.net;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import cn.fp917.report.SysApplication;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;

public class RetrofitClient {
  private OkHttpClient client;

  private Retrofit retrofit;

  private ApiService apiService;

  public RetrofitClient(String baseUrl,
                        boolean trustAllCerts,
                        boolean persistCookies,
                        Interceptor requestInterceptor,
                        Interceptor responseInterceptor) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    // The cache lives in a "caches" subfolder of the app cache directory, with a limit of 100 *
    // 1024 * 1024 = 104857600 bytes.
    builder.cache(new Cache(
        new File(SysApplication.getInstance().getApplicationContext().getCacheDir(), "caches")
        , 100 * 1024 * 1024));

    // When enabled, the server certificate chain is still checked by the platform's trust
    // manager, and the hostname must also be the base URL's host.
    if (trustAllCerts) {
      final TrustManager[] trustManagers = new TrustManager[] {
          new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
              // Server checks go to the platform trust manager, so a chain the system CAs reject
              // throws here and the handshake fails.
              platformTrustManager().checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
              return null;
            }
          }
      };

      try {
        // The context is initialised with the delegating trust manager above and no key managers,
        // so no client certificate is offered.
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustManagers, new SecureRandom());
        builder.sslSocketFactory(sslContext.getSocketFactory(), new X509TrustManager() {
          @Override
          public void checkClientTrusted(X509Certificate[] chain, String authType) {

          }

          @Override
          public void checkServerTrusted(X509Certificate[] chain, String authType)
              throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
          }

          @Override
          public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
          }
        });
        builder.hostnameVerifier(new HostnameVerifier() {
          @Override
          public boolean verify(String hostname, SSLSession session) {
            // Both tests must pass. The host must equal the base URL's host exactly, and the
            // platform verifier must accept the certificate for it. Any other host is refused.
            return hostname.equals(HttpUrl.get(baseUrl).host())
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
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
      // Keeps the latest cookie list received from each host, and sends it to that host only.
      builder.cookieJar(new CookieJar() {
        // Keyed by host name, so hosts that share a parent domain still keep separate lists.
        private final Map<String, List<Cookie>> cookies = new HashMap<>();

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
          // Never returns null; before the host's first save it returns an empty list.
          List<Cookie> hostCookies = cookies.get(url.host());
          return hostCookies != null ? hostCookies : new ArrayList<Cookie>();
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
          // Each save replaces the host's whole list, so a cookie missing from the latest response
          // is no longer sent.
          this.cookies.put(url.host(), cookies);
        }
      });
    }

    // Application interceptors run once per call, before the cache. Network interceptors run only
    // for requests that reach the network, so cache hits skip the response interceptor.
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

  /** The platform's default trust manager, which checks a chain against the system's CAs. */
  private static X509TrustManager platformTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the system's default CA store.
      factory.init((KeyStore) null);
      // Assumes the first trust manager the factory returns is an X509TrustManager.
      return (X509TrustManager) factory.getTrustManagers()[0];
    } catch (GeneralSecurityException e) {
      // Wrapped as CertificateException so that checkServerTrusted can rethrow it within its
      // declared exception.
      throw new CertificateException(e);
    }
  }

  public ApiService getApiService() {
    return apiService;
  }
}
