package com.talvodex.kefu;

import android.view.View;

/**
 * Steps back: from the article to the list it was opened from, and from a list to the service list.
 */
class SourceBackClickListener
  implements View.OnClickListener
{
  final ServiceView serviceView;

  SourceBackClickListener(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  @Override
  public void onClick(View view)
  {
    if (this.serviceView.webviewLayout.getVisibility() == View.VISIBLE)
      this.serviceView.articlePanel.close();
    else
      this.serviceView.sourcePanel.close();
  }
}
