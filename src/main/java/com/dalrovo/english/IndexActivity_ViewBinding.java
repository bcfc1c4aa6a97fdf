/*
 * Fills IndexActivity's four view fields by finding each required view by ID under a root view,
 * and clears them again in unbind; IndexActivity triggers this through ButterKnife.bind in
 * onCreate.
 */
package com.dalrovo.english;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.widget.MainRoundButton;

public class IndexActivity_ViewBinding implements Unbinder {
  private IndexActivity target;

  @UiThread
  public IndexActivity_ViewBinding(IndexActivity target) {
    // Without an explicit root the window's decor view is searched, so the layout must already be
    // set, as onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IndexActivity_ViewBinding(IndexActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has another type.
    target.buttonLayout0 = Utils.findRequiredViewAsType(source, R.id.buttonLayout0, "field 'buttonLayout0'", MainRoundButton.class);
    target.buttonLayout1 = Utils.findRequiredViewAsType(source, R.id.buttonLayout1, "field 'buttonLayout1'", MainRoundButton.class);
    target.buttonLayout2 = Utils.findRequiredViewAsType(source, R.id.buttonLayout2, "field 'buttonLayout2'", MainRoundButton.class);
    target.imgAboutUser = Utils.findRequiredViewAsType(source, R.id.imgAboutUser, "field 'imgAboutUser'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexActivity target = this.target;
    // unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonLayout0 = null;
    target.buttonLayout1 = null;
    target.buttonLayout2 = null;
    target.imgAboutUser = null;
  }
}
