package com.talvodex.kefu;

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

  // time is in seconds
  void open(String title, long time, String url)
  {
    this.fromList = this.serviceView.sourceLayout.getVisibility() == 0;
    this.serviceView.sourceLayout.setVisibility(0);
    this.serviceView.webviewLayout.setVisibility(0);
    this.serviceView.webviewTitle.setText(title);
    this.serviceView.webviewTime.setText(this.serviceView.dateFormat.format(new Date(time * 1000L)));
    // ArticleWebViewClient hides the loading panel when the page has finished.
    this.serviceView.netloadLayout.setVisibility(0);
    this.serviceView.loadingLayout.setVisibility(0);
    this.serviceView.reloadLayout.setVisibility(8);
    this.serviceView.webView.loadUrl(url);
  }

  void close()
  {
    this.serviceView.webviewLayout.setVisibility(8);
    this.serviceView.netloadLayout.setVisibility(8);
    if (!this.fromList)
      this.serviceView.sourceLayout.setVisibility(8);
  }
}
