/*
 * Connects the five view fields of an upgrade holder to views inside a given root and clears them
 * again. The constructor looks each id up in source and assigns it to target; unbind nulls the
 * same fields, and target must still be set when it runs.
 */
package com.dalrovo.english.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class SplashActivity$UpgradeViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private SplashActivity.UpgradeViewHolder target;

  @UiThread
  public SplashActivity$UpgradeViewHolder_ViewBinding(SplashActivity.UpgradeViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent under source or
    // the view has a different type, so all five ids must exist in the bound layout.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtVersionName = Utils.findRequiredViewAsType(source, R.id.txtVersionName, "field 'txtVersionName'", TextView.class);
    target.txtUpgradeDetail = Utils.findRequiredViewAsType(source, R.id.txtUpgradeDetail, "field 'txtUpgradeDetail'", TextView.class);
    target.btnUpgrade = Utils.findRequiredViewAsType(source, R.id.btnUpgrade, "field 'btnUpgrade'", Button.class);
    target.btnNotUpgrade = Utils.findRequiredViewAsType(source, R.id.btnNotUpgrade, "field 'btnNotUpgrade'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity.UpgradeViewHolder target = this.target;
    // The reference is cleared before the fields, so a second call finds null and throws instead
    // of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtVersionName = null;
    target.txtUpgradeDetail = null;
    target.btnUpgrade = null;
    target.btnNotUpgrade = null;
  }
}
