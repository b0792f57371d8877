/*
 * Hosts a help screen with two panels. The first is a service list loaded from the server; the
 * second lists news, strategy articles or gift cards for one source. onFinishInflate binds the
 * views and starts loadServiceList, whose reply ServiceHandler turns into header cards, keywords
 * and list rows. refreshTab uses tabType to choose the request and the click and scroll listeners.
 * The scroll listeners page by raising pageIndex and calling loadSourceList, while loadingMore
 * allows only one page request at a time. netloadLayout, loadingLayout and reloadLayout are shared
 * by all requests to show progress or a retry panel.
 */
package com.talvodex.kefu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvodex.kefu.entity.GiftBean;
import com.talvodex.kefu.entity.NewsBean;
import com.talvodex.kefu.entity.ServiceBean;
import com.talvodex.kefu.entity.ServiceData;
import com.talvodex.kefu.widget.AbstractView;
import com.fgwansdk.SdkUtils;
import com.fgwansdk.net.HttpRequester;
import com.fgwansdk.net.NetHelper;
import com.fgwansdk.request.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class ServiceView extends AbstractView
{
  public List<ServiceBean> serviceBeans;
  public List<GiftBean> giftList;
  public List<NewsBean> newsList;
  public ViewGroup netloadLayout;
  public ListView serviceList;
  public List<ServiceBean> keywordList;
  public View keywordLayout;
  LinearLayout galleryContainer;
  private Button backButton;
  private TextView titleText;
  private Button sourceBackButton;
  public TextView webviewTitle;
  public TextView webviewTime;
  public View webviewLayout;
  ViewGroup loadingLayout;
  ViewGroup reloadLayout;
  ListView sourceListView;
  View sourceLayout;
  View sourceLine;
  public WebView webView;
  SourcePanel sourcePanel;
  ArticlePanel articlePanel;
  /**
   * Sent as source_id with both the source-list and gift-list requests.
   */
  String sourceId;
  /**
   * 0 selects the news list, 1 the strategy list and 3 the gift list; any other value makes
   * refreshTab do nothing.
   */
  int tabType = 0;
  /**
   * Page number sent with source-list requests; starts at 1, and each scroll listener page load
   * raises it by one.
   */
  int pageIndex = 1;
  /**
   * Set by the scroll listeners before a page request; while it is true, they request no further
   * page.
   */
  boolean loadingMore;
  boolean noMorePages;
  boolean initialized = false;
  boolean headerAdded = false;
  NetHelper helper;
  DateFormat dateFormat;

  public ServiceView(Activity activity)
  {
    super(activity);
    this.helper = new NetHelper(activity);
    this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    this.sourcePanel = new SourcePanel(this);
    this.articlePanel = new ArticlePanel(this);
  }

  /**
   * Both list tabs reuse sourceListView, so each call swaps in the matching click and scroll
   * listeners; the gift tab keeps whatever listeners were set last.
   */
  final void refreshTab()
  {
    switch (this.tabType)
    {
    case 0:
      this.titleText.setText("新闻");
      loadSourceList(true);
      this.sourceListView.setOnItemClickListener(new NewsItemClickListener(this));
      this.sourceListView.setOnScrollListener(new NewsScrollListener(this));
      break;
    case 1:
      this.titleText.setText("攻略");
      loadSourceList(true);
      this.sourceListView.setOnItemClickListener(new StrategyItemClickListener(this));
      this.sourceListView.setOnScrollListener(new StrategyScrollListener(this));
      break;
    case 3:
      this.titleText.setText("礼包");
      loadGiftList();
      break;
    }
  }

  /**
   * Hides the whole header when data or any of its news, article or card entries is null.
   * Otherwise it wires each entry's title and click handler into the header.
   */
  final void fillServiceCards(View view, ServiceData data)
  {
    if ((data == null) || (data.getNews_micro() == null) || (data.getArticle_micro() == null) || (data.getCard() == null))
    {
      view.setVisibility(View.GONE);
    }
    else
    {
      ServiceBean newsBean = data.getNews_micro();
      ServiceBean articleBean = data.getArticle_micro();
      ServiceBean cardBean = data.getCard();
      view.findViewById(SdkUtils.getResourceId("newIcon", "id", getActivity().getPackageName(), getActivity())).setOnClickListener(new NewsIconClickListener(this, newsBean));
      TextView newsTitle = (TextView)view.findViewById(SdkUtils.getResourceId("newsTitle", "id", getActivity().getPackageName(), getActivity()));
      newsTitle.setText(newsBean.getTitle());
      newsTitle.setOnClickListener(new NewsTitleClickListener(this, newsBean));
      view.findViewById(SdkUtils.getResourceId("strategyIcon", "id", getActivity().getPackageName(), getActivity())).setOnClickListener(new StrategyIconClickListener(this, articleBean));
      TextView strategyTitle = (TextView)view.findViewById(SdkUtils.getResourceId("strategyTitle", "id", getActivity().getPackageName(), getActivity()));
      strategyTitle.setText(articleBean.getTitle());
      strategyTitle.setOnClickListener(new StrategyTitleClickListener(this, articleBean));
      View giftLayout = view.findViewById(SdkUtils.getResourceId("giftLayout", "id", getActivity().getPackageName(), getActivity()));
      TextView giftTitle = (TextView)view.findViewById(SdkUtils.getResourceId("giftTitle", "id", getActivity().getPackageName(), getActivity()));
      giftTitle.setText(cardBean.getTitle());
      giftLayout.setOnClickListener(new GiftClickListener(this, cardBean));
    }
  }

  /**
   * Appends one inflated keyword item per bean to galleryContainer, so galleryContainer and
   * keywordLayout must already be set. A null or empty list only hides keywordLayout when it
   * exists.
   */
  void fillKeywords(List<ServiceBean> list)
  {
    if ((list == null) || (list.size() == 0))
    {
      if (this.keywordLayout != null)
        this.keywordLayout.setVisibility(View.GONE);
    }
    else
    {
      Iterator<ServiceBean> iterator = list.iterator();
      while (iterator.hasNext())
      {
        ServiceBean bean = iterator.next();
        View view = getActivity().getLayoutInflater().inflate(SdkUtils.getResourceId("adapter_gallery", "layout", getActivity().getPackageName(), getActivity()), null);
        TextView keywordView = (TextView)view.findViewById(SdkUtils.getResourceId("keyword", "id", getActivity().getPackageName(), getActivity()));
        keywordView.setText(bean.getKeyword());
        keywordView.setOnClickListener(new KeywordClickListener(this, bean));
        this.galleryContainer.addView(view);
      }
      this.keywordLayout.setVisibility(View.VISIBLE);
    }
  }

  // showLoading is true for a fresh load and false when the next page is appended
  void loadSourceList(boolean showLoading)
  {
    // A fresh load hides the list behind the loading panel; an appended page leaves the current
    // rows visible.
    if (showLoading)
    {
      this.netloadLayout.setVisibility(View.VISIBLE);
      this.loadingLayout.setVisibility(View.VISIBLE);
      this.reloadLayout.setVisibility(View.GONE);
      this.sourceListView.setVisibility(View.GONE);
      this.sourceLine.setVisibility(View.GONE);
    }
    RequestParams params = new RequestParams();
    // app_id and token are sent only when a non-empty token exists; otherwise the request carries
    // just source_id and page.
    if ((SdkUtils.getToken(getActivity()) != null) && (!"".equals(SdkUtils.getToken(getActivity()))))
    {
      params.put("app_id", SdkUtils.getAppId(getActivity()));
      params.put("token", SdkUtils.getToken(getActivity()));
    }
    params.put("source_id", this.sourceId);
    params.put("page", String.valueOf(this.pageIndex));
    // tabType 0 requests news; any other value, including 1, requests articles.
    HttpRequester.requestPath(this.tabType == 0 ? "/source/source_news_list.php" : "/source/source_article_list.php", params, new SourceListCallback(this, showLoading));
  }

  /**
   * Always shows the loading panel first and sends no page number, so the gift list arrives as a
   * single request.
   */
  private void loadGiftList()
  {
    this.netloadLayout.setVisibility(View.VISIBLE);
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.reloadLayout.setVisibility(View.GONE);
    this.sourceListView.setVisibility(View.GONE);
    this.sourceLine.setVisibility(View.GONE);
    RequestParams params = new RequestParams();
    if ((SdkUtils.getToken(getActivity()) != null) && (!"".equals(SdkUtils.getToken(getActivity()))))
    {
      params.put("app_id", SdkUtils.getAppId(getActivity()));
      params.put("token", SdkUtils.getToken(getActivity()));
    }
    params.put("source_id", this.sourceId);
    HttpRequester.requestPath("/source/source_card_list.php", params, new GiftListCallback(this));
  }

  /**
   * Resets the first panel to the loading state before the request; ServiceHandler later replaces
   * it with the list or the reload panel.
   */
  final void loadServiceList()
  {
    this.netloadLayout.setVisibility(View.VISIBLE);
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.reloadLayout.setVisibility(View.GONE);
    this.serviceList.setVisibility(View.GONE);
    if (this.keywordLayout != null)
      this.keywordLayout.setVisibility(View.GONE);
    RequestParams params = new RequestParams();
    params.put("app_id", SdkUtils.getAppId(getActivity()));
    HttpRequester.requestUrl("http://app.service.example:9000/server/game_service_list.php", params, new ServiceHandler(this));
  }

  @Override
  protected View getParent()
  {
    // Inflates the view_service layout, looked up by name in the host app's package.
    return inflate(SdkUtils.getResourceId("view_service", "layout", getActivity().getPackageName(), getActivity()));
  }

  @Override
  protected void onFinishInflate()
  {
    this.titleText = ((TextView)findViewById(SdkUtils.getResourceId("titleText", "id", getActivity().getPackageName(), getActivity())));
    this.backButton = ((Button)findViewById(SdkUtils.getResourceId("back", "id", getActivity().getPackageName(), getActivity())));
    this.netloadLayout = ((ViewGroup)findViewById(SdkUtils.getResourceId("netload", "id", getActivity().getPackageName(), getActivity())));
    this.loadingLayout = ((ViewGroup)findViewById(SdkUtils.getResourceId("loading", "id", getActivity().getPackageName(), getActivity())));
    this.reloadLayout = ((ViewGroup)findViewById(SdkUtils.getResourceId("reload", "id", getActivity().getPackageName(), getActivity())));
    this.reloadLayout.setOnClickListener(new ReloadClickListener(this));
    this.backButton.setOnClickListener(new BackClickListener(this));
    this.serviceList = ((ListView)findViewById(SdkUtils.getResourceId("listView", "id", getActivity().getPackageName(), getActivity())));
    // Runs after serviceList and the three status layouts are bound, which are the only views
    // loadServiceList uses; the source and web views are bound after it.
    loadServiceList();
    this.sourceLayout = findViewById(SdkUtils.getResourceId("sourceLayout", "id", getActivity().getPackageName(), getActivity()));
    this.sourceListView = ((ListView)findViewById(SdkUtils.getResourceId("sourcelistView", "id", getActivity().getPackageName(), getActivity())));
    this.sourceLine = findViewById(SdkUtils.getResourceId("sourceLine", "id", getActivity().getPackageName(), getActivity()));
    this.sourceBackButton = ((Button)findViewById(SdkUtils.getResourceId("sourceBack", "id", getActivity().getPackageName(), getActivity())));
    this.webviewLayout = findViewById(SdkUtils.getResourceId("webviewLayout", "id", getActivity().getPackageName(), getActivity()));
    this.webviewTitle = ((TextView)findViewById(SdkUtils.getResourceId("webviewTitle", "id", getActivity().getPackageName(), getActivity())));
    this.webviewTime = ((TextView)findViewById(SdkUtils.getResourceId("webviewTime", "id", getActivity().getPackageName(), getActivity())));
    this.webView = ((WebView)findViewById(SdkUtils.getResourceId("webView", "id", getActivity().getPackageName(), getActivity())));
    this.webView.setWebViewClient(new ArticleWebViewClient(this));
    this.serviceList.setOnItemClickListener(new ServiceItemClickListener(this));
    this.sourceBackButton.setOnClickListener(new SourceBackClickListener(this));
  }

  @Override
  public void onViewIn()
  {
    super.onViewIn();
  }
}
