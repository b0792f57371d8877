package com.talvodex.kefu.widget;

import android.app.Activity;
import android.view.View;

/**
 * A screen shown in a host activity. Its root is made on the first onViewIn, after the subclass's
 * constructor and field initializers have run.
 */
public abstract class AbstractView
{
  private final Activity activity;
  private View root;

  public AbstractView(Activity activity)
  {
    this.activity = activity;
  }

  public Activity getActivity()
  {
    return this.activity;
  }

  /**
   * Makes the root view, usually with inflate.
   */
  protected abstract View getParent();

  /**
   * Called once the root is made; findViewById works from here on.
   */
  protected abstract void onFinishInflate();

  protected View inflate(int layoutId)
  {
    return this.activity.getLayoutInflater().inflate(layoutId, null);
  }

  public View findViewById(int id)
  {
    return this.root.findViewById(id);
  }

  public void onViewIn()
  {
    if (this.root == null)
    {
      this.root = getParent();
      onFinishInflate();
    }
    this.activity.setContentView(this.root);
  }
}
