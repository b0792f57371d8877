package com.talvodex.kefu;

import android.view.View;

/**
 * Reloads what failed: the service list, or the list of the open source panel.
 */
class ReloadClickListener
  implements View.OnClickListener
{
  final ServiceView serviceView;

  ReloadClickListener(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  @Override
  public void onClick(View view)
  {
    if (this.serviceView.sourceLayout.getVisibility() == View.VISIBLE)
      this.serviceView.sourcePanel.open(this.serviceView.tabType, this.serviceView.sourceId);
    else
      this.serviceView.loadServiceList();
  }
}
