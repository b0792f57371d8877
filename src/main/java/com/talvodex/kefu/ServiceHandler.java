/*
 * Takes the service-list reply for a ServiceView and builds the first panel from it. A message
 * with what 1 carries the JSON body, which Gson reads into a ServiceList. With state 1, a header
 * holding the service cards and keyword gallery is inflated, the service adapter is set and the
 * keyword strip is shown or hidden. Any other state, any exception while building, and what -1 all
 * end in the same reload panel with the list hidden.
 */
package com.talvodex.kefu;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.talvodex.kefu.entity.ServiceList;
import com.fgwansdk.SdkUtils;
import com.google.gson.Gson;

class ServiceHandler extends Handler
{
  final ServiceView serviceView;

  ServiceHandler(ServiceView serviceView)
  {
    this.serviceView = serviceView;
  }

  // what == 1 carries the response body, what == -1 means the request failed
  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1:
      try
      {
        ServiceList result = new Gson().fromJson(message.obj.toString(), ServiceList.class);
        // Any state other than 1 is a failed request, shown with the reload panel.
        if (result.getState() == 1)
        {
          View headerView = this.serviceView.getActivity().getLayoutInflater().inflate(SdkUtils.getResourceId("adapter_service_down", "layout", this.serviceView.getActivity().getPackageName(), this.serviceView.getActivity()), null);
          this.serviceView.fillServiceCards(headerView, result.getData());
          // A new header is inflated for each reply. Its gallery views must be stored before
          // fillKeywords runs, because that method adds keyword items to galleryContainer and
          // shows keywordLayout.
          this.serviceView.keywordLayout = headerView.findViewById(SdkUtils.getResourceId("galleryLayout", "id", this.serviceView.getActivity().getPackageName(), this.serviceView.getActivity()));
          this.serviceView.galleryContainer = ((LinearLayout)headerView.findViewById(SdkUtils.getResourceId("gallery", "id", this.serviceView.getActivity().getPackageName(), this.serviceView.getActivity())));
          this.serviceView.serviceBeans = result.getData().getService();
          ServiceAdapter adapter = new ServiceAdapter(this.serviceView, this.serviceView.getActivity(), this.serviceView.serviceBeans);
          this.serviceView.serviceList.removeHeaderView(headerView);
          // headerAdded lets the list receive a header only on the first successful reply.
          if (!this.serviceView.headerAdded)
          {
            this.serviceView.headerAdded = true;
            this.serviceView.serviceList.addHeaderView(headerView, null, false);
          }
          this.serviceView.serviceList.setAdapter(adapter);
          this.serviceView.keywordList = result.getData().getSystem_keywork_list();
          this.serviceView.fillKeywords(this.serviceView.keywordList);
          this.serviceView.netloadLayout.setVisibility(View.GONE);
          this.serviceView.serviceList.setVisibility(View.VISIBLE);
          if ((this.serviceView.keywordList != null) && (this.serviceView.keywordList.size() > 0))
            this.serviceView.keywordLayout.setVisibility(View.VISIBLE);
          else
            this.serviceView.keywordLayout.setVisibility(View.GONE);
        }
        else
          handleMessage(obtainMessage(-1));
      }
      catch (Exception e)
      {
        // Catches bad JSON, a null data section or a missing view id, and shows the same reload
        // panel as the -1 case.
        this.serviceView.netloadLayout.setVisibility(View.VISIBLE);
        this.serviceView.loadingLayout.setVisibility(View.GONE);
        this.serviceView.reloadLayout.setVisibility(View.VISIBLE);
        this.serviceView.serviceList.setVisibility(View.GONE);
        // keywordLayout is null until a first successful reply has set it, hence the check.
        if (this.serviceView.keywordLayout != null)
          this.serviceView.keywordLayout.setVisibility(View.GONE);
      }
      break;
    case -1:
      this.serviceView.netloadLayout.setVisibility(View.VISIBLE);
      this.serviceView.loadingLayout.setVisibility(View.GONE);
      this.serviceView.reloadLayout.setVisibility(View.VISIBLE);
      this.serviceView.serviceList.setVisibility(View.GONE);
      if (this.serviceView.keywordLayout != null)
        this.serviceView.keywordLayout.setVisibility(View.GONE);
      break;
    }
  }
}
