/*
 * The whole service list answer: a state number and its data.
 */
package com.talvodex.kefu.entity;

public class ServiceList
{
  private int state;
  private ServiceData data;

  public int getState()
  {
    return this.state;
  }

  public ServiceData getData()
  {
    return this.data;
  }
}
