package com.talvodex.kefu;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import com.fgwansdk.SdkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

/**
 * The panel over the service list that shows the news, strategy or gift list of one source.
 */
class SourcePanel
{
  final ServiceView serviceView;

  SourcePanel(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  /**
   * Opens the first page of the list of tabType (0 news, 1 strategy, 3 gifts) of a source.
   */
  void open(int tabType, String sourceId)
  {
    this.serviceView.tabType = tabType;
    this.serviceView.sourceId = sourceId;
    this.serviceView.pageIndex = 1;
    // Drops the previous list, so that the scroll listener refreshTab sets does not page it.
    this.serviceView.sourceListView.setAdapter(null);
    this.serviceView.sourceLayout.setVisibility(View.VISIBLE);
    this.serviceView.refreshTab();
  }

  void close()
  {
    this.serviceView.sourceLayout.setVisibility(View.GONE);
    this.serviceView.netloadLayout.setVisibility(View.GONE);
  }

  // Shows a freshly loaded list in place of the loading panel
  <T> void showList(List<T> list)
  {
    Activity activity = this.serviceView.getActivity();
    this.serviceView.sourceListView.setAdapter(new ArrayAdapter<T>(activity, SdkUtils.getResourceId("adapter_row", "layout", activity.getPackageName(), activity), list));
    this.serviceView.netloadLayout.setVisibility(View.GONE);
    this.serviceView.sourceListView.setVisibility(View.VISIBLE);
    this.serviceView.sourceLine.setVisibility(View.VISIBLE);
  }

  // Shows the reload panel in place of the list after a failed request
  void showReload()
  {
    // A list that fails after the panel was closed leaves the service list as it is.
    if (this.serviceView.sourceLayout.getVisibility() != View.VISIBLE)
      return;
    this.serviceView.netloadLayout.setVisibility(View.VISIBLE);
    this.serviceView.loadingLayout.setVisibility(View.GONE);
    this.serviceView.reloadLayout.setVisibility(View.VISIBLE);
    this.serviceView.sourceListView.setVisibility(View.GONE);
    this.serviceView.sourceLine.setVisibility(View.GONE);
  }

  /**
   * The list in the data of an answer whose state is 1. A failed request (what -1) or any other
   * state throws.
   */
  static <T> List<T> data(Message message, Class<T> type) throws IOException
  {
    if (message.what != 1)
      throw new IOException("request failed");
    JsonObject result = new Gson().fromJson(message.obj.toString(), JsonObject.class);
    if (result.get("state").getAsInt() != 1)
      throw new IOException("state " + result.get("state"));
    return new Gson().fromJson(result.get("data"), TypeToken.getParameterized(List.class, type).getType());
  }
}
