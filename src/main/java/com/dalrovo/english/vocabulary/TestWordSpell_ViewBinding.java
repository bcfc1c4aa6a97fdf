/*
 * Attaches TestWordSpell's view fields to views under a source view and detaches them on unbind.
 * Single views are looked up by id and class. The three grouped fields become lists whose order
 * follows the ids, and TestWordSpell relies on that order: it pairs text view i with underline i
 * and fills slots from index 0. unbind clears every field and may run only once.
 */
package com.dalrovo.english.vocabulary;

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

public class TestWordSpell_ViewBinding implements Unbinder {
  private TestWordSpell target;

  @UiThread
  public TestWordSpell_ViewBinding(TestWordSpell target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.wordSpellTest, "field 'rootView'", LinearLayout.class);
    target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedbackLayout, "field 'feedbackLayout'", RelativeLayout.class);
    target.pictureLayout = Utils.findRequiredViewAsType(source, R.id.pictureLayout, "field 'pictureLayout'", RelativeLayout.class);
    target.layoutSpellAnswer = Utils.findRequiredViewAsType(source, R.id.layoutSpellAnswer, "field 'layoutSpellAnswer'", LinearLayout.class);
    target.imgSpellTest = Utils.findRequiredViewAsType(source, R.id.imgSpellTest, "field 'imgSpellTest'", ImageView.class);
    target.rightLayout = Utils.findRequiredViewAsType(source, R.id.rightLayout, "field 'rightLayout'", LinearLayout.class);
    target.txtSpellFeedback = Utils.findRequiredViewAsType(source, R.id.txtSpellFeedback, "field 'txtSpellFeedback'", TextView.class);
    // The button order here is the order in which show assigns the shuffled answers, and the first
    // button is the one given focus.
    target.btnSpells = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.btnSpell0, "field 'btnSpells'", AnswerButton.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSpell1, "field 'btnSpells'", AnswerButton.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSpell2, "field 'btnSpells'", AnswerButton.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSpell3, "field 'btnSpells'", AnswerButton.class));
    target.txtSpellParts = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.txtSpellPart0, "field 'txtSpellParts'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.txtSpellPart1, "field 'txtSpellParts'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.txtSpellPart2, "field 'txtSpellParts'", TextView.class));
    // Underlines are plain Views, so only their presence is checked, not a class. Each must line
    // up by index with the text view of the same slot.
    target.underlines = Utils.listOf(
        Utils.findRequiredView(source, R.id.underline0, "field 'underlines'"), 
        Utils.findRequiredView(source, R.id.underline1, "field 'underlines'"), 
        Utils.findRequiredView(source, R.id.underline2, "field 'underlines'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    TestWordSpell target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeat call hit the IllegalStateException above.
    this.target = null;

    target.rootView = null;
    target.feedbackLayout = null;
    target.pictureLayout = null;
    target.layoutSpellAnswer = null;
    target.imgSpellTest = null;
    target.rightLayout = null;
    target.txtSpellFeedback = null;
    target.btnSpells = null;
    target.txtSpellParts = null;
    target.underlines = null;
  }
}
