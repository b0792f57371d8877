package com.talvodex.kefu;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.talvodex.kefu.entity.NewsBean;

import java.util.List;

/**
 * Handles a page of the news or strategy list: a fresh list when showLoading, else the next page
 * appended.
 */
class SourceListCallback extends Handler
{
  final ServiceView serviceView;
  final boolean showLoading;

  SourceListCallback(ServiceView serviceView, boolean showLoading)
  {
    this.serviceView = serviceView;
    this.showLoading = showLoading;
  }

  // what == 1 carries the response body, what == -1 means the request failed
  @Override
  public void handleMessage(Message message)
  {
    try
    {
      List<NewsBean> page = SourcePanel.data(message, NewsBean.class);
      if (this.showLoading)
      {
        this.serviceView.newsList = page;
        this.serviceView.sourcePanel.showList(page);
      }
      else
      {
        this.serviceView.newsList.addAll(page);
        ((BaseAdapter)this.serviceView.sourceListView.getAdapter()).notifyDataSetChanged();
      }
      // An empty page ends the list: loadingMore stays set, so the scroll listeners stop paging.
      this.serviceView.noMorePages = page.isEmpty();
      this.serviceView.loadingMore = this.serviceView.noMorePages;
    }
    catch (Exception e)
    {
      this.serviceView.loadingMore = false;
      this.serviceView.sourcePanel.showReload();
    }
  }
}
