/*
 * Fills a NumericalKeyboard's view fields by looking up each child id in a source view, and clears
 * them again in unbind. The one-argument constructor searches the keyboard itself, which matches
 * the keyboard binding to its own inflated layout. unbind may run only once per binding object.
 */
package com.dalrovo.english.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class NumericalKeyboard_ViewBinding implements Unbinder {
  private NumericalKeyboard target;

  @UiThread
  public NumericalKeyboard_ViewBinding(NumericalKeyboard target) {
    // Passes the target as the source too, so the ids are searched within the keyboard's own
    // children.
    this(target, target);
  }

  @UiThread
  public NumericalKeyboard_ViewBinding(NumericalKeyboard target, View source) {
    this.target = target;

    target.txtInput = Utils.findRequiredViewAsType(source, R.id.txtInput, "field 'txtInput'", TextView.class);
    // Uses the untyped lookup because viewUnderline is declared as a plain View. The call still
    // throws if the id is missing.
    target.viewUnderline = Utils.findRequiredView(source, R.id.viewUnderline, "field 'viewUnderline'");
    target.tableKeyboard = Utils.findRequiredViewAsType(source, R.id.tableKeyboard, "field 'tableKeyboard'", TableLayout.class);
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'btnAction'", Button.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", Button.class);
    // Builds the list in the same order as the @BindViews ids. btnBack is looked up a second time
    // here, so the field and the list entry refer to the same view. Any missing id throws and
    // names squareButtons in the message.
    target.squareButtons = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.btnErase, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnZero, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnOne, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnTwo, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnThree, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnFour, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnFive, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSix, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnSeven, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnEight, "field 'squareButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.btnNine, "field 'squareButtons'", Button.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    NumericalKeyboard target = this.target;
    // A second call to unbind throws, because target is set to null on the next line during the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtInput = null;
    target.viewUnderline = null;
    target.tableKeyboard = null;
    target.btnAction = null;
    target.btnBack = null;
    // Clears the list reference only; the buttons themselves are untouched.
    target.squareButtons = null;
  }
}
