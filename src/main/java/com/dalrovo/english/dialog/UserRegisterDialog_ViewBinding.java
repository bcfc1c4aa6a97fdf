/*
 * Fills UserRegisterDialog's root layout, title and numeric keyboard fields from the dialog
 * window, and clears them on unbind. The one-argument constructor searches the decor view, so the
 * dialog's content must already be set. The fields are written directly and cannot be private.
 * unbind may run only once; a repeated call throws IllegalStateException.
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
import com.dalrovo.english.widget.NumericalKeyboard;

/**
 * Binds UserRegisterDialog's view fields by id; each lookup throws if the id is absent or has another type.
 */
public class UserRegisterDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private UserRegisterDialog target;

  @UiThread
  public UserRegisterDialog_ViewBinding(UserRegisterDialog target) {
    // The search starts at the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserRegisterDialog_ViewBinding(UserRegisterDialog target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    // The field numericalKeyboard is fed by the view with id keyboard.
    target.numericalKeyboard = Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'numericalKeyboard'", NumericalKeyboard.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserRegisterDialog target = this.target;
    // A second unbind finds a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.txtTitle = null;
    target.numericalKeyboard = null;
  }
}
