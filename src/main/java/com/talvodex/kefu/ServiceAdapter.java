/*
 * Lists service beans, one row for each bean.
 */
package com.talvodex.kefu;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.talvodex.kefu.entity.ServiceBean;
import com.fgwansdk.SdkUtils;

import java.util.List;

/**
 * A row per service bean, showing its title.
 */
class ServiceAdapter extends ArrayAdapter<ServiceBean>
{
  ServiceAdapter(ServiceView serviceView, Activity activity, List<ServiceBean> list)
  {
    // Looks up the adapter_row layout by name in the activity's package; ArrayAdapter then shows
    // each bean's toString, which NewsBean makes its title.
    super(activity, SdkUtils.getResourceId("adapter_row", "layout", activity.getPackageName(), activity), list);
  }
}
