/*
 * Binds SelectPortraitDialog's annotated fields to views looked up by id, and clears them again on
 * unbind. The one-argument constructor searches the dialog's decor view, so it only finds the
 * views after setContentView has run; the two-argument one searches whatever root it is given.
 */
package com.dalrovo.english.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;
import com.dalrovo.english.widget.PortraitButton;

public class SelectPortraitDialog_ViewBinding implements Unbinder {
  private SelectPortraitDialog target;

  @UiThread
  public SelectPortraitDialog_ViewBinding(SelectPortraitDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectPortraitDialog_ViewBinding(SelectPortraitDialog target, View source) {
    this.target = target;

    // Each lookup is a required one, so a missing view or a view of the wrong type stops binding
    // with an exception naming the field.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.txtLine2 = Utils.findRequiredViewAsType(source, R.id.txtLine2, "field 'txtLine2'", TextView.class);
    // The list order btnL11 to btnL23 is the order SelectPortraitDialog relies on when it indexes
    // User.PORTRAIT_RES.
    target.buttons = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.btnL11, "field 'buttons'", PortraitButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnL12, "field 'buttons'", PortraitButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnL13, "field 'buttons'", PortraitButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnL21, "field 'buttons'", PortraitButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnL22, "field 'buttons'", PortraitButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnL23, "field 'buttons'", PortraitButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPortraitDialog target = this.target;
    // Clearing target first makes a second unbind throw instead of quietly nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.txtLine2 = null;
    target.buttons = null;
  }
}
