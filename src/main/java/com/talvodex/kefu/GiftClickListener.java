/*
 * Turns a click into SourcePanel.open with tab type 3 and the bean's source id, which resets
 * paging to page 1 and loads that list.
 */
package com.talvodex.kefu;

import android.view.View;

import com.talvodex.kefu.entity.ServiceBean;

/**
 * Opens the gift list of the card's source.
 */
class GiftClickListener
  implements View.OnClickListener
{
  final ServiceView serviceView;
  final ServiceBean bean;

  GiftClickListener(ServiceView serviceView, ServiceBean bean)
  {
    this.serviceView = serviceView;
    this.bean = bean;
  }

  @Override
  public void onClick(View view)
  {
    this.serviceView.sourcePanel.open(3, this.bean.getSource_id());
  }
}
