/*
 * Wires DoubleTestDialog's view fields to the views in its window and clears them again. The
 * one-argument constructor searches the dialog's decor view, and the two-argument constructor
 * searches any given root. Each lookup requires the id to exist with the expected view type.
 * unbind nulls the fields and may run only once.
 */
package com.dalrovo.english.vocabulary;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;
import com.dalrovo.english.widget.AnswerButton;
import com.dalrovo.english.widget.WordWithSoundBox;

public class DoubleTestDialog_ViewBinding implements Unbinder {
  private DoubleTestDialog target;

  @UiThread
  public DoubleTestDialog_ViewBinding(DoubleTestDialog target) {
    // getDecorView covers the whole window, so the dialog's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DoubleTestDialog_ViewBinding(DoubleTestDialog target, View source) {
    this.target = target;

    target.wordSoundBox = Utils.findRequiredViewAsType(source, R.id.wordSoundBox, "field 'wordSoundBox'", WordWithSoundBox.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    // listOf keeps argument order, so answers.get(i) is the button with id btnAnswer i, and
    // candidate i goes to that button.
    target.answers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.btnAnswer0, "field 'answers'", AnswerButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnAnswer1, "field 'answers'", AnswerButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnAnswer2, "field 'answers'", AnswerButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnAnswer3, "field 'answers'", AnswerButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    DoubleTestDialog target = this.target;
    // A second unbind finds target already null and throws IllegalStateException instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wordSoundBox = null;
    target.rootView = null;
    target.answers = null;
  }
}
