package com.talvodex.kefu.entity;

/**
 * An item of a news or strategy list; it opens the article at url. time is in seconds.
 */
public class NewsBean
{
  private String title;
  private String url;
  private long time;

  public String getTitle()
  {
    return this.title;
  }

  public String getUrl()
  {
    return this.url;
  }

  public long getTime()
  {
    return this.time;
  }

  // The text of its row in a list
  @Override
  public String toString()
  {
    return this.title;
  }
}
