package com.talvodex.kefu;

import android.os.Handler;
import android.os.Message;

import com.talvodex.kefu.entity.GiftBean;

/**
 * Handles the gift list of a source.
 */
class GiftListCallback extends Handler
{
  final ServiceView serviceView;

  GiftListCallback(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  // what == 1 carries the response body, what == -1 means the request failed
  @Override
  public void handleMessage(Message message)
  {
    try
    {
      this.serviceView.giftList = SourcePanel.data(message, GiftBean.class);
      // Gifts have one page and open no article, whatever listeners a news or strategy list left.
      this.serviceView.sourceListView.setOnItemClickListener(null);
      this.serviceView.sourceListView.setOnScrollListener(null);
      this.serviceView.sourcePanel.showList(this.serviceView.giftList);
    }
    catch (Exception e)
    {
      this.serviceView.sourcePanel.showReload();
    }
  }
}
