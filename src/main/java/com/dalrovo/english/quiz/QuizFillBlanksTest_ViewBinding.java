/*
 * Connects QuizFillBlanksTest's view fields to views found by id inside a source view, and clears
 * them again. ButterKnife.bind(this, rootView) in the QuizFillBlanksTest constructor leads here.
 * Each lookup is required, so a missing id or a view of the wrong type fails with an error naming
 * the field. The six answer buttons are gathered into a single list, and unbind sets every field
 * back to null.
 */
package com.dalrovo.english.quiz;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;
import com.dalrovo.english.widget.AnswerButton;

public class QuizFillBlanksTest_ViewBinding implements Unbinder {
  private QuizFillBlanksTest target;

  @UiThread
  public QuizFillBlanksTest_ViewBinding(QuizFillBlanksTest target, View source) {
    this.target = target;

    target.pictureLayout = Utils.findRequiredViewAsType(source, R.id.pictureLayout, "field 'pictureLayout'", RelativeLayout.class);
    target.txtQuestion = Utils.findRequiredViewAsType(source, R.id.txtQuestion, "field 'txtQuestion'", TextView.class);
    target.imgSpellTest = Utils.findRequiredViewAsType(source, R.id.imgSpellTest, "field 'imgSpellTest'", ImageView.class);
    target.rightLayout = Utils.findRequiredViewAsType(source, R.id.rightLayout, "field 'rightLayout'", LinearLayout.class);
    target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedbackLayout, "field 'feedbackLayout'", RelativeLayout.class);
    // Listed from btnSpell0 to btnSpell5, which fixes the button indexes that show compares with
    // the option count.
    target.btnSpells = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.btnSpell0, "field 'btnSpells'", AnswerButton.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSpell1, "field 'btnSpells'", AnswerButton.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSpell2, "field 'btnSpells'", AnswerButton.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSpell3, "field 'btnSpells'", AnswerButton.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSpell4, "field 'btnSpells'", AnswerButton.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSpell5, "field 'btnSpells'", AnswerButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizFillBlanksTest target = this.target;
    // A second unbind fails here rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding forgets its target before the target's fields are nulled.
    this.target = null;

    target.pictureLayout = null;
    target.txtQuestion = null;
    target.imgSpellTest = null;
    target.rightLayout = null;
    target.feedbackLayout = null;
    target.btnSpells = null;
  }
}
