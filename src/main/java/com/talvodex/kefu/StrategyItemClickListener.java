package com.talvodex.kefu;

import android.view.View;
import android.widget.AdapterView;

import com.talvodex.kefu.entity.NewsBean;

/**
 * Opens the article of a strategy item.
 */
class StrategyItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ServiceView serviceView;

  StrategyItemClickListener(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The position counts the list's header views; getItemAtPosition allows for them.
    NewsBean bean = (NewsBean)parent.getItemAtPosition(position);
    this.serviceView.articlePanel.open(bean);
  }
}
