/*
 * Turns a click into SourcePanel.open with tab type 1 and the bean's source id, so the strategy
 * list of that source loads from page 1 in the source panel.
 */
package com.talvodex.kefu;

import android.view.View;

import com.talvodex.kefu.entity.ServiceBean;

/**
 * Opens the strategy list of the card's source.
 */
class StrategyIconClickListener
  implements View.OnClickListener
{
  final ServiceView serviceView;
  final ServiceBean bean;

  StrategyIconClickListener(ServiceView serviceView, ServiceBean bean)
  {
    this.serviceView = serviceView;
    this.bean = bean;
  }

  @Override
  public void onClick(View view)
  {
    this.serviceView.sourcePanel.open(1, this.bean.getSource_id());
  }
}
