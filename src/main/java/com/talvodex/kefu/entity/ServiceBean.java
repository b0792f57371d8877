package com.talvodex.kefu.entity;

/**
 * A card, service row or keyword of the service list: an article with a keyword and a source. A
 * card names the source of its list; a row or keyword opens the article at url.
 */
public class ServiceBean extends NewsBean
{
  private String keyword;
  private String source_id;

  public String getKeyword()
  {
    return this.keyword;
  }

  public String getSource_id()
  {
    return this.source_id;
  }
}
