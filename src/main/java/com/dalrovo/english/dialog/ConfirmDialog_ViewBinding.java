/*
 * Fills ConfirmDialog's six view fields (root, feedback layout, title, message and both buttons)
 * and clears them on unbind. The one-argument constructor searches the dialog window's decor view,
 * so the dialog's content must already contain these ids. Each field is assigned directly, so none
 * can be private. unbind may run only once; the cleared target makes a second call throw
 * IllegalStateException.
 */
package com.dalrovo.english.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

/**
 * Binds ConfirmDialog's view fields by id; each lookup throws if the id is absent or has another type.
 */
public class ConfirmDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private ConfirmDialog target;

  @UiThread
  public ConfirmDialog_ViewBinding(ConfirmDialog target) {
    // The dialog's decor view is the root from which every id is looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmDialog_ViewBinding(ConfirmDialog target, View source) {
    this.target = target;

    // The quoted field name only labels the error when a lookup fails; the id root_view feeds the
    // field rootView.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedbackLayout, "field 'feedbackLayout'", LinearLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmDialog target = this.target;
    // The target is read and cleared before the fields, so a repeated unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the dialog's references to these views.
    target.rootView = null;
    target.feedbackLayout = null;
    target.txtTitle = null;
    target.txtMessage = null;
    target.btnCancel = null;
    target.btnOk = null;
  }
}
