/*
 * Creates the RetrofitClient for HostConfig's host with custom certificate trust and cookie
 * persistence both off. It supplies two interceptors: one adds a form Content-Type header to every
 * request, and the other rewrites each network response. Gzip-encoded bodies are decompressed,
 * passed through StringCodec.unescapeUnicodeSafe, and served again as JSON; other bodies are
 * buffered by peekBody.
 */
package cn.fp917.net;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import cn.fp917.util.HostConfig;
import cn.fp917.util.StringCodec;

import java.io.IOException;

public class NetworkManager {
  private final boolean trustAllCerts = false;
  private final boolean persistCookies = false;
  private RetrofitClient retrofitClient;

  public NetworkManager() {
    // The second interceptor is added by RetrofitClient as a network interceptor, so it sees the
    // response as sent over the wire, including its Content-Encoding.
    retrofitClient = new RetrofitClient(HostConfig.getHost(), trustAllCerts, persistCookies,
      // Request Interceptor
      new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
          Request request = chain.request();
          Request.Builder builder = request.newBuilder();
          // 设置Content-Type请求头
          builder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
          // Adds to any Content-Type the request already carries; it does not replace it.
          return chain.proceed(builder.build());
        }
      },
      // Response Interceptor
      new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
          Response response = chain.proceed(chain.request());
          Response.Builder respBuilder = response.newBuilder();
          // 看看是否需要解压缩
          if (response.header("Content-Encoding", "").contains("gzip")) {
            // 解压缩
            BufferedSource source = Okio.buffer(new GzipSource(response.body().source()));
            // readUtf8 consumes the whole decompressed body into memory before it is decoded.
            String responseString = source.readUtf8();
            source.close();
            // 解码
            String decodedString = StringCodec.unescapeUnicodeSafe(responseString);

            // 写入响应内容，已解压，不再标为 gzip
            respBuilder.removeHeader("Content-Encoding");
            // The rebuilt body is always labelled JSON, whatever Content-Type the server sent.
            respBuilder.body(ResponseBody.create(
              MediaType.parse("application/json; charset=utf-8"),
              decodedString));
          } else {
            ResponseBody body = response.body();
            long contentLength = body.contentLength();
            // Copies up to contentLength bytes; an unknown length of -1 copies the whole body.
            ResponseBody finalBody = response.peekBody(contentLength < 0 ? Long.MAX_VALUE : contentLength);
            respBuilder.body(finalBody);
          }

          return respBuilder.build();
        }
      }
    );
  }

  /**
   * Every caller receives the same ApiService instance created once by RetrofitClient.
   */
  public ApiService getApiService() {
    return retrofitClient.getApiService();
  }
}
