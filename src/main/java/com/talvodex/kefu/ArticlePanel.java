package com.talvodex.kefu;

import android.view.View;

import com.talvodex.kefu.entity.NewsBean;

import java.util.Date;

/**
 * The article view: a title, a date and the page in the web view. It covers the source list it
 * was opened from, or the service list.
 */
class ArticlePanel
{
  final ServiceView serviceView;
  // Whether the source list was showing when the article opened, so that closing returns to it
  boolean fromList;

  ArticlePanel(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  // The bean's time is in seconds
  void open(NewsBean bean)
  {
    this.fromList = this.serviceView.sourceLayout.getVisibility() == View.VISIBLE;
    this.serviceView.sourceLayout.setVisibility(View.VISIBLE);
    this.serviceView.webviewLayout.setVisibility(View.VISIBLE);
    this.serviceView.webviewTitle.setText(bean.getTitle());
    this.serviceView.webviewTime.setText(this.serviceView.dateFormat.format(new Date(bean.getTime() * 1000L)));
    // ArticleWebViewClient hides the loading panel when the page has finished.
    this.serviceView.netloadLayout.setVisibility(View.VISIBLE);
    this.serviceView.loadingLayout.setVisibility(View.VISIBLE);
    this.serviceView.reloadLayout.setVisibility(View.GONE);
    this.serviceView.webView.loadUrl(bean.getUrl());
  }

  void close()
  {
    this.serviceView.webviewLayout.setVisibility(View.GONE);
    this.serviceView.netloadLayout.setVisibility(View.GONE);
    if (!this.fromList)
      this.serviceView.sourceLayout.setVisibility(View.GONE);
  }
}
