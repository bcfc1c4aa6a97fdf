/*
 * Fills MainRoundButton's three image fields, picture layout and badge text from the button's own
 * child views, and clears them on unbind. Unlike the window-based bindings, the one-argument
 * constructor searches the button itself, so its children must be inflated before this runs. The
 * fields are assigned directly and cannot be private. unbind may run only once; a second call
 * throws IllegalStateException.
 */
package com.dalrovo.english.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

/**
 * Binds MainRoundButton's view fields by id; each lookup throws if the id is absent or has another type.
 */
public class MainRoundButton_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private MainRoundButton target;

  @UiThread
  public MainRoundButton_ViewBinding(MainRoundButton target) {
    // The button is both the target and the source, so only its own subtree is searched.
    this(target, target);
  }

  @UiThread
  public MainRoundButton_ViewBinding(MainRoundButton target, View source) {
    this.target = target;

    target.imgBackground = Utils.findRequiredViewAsType(source, R.id.imgBackground, "field 'imgBackground'", ImageView.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", ImageView.class);
    target.imgPortait = Utils.findRequiredViewAsType(source, R.id.imgPortait, "field 'imgPortait'", ImageView.class);
    target.picLayout = Utils.findRequiredViewAsType(source, R.id.picLayout, "field 'picLayout'", RelativeLayout.class);
    target.txtBadge = Utils.findRequiredViewAsType(source, R.id.txtBadge, "field 'txtBadge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainRoundButton target = this.target;
    // A second unbind finds a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the button's references to its child views.
    target.imgBackground = null;
    target.imgIcon = null;
    target.imgPortait = null;
    target.picLayout = null;
    target.txtBadge = null;
  }
}
