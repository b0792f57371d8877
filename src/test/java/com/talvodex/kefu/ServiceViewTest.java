/*
 * Tests ServiceView inside a Robolectric activity against a LocalServer that is started before
 * each test and stopped after it. Each test calls open, which builds the activity, shows the view
 * and runs the main looper until the service list or the reload panel appears, because answers
 * come from worker threads. Helpers click header views, call the list's scroll listener directly
 * and read rows. assertArticle checks the article panel and the last URL the WebView loaded. Some
 * tests hand ServiceHandler, SourceListCallback or GiftListCallback a made-up message, which
 * reaches their failure branches without the server.
 */
package com.talvodex.kefu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.mellafen.qcqlr.R;
import cn.mellafen.qcqlr.Waits;
import com.google.gson.Gson;
import com.talvodex.kefu.entity.ServiceData;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceViewTest
{
  /**
   * Tests that restart the server replace this field, so stopServer always stops the instance that
   * is running.
   */
  private LocalServer server;
  private Activity activity;
  private ServiceView view;

  @Before
  public void startServer() throws Exception
  {
    server = LocalServer.start(new File("target"));
  }

  @After
  public void stopServer()
  {
    server.stop();
  }

  // The README's lines, then the wait for the service list or the reload panel
  private void open() throws Exception
  {
    // setup takes the activity through create, start and resume. The first test's assertSame shows
    // that ServiceView places its layout in this activity, which is why screen lookups find its
    // views.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    view = new ServiceView(activity);
    view.onViewIn();
    // The wait ends on either outcome, so a test that expects the list still has to assert it.
    Waits.until(() -> shown(view.serviceList) || shown(view.reloadLayout));
  }

  private static boolean shown(View v)
  {
    // INVISIBLE and GONE both count as not shown.
    return v.getVisibility() == View.VISIBLE;
  }

  private View screen(int id)
  {
    return activity.findViewById(id);
  }

  // A view of the service list's header
  private View header(int id)
  {
    return view.galleryContainer.getRootView().findViewById(id);
  }

  private String text(View v)
  {
    return ((TextView)v).getText().toString();
  }

  private void openList(int headerId) throws Exception
  {
    // The click starts a request, and the wait ends when either the list or the reload panel
    // appears.
    header(headerId).performClick();
    Waits.until(() -> shown(view.sourceListView) || shown(view.reloadLayout));
  }

  private void scroll(int first, int visible, int total)
  {
    // Calls the view's own listener with the first visible row, the visible count and the total,
    // with no real scrolling. For example, (4, 6, 10) shows rows 4 to 9 of 10, which reaches the
    // last row.
    shadowOf(view.sourceListView).getOnScrollListener().onScroll(view.sourceListView, first, visible, total);
  }

  private String row(int position)
  {
    // Relies on the adapter item's toString, which gives the row text these tests compare.
    return view.sourceListView.getItemAtPosition(position).toString();
  }

  private void assertArticle(String title, String date, String page)
  {
    assertTrue(shown(view.webviewLayout));
    assertEquals(title, text(view.webviewTitle));
    assertEquals(date, text(view.webviewTime));
    // The expected URL is the HttpRequester stub's BASE_URL followed by /article/<page>.html.
    assertEquals("http://app.service.example:9000/article/" + page + ".html", shadowOf(view.webView).getLastLoadedUrl());
  }

  @Test
  public void opensWithServiceListCardsAndKeywords() throws Exception
  {
    open();
    assertSame(view.serviceList, screen(R.id.listView));
    assertFalse(shown(view.netloadLayout));
    // One header row plus three service rows.
    assertEquals(1 + 3, view.serviceList.getCount());
    // Position 0 is the header, so position 1 is the first service.
    assertEquals("充值未到账", view.serviceList.getItemAtPosition(1).toString());
    assertEquals("版本更新公告", text(header(R.id.newsTitle)));
    assertEquals("新手入门攻略", text(header(R.id.strategyTitle)));
    assertEquals("新手礼包", text(header(R.id.giftTitle)));
    assertTrue(shown(view.keywordLayout));
    assertEquals(2, view.galleryContainer.getChildCount());
    assertEquals("充值", text(view.galleryContainer.getChildAt(0)));
  }

  @Test
  public void serverDownOrAStateOtherThanOneShowsReloadAndReloadShowsTheList() throws Exception
  {
    // Stopping the server before open makes the first request fail, so the view shows the reload
    // panel.
    server.stop();
    open();
    assertTrue(shown(view.reloadLayout));
    assertFalse(shown(view.serviceList));
    // Starts a new server so the reload click can succeed.
    server = LocalServer.start(new File("target"));
    view.reloadLayout.performClick();
    Waits.until(() -> shown(view.serviceList));
    assertEquals(1 + 3, view.serviceList.getCount());
    assertFalse(shown(view.netloadLayout));
    // Runs on the test thread with no wait. A message with what 1 but state 0 still counts as a
    // failure.
    new ServiceHandler(view).handleMessage(Message.obtain(null, 1, "{\"state\":0}"));
    assertTrue(shown(view.reloadLayout));
    assertFalse(shown(view.serviceList));
  }

  @Test
  public void newsListPagesWhileScrollingUntilAnEmptyPage() throws Exception
  {
    open();
    openList(R.id.newIcon);
    // The first page holds 10 rows.
    assertEquals(10, view.sourceListView.getCount());
    assertEquals("新闻 1", row(0));
    // This scroll reaches the last of 10 rows, so the view requests page 2, which adds 2 rows for
    // a total of 12.
    scroll(4, 6, 10);
    Waits.until(() -> view.sourceListView.getCount() == 12);
    assertEquals("新闻 12", row(11));
    // Reaching the end of 12 rows requests page 3, which comes back empty and sets noMorePages.
    scroll(6, 6, 12);
    Waits.until(() -> view.noMorePages);
    // Once noMorePages is set, another scroll to the end starts no request, so pageIndex stays at
    // 3.
    scroll(6, 6, 12);
    assertEquals(3, view.pageIndex);
    assertEquals(12, view.sourceListView.getCount());
  }

  @Test
  public void newsTitleAndNewsItemOpenTheirArticle() throws Exception
  {
    open();
    // Pages now finish once the looper runs.
    shadowOf(view.webView).performSuccessfulPageLoadClientCallbacks();
    header(R.id.newsTitle).performClick();
    assertArticle("版本更新公告", "2023-11-14", "notice");
    assertTrue(shown(view.netloadLayout));
    Waits.until(() -> !shown(view.netloadLayout));
    screen(R.id.sourceBack).performClick();
    openList(R.id.newIcon);
    // Position 1 is the second news row, so the article shown is news 2.
    view.sourceListView.performItemClick(null, 1, 1);
    assertArticle("新闻 2", "2023-11-16", "news-2");
  }

  @Test
  public void strategyListPagesAndItsTitleAndItemsOpenTheirArticle() throws Exception
  {
    open();
    header(R.id.strategyTitle).performClick();
    assertArticle("新手入门攻略", "2023-11-15", "guide");
    screen(R.id.sourceBack).performClick();
    openList(R.id.strategyIcon);
    assertEquals("攻略 1", row(0));
    scroll(4, 6, 10);
    Waits.until(() -> view.sourceListView.getCount() == 12);
    // Position 11 is the twelfth row, which arrived with page 2.
    view.sourceListView.performItemClick(null, 11, 11);
    assertArticle("攻略 12", "2023-11-26", "article-12");
  }

  @Test
  public void giftCardShowsTheGiftList() throws Exception
  {
    open();
    openList(R.id.newIcon);
    screen(R.id.sourceBack).performClick();
    openList(R.id.giftLayout);
    // The two gift rows each read as the gift name, a newline, then its contents.
    assertEquals(2, view.sourceListView.getCount());
    assertEquals("新手礼包\n金币 x1000", row(0));
    // Gifts neither page nor open articles, whatever the news list left.
    assertEquals(null, shadowOf(view.sourceListView).getOnScrollListener());
  }

  @Test
  public void keywordAndServiceRowOpenTheirArticle() throws Exception
  {
    open();
    // Child 1 is the second keyword view; child 0 is 充值.
    view.galleryContainer.getChildAt(1).performClick();
    assertArticle("礼包领取", "2023-11-20", "k-gift");
    screen(R.id.sourceBack).performClick();
    // Position 2 counts the header.
    view.serviceList.performItemClick(null, 2, 2);
    assertArticle("账号找回", "2023-11-17", "account");
  }

  @Test
  public void sourceBackStepsFromArticleToListToServiceList() throws Exception
  {
    open();
    openList(R.id.newIcon);
    view.sourceListView.performItemClick(null, 0, 0);
    // The first press closes the article but keeps the source panel and its list.
    screen(R.id.sourceBack).performClick();
    assertFalse(shown(view.webviewLayout));
    assertTrue(shown(view.sourceListView));
    assertTrue(shown(view.sourceLayout));
    // The second press closes the source panel and brings back the service list.
    screen(R.id.sourceBack).performClick();
    assertFalse(shown(view.sourceLayout));
    assertFalse(shown(view.netloadLayout));
    assertTrue(shown(view.serviceList));
  }

  @Test
  public void backLeavesTheScreen() throws Exception
  {
    open();
    // The back view finishes the hosting activity.
    screen(R.id.back).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pagesOnlyNearTheEndOfANonEmptyListAndNotWhileLoading() throws Exception
  {
    open();
    openList(R.id.newIcon);
    // (0, 6, 10) ends at row 5 of 10, which is not near the end. (0, 0, 0) is an empty list. Then
    // loadingMore blocks the request that (4, 6, 10) would start, so pageIndex stays at 1.
    scroll(0, 6, 10);
    scroll(0, 0, 0);
    view.loadingMore = true;
    scroll(4, 6, 10);
    assertEquals(1, view.pageIndex);
  }

  @Test
  public void stateOtherThanOneOrAFailedListRequestShowsReloadAndReloadRetries() throws Exception
  {
    open();
    openList(R.id.newIcon);
    // Set by hand so the test can check that the failure path clears it.
    view.loadingMore = true;
    new SourceListCallback(view, false).handleMessage(Message.obtain(null, 1, "{\"state\":0,\"data\":[]}"));
    assertTrue(shown(view.reloadLayout));
    assertFalse(shown(view.sourceListView));
    assertFalse(view.loadingMore);
    // With the server down the retry fails again. After the restart, the next retry loads page 1.
    server.stop();
    view.reloadLayout.performClick();
    Waits.until(() -> shown(view.reloadLayout));
    server = LocalServer.start(new File("target"));
    view.reloadLayout.performClick();
    Waits.until(() -> shown(view.sourceListView));
    assertEquals("新闻 1", row(0));
    // For the gift callback, state 2 also counts as a failure.
    new GiftListCallback(view).handleMessage(Message.obtain(null, 1, "{\"state\":2}"));
    assertTrue(shown(view.reloadLayout));
    assertFalse(shown(view.sourceListView));
  }

  @Test
  public void fillServiceCardsHidesTheCardsWhenOneIsMissing() throws Exception
  {
    open();
    // Inflated with no parent, so the test checks only the card view's own visibility.
    View cards = activity.getLayoutInflater().inflate(R.layout.adapter_service_down, null);
    // The JSON gives only news_micro and article_micro, both as empty objects, so one card is
    // missing.
    view.fillServiceCards(cards, new Gson().fromJson("{\"news_micro\":{},\"article_micro\":{}}", ServiceData.class));
    assertEquals(View.GONE, cards.getVisibility());
  }
}
