/*
 * Assigns TestPicutueRecognation's view fields from required ids under a root view and nulls them
 * on unbind. pictures is built from picture0 and then picture1, so pictures.get(order) in show
 * maps orders 0 and 1 to those ids. A missing or wrongly typed view throws during construction.
 */
package com.dalrovo.english.vocabulary;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;
import com.dalrovo.english.widget.AnswerPicture;
import com.dalrovo.english.widget.WordWithSoundBox;

public class TestPicutueRecognation_ViewBinding implements Unbinder {
  private TestPicutueRecognation target;

  @UiThread
  public TestPicutueRecognation_ViewBinding(TestPicutueRecognation target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.picutueRecognationTest, "field 'rootView'", LinearLayout.class);
    target.wordWithSoundBox = Utils.findRequiredViewAsType(source, R.id.tprWordSoundBox, "field 'wordWithSoundBox'", WordWithSoundBox.class);
    target.col0 = Utils.findRequiredViewAsType(source, R.id.col0, "field 'col0'", LinearLayout.class);
    target.pictures = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.picture0, "field 'pictures'", AnswerPicture.class),
        Utils.findRequiredViewAsType(source, R.id.picture1, "field 'pictures'", AnswerPicture.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    TestPicutueRecognation target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.wordWithSoundBox = null;
    target.col0 = null;
    target.pictures = null;
  }
}
