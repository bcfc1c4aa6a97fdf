/*
 * Assigns TestEnglish2Chinese's package-private view fields by looking up required ids under a
 * given root view, and clears them on unbind. Each lookup throws if the id is absent or holds a
 * different view type, so the root must contain the whole test layout.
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

public class TestEnglish2Chinese_ViewBinding implements Unbinder {
  private TestEnglish2Chinese target;

  @UiThread
  public TestEnglish2Chinese_ViewBinding(TestEnglish2Chinese target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.layoutEnlish2ChineseTest, "field 'rootView'", LinearLayout.class);
    target.wordWithSoundBox = Utils.findRequiredViewAsType(source, R.id.layoutE2CTitle, "field 'wordWithSoundBox'", WordWithSoundBox.class);
    // The list runs from btnAnswer0Layout to btnAnswer3Layout, which is the order in which buttons
    // receive candidates.
    target.answers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.btnAnswer0Layout, "field 'answers'", AnswerButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnAnswer1Layout, "field 'answers'", AnswerButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnAnswer2Layout, "field 'answers'", AnswerButton.class),
        Utils.findRequiredViewAsType(source, R.id.btnAnswer3Layout, "field 'answers'", AnswerButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    TestEnglish2Chinese target = this.target;
    // target is cleared before the fields, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.wordWithSoundBox = null;
    target.answers = null;
  }
}
