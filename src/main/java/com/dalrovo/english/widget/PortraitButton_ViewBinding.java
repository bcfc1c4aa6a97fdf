/*
 * Binds PortraitButton's image view field from its layout by resource id and clears it on unbind.
 * The one-argument constructor searches the button itself as the view root.
 */
package com.dalrovo.english.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class PortraitButton_ViewBinding implements Unbinder {
  private PortraitButton target;

  @UiThread
  public PortraitButton_ViewBinding(PortraitButton target) {
    this(target, target);
  }

  @UiThread
  public PortraitButton_ViewBinding(PortraitButton target, View source) {
    this.target = target;

    target.imgPortait = Utils.findRequiredViewAsType(source, R.id.imgPortait, "field 'imgPortait'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PortraitButton target = this.target;
    // Unbind is one-shot: target is cleared on the next line, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgPortait = null;
  }
}
