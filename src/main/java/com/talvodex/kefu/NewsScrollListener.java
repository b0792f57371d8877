/*
 * Pages the news list of a ServiceView. When scrolling nears the end, it sets loadingMore, raises
 * pageIndex and requests the next page without showing the loading panel.
 */
package com.talvodex.kefu;

import android.widget.AbsListView;

class NewsScrollListener
  implements AbsListView.OnScrollListener
{
  final ServiceView serviceView;

  NewsScrollListener(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }

  // Loads the next page once the end of the list comes into view
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // Needs at least one row besides headers and footers, and the last visible row within two of
    // the end. With 20 items, first 15 and 4 visible gives 21 > 20 and loads; first 14 gives 20
    // and does not. loadingMore stops repeat requests while it is set.
    if ((totalItemCount - this.serviceView.sourceListView.getHeaderViewsCount() - this.serviceView.sourceListView.getFooterViewsCount() > 0) && (firstVisibleItem + visibleItemCount + 2 > totalItemCount) && (!this.serviceView.loadingMore))
    {
      this.serviceView.loadingMore = true;
      this.serviceView.pageIndex++;
      this.serviceView.loadSourceList(false);
    }
  }
}
