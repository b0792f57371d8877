package com.talvodex.kefu.entity;

/**
 * A gift of a source's gift list.
 */
public class GiftBean
{
  private String title;
  private String content;

  // The text of its row in the gift list
  @Override
  public String toString()
  {
    return this.title + "\n" + this.content;
  }
}
