package com.talvodex.kefu;

import android.view.View;
import android.widget.AdapterView;

import com.talvodex.kefu.entity.ServiceBean;

/**
 * Opens the article of a service row.
 */
class ServiceItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ServiceView serviceView;

  ServiceItemClickListener(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The position counts the list's header views; getItemAtPosition allows for them.
    ServiceBean bean = (ServiceBean)parent.getItemAtPosition(position);
    this.serviceView.articlePanel.open(bean);
  }
}
