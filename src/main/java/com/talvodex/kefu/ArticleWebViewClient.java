package com.talvodex.kefu;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links in the article's web view and hides the loading panel when a page has finished.
 */
class ArticleWebViewClient extends WebViewClient
{
  final ServiceView serviceView;

  ArticleWebViewClient(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    view.loadUrl(url);
    return true;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    // Only while the article shows, so that a list's loading panel stays.
    if (this.serviceView.webviewLayout.getVisibility() == View.VISIBLE)
      this.serviceView.netloadLayout.setVisibility(View.GONE);
  }
}
