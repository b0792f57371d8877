/*
 * Turns a click into SourcePanel.open with tab type 0 and the bean's source id, so the news list
 * of that source loads from page 1.
 */
package com.talvodex.kefu;

import android.view.View;

import com.talvodex.kefu.entity.ServiceBean;

/**
 * Opens the news list of the card's source.
 */
class NewsIconClickListener
  implements View.OnClickListener
{
  final ServiceView serviceView;
  final ServiceBean bean;

  NewsIconClickListener(ServiceView serviceView, ServiceBean bean)
  {
    this.serviceView = serviceView;
    this.bean = bean;
  }

  @Override
  public void onClick(View view)
  {
    this.serviceView.sourcePanel.open(0, this.bean.getSource_id());
  }
}
