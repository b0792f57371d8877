// Stand-in for the channel SDK's class of this name: resource ids by name, and what FGwan stored.
package com.fgwansdk;

import android.content.Context;

public class SdkUtils
{
  public static int getResourceId(String name, String type, String pkg, Context context)
  {
    return context.getResources().getIdentifier(name, type, pkg);
  }

  public static String getToken(Context context)
  {
    return stored(context, "token");
  }

  public static String getAppId(Context context)
  {
    return stored(context, "app_id");
  }

  // A value the FGwan stand-in stored in its preferences, or null
  private static String stored(Context context, String key)
  {
    return context.getSharedPreferences("fgwan", Context.MODE_PRIVATE).getString(key, null);
  }
}
