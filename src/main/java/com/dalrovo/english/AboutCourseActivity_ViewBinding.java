/*
 * Wires the views of an AboutCourseActivity into its fields and later clears them. The constructor
 * looks up each view by id under a root view and stores it in the matching activity field. unbind
 * then drops those references so the activity no longer holds its views. Binding must come before
 * any use of these fields, and unbind can succeed only once per binding.
 */
package com.dalrovo.english;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutCourseActivity_ViewBinding implements Unbinder {
  private AboutCourseActivity target;

  @UiThread
  public AboutCourseActivity_ViewBinding(AboutCourseActivity target) {
    // With only the activity given, lookups search its whole window decor view, so any view in its
    // content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutCourseActivity_ViewBinding(AboutCourseActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another class, so
    // a layout that drops one of these ids fails at bind time.
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    target.imgBackground = Utils.findRequiredViewAsType(source, R.id.imgBackground, "field 'imgBackground'", ImageView.class);
    target.orderTextLayout = Utils.findRequiredViewAsType(source, R.id.orderTextLayout, "field 'orderTextLayout'", LinearLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtPricetitle = Utils.findRequiredViewAsType(source, R.id.pricetitle, "field 'txtPricetitle'", TextView.class);
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'txtPrice'", TextView.class);
    target.txtOriginalPrice = Utils.findRequiredViewAsType(source, R.id.original_price, "field 'txtOriginalPrice'", TextView.class);
    target.btnOrder = Utils.findRequiredViewAsType(source, R.id.btnOrder, "field 'btnOrder'", Button.class);
    target.btnDiscount = Utils.findRequiredViewAsType(source, R.id.btnDiscount, "field 'btnDiscount'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutCourseActivity target = this.target;
    // Nulling target first makes a second unbind fail here instead of clearing the activity twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomLayout = null;
    target.imgBackground = null;
    target.orderTextLayout = null;
    target.txtTitle = null;
    target.txtPricetitle = null;
    target.txtPrice = null;
    target.txtOriginalPrice = null;
    target.btnOrder = null;
    target.btnDiscount = null;
  }
}
