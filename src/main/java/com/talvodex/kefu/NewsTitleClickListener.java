/*
 * On a click, passes the held bean to ArticlePanel.open; a ServiceBean fits there because it
 * extends NewsBean, whose title, time and url are read.
 */
package com.talvodex.kefu;

import android.view.View;

import com.talvodex.kefu.entity.ServiceBean;

/**
 * Opens the article of the news card.
 */
class NewsTitleClickListener
  implements View.OnClickListener
{
  final ServiceView serviceView;
  final ServiceBean bean;

  NewsTitleClickListener(ServiceView serviceView, ServiceBean bean)
  {
    this.serviceView = serviceView;
    this.bean = bean;
  }

  @Override
  public void onClick(View view)
  {
    this.serviceView.articlePanel.open(this.bean);
  }
}
