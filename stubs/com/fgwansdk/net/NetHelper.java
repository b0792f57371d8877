// Stand-in for the channel SDK's class of this name; the screen only creates it.
package com.fgwansdk.net;

import android.content.Context;

public class NetHelper
{
  public NetHelper(Context context)
  {
  }
}
