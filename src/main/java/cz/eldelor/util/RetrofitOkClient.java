/*
 * Retrofit client that opens each request's HttpURLConnection through OkHttp's OkUrlFactory.
 * UrlConnectionClient still writes the request and reads the response over that connection.
 */
package cz.eldelor.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class RetrofitOkClient extends UrlConnectionClient {
  /**
   * Wraps the OkHttpClient passed in, so its configuration applies to every connection opened
   * here.
   */
  private final OkUrlFactory okUrlFactory;

  public RetrofitOkClient(OkHttpClient client) {
    this.okUrlFactory = new OkUrlFactory(client);
  }

  @Override protected HttpURLConnection openConnection(Request request) throws IOException {
    return okUrlFactory.open(new URL(request.getUrl()));
  }
}
