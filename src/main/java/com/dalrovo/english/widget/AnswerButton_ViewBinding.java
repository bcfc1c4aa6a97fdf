/*
 * Fills AnswerButton's four view fields by looking up their ids in a source view, and nulls them
 * again on unbind. ButterKnife.bind(this, this) in AnswerButton reaches the single-argument
 * constructor, where the widget itself is the view searched.
 */
package com.dalrovo.english.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class AnswerButton_ViewBinding implements Unbinder {
  private AnswerButton target;

  @UiThread
  public AnswerButton_ViewBinding(AnswerButton target) {
    this(target, target);
  }

  @UiThread
  public AnswerButton_ViewBinding(AnswerButton target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name goes into that error.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.answerLayout, "field 'rootView'", RelativeLayout.class);
    target.btnAnswer = Utils.findRequiredViewAsType(source, R.id.btnAnswer, "field 'btnAnswer'", Button.class);
    target.imgNo = Utils.findRequiredViewAsType(source, R.id.imgNo, "field 'imgNo'", ImageView.class);
    target.imgYes = Utils.findRequiredViewAsType(source, R.id.imgYes, "field 'imgYes'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerButton target = this.target;
    // A second unbind fails with IllegalStateException instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.btnAnswer = null;
    target.imgNo = null;
    target.imgYes = null;
  }
}
