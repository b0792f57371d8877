/*
 * Holds the data of a service list answer as Gson fills it, by the JSON field names: three single
 * beans and two bean lists.
 */
package com.talvodex.kefu.entity;

import java.util.List;

public class ServiceData
{
  private ServiceBean news_micro;
  private ServiceBean article_micro;
  private ServiceBean card;
  private List<ServiceBean> service;
  /**
   * Spelled as the JSON key is, since Gson matches it by the field name.
   */
  private List<ServiceBean> system_keywork_list;

  public ServiceBean getNews_micro()
  {
    return this.news_micro;
  }

  public ServiceBean getArticle_micro()
  {
    return this.article_micro;
  }

  public ServiceBean getCard()
  {
    return this.card;
  }

  public List<ServiceBean> getService()
  {
    return this.service;
  }

  public List<ServiceBean> getSystem_keywork_list()
  {
    return this.system_keywork_list;
  }
}
