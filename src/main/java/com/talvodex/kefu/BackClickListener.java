package com.talvodex.kefu;

import android.view.View;

/**
 * Leaves the screen by finishing the host activity.
 */
class BackClickListener
  implements View.OnClickListener
{
  final ServiceView serviceView;

  BackClickListener(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  @Override
  public void onClick(View view)
  {
    this.serviceView.getActivity().finish();
  }
}
