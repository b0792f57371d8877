// Stand-in for the channel SDK's class of this name: a form POST on a worker thread.
package com.fgwansdk.net;

import android.os.Handler;

import com.fgwansdk.request.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts each form on a new thread with 10 s connect and read timeouts; requestPath only puts
 * BASE_URL in front of the path.
 */
public class HttpRequester
{
  public static final String BASE_URL = "http://app.service.example:9000";

  public static void requestPath(String path, RequestParams params, Handler handler)
  {
    requestUrl(BASE_URL + path, params, handler);
  }

  // Answers the handler with what 1 and the body, or what -1 when the request fails
  public static void requestUrl(final String url, final RequestParams params, final Handler handler)
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
          connection.setConnectTimeout(10000);
          connection.setReadTimeout(10000);
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          OutputStream out = connection.getOutputStream();
          out.write(params.encode().getBytes("UTF-8"));
          out.close();
          InputStream in = connection.getInputStream();
          ByteArrayOutputStream body = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
          in.close();
          handler.obtainMessage(1, body.toString("UTF-8")).sendToTarget();
        }
        catch (Exception e)
        {
          handler.obtainMessage(-1).sendToTarget();
        }
      }
    }).start();
  }
}
