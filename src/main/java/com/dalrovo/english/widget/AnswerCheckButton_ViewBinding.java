/*
 * Sets AnswerCheckButton's root layout and button fields from views found by id, and nulls them on
 * unbind so the binding no longer reaches the widget. With one argument, the target is also the
 * view searched.
 */
package com.dalrovo.english.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class AnswerCheckButton_ViewBinding implements Unbinder {
  private AnswerCheckButton target;

  @UiThread
  public AnswerCheckButton_ViewBinding(AnswerCheckButton target) {
    this(target, target);
  }

  @UiThread
  public AnswerCheckButton_ViewBinding(AnswerCheckButton target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.answerLayout, "field 'rootView'", RelativeLayout.class);
    target.btnAnswer = Utils.findRequiredViewAsType(source, R.id.btnAnswer, "field 'btnAnswer'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerCheckButton target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.btnAnswer = null;
  }
}
