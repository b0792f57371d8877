// Stand-in for the channel SDK's class of this name: form fields of a request.
package com.fgwansdk.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams
{
  private final Map<String, String> fields = new LinkedHashMap<String, String>();

  public void put(String key, String value)
  {
    this.fields.put(key, value);
  }

  // The fields as an application/x-www-form-urlencoded body; a null value is sent empty
  public String encode() throws UnsupportedEncodingException
  {
    StringBuilder body = new StringBuilder();
    for (Map.Entry<String, String> field : this.fields.entrySet())
    {
      if (body.length() > 0)
        body.append('&');
      body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=');
      body.append(field.getValue() == null ? "" : URLEncoder.encode(field.getValue(), "UTF-8"));
    }
    return body.toString();
  }
}
