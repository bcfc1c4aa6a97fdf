/*
 * Binds the translate button of PictureBookActivity from its view tree and clears it again on
 * unbind.
 */
package com.dalrovo.english.bookreader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class PictureBookActivity_ViewBinding implements Unbinder {
    private PictureBookActivity target;

    @UiThread
    public PictureBookActivity_ViewBinding(PictureBookActivity target) {
        // With no view given, the activity's decor view is the search root for the button.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PictureBookActivity_ViewBinding(PictureBookActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the view is missing or is not a Button.
        target.btnTranslate = Utils.findRequiredViewAsType(source, R.id.btnTranslate, "field 'btnTranslate'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PictureBookActivity target = this.target;
        // A second unbind throws, because the target is dropped on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnTranslate = null;
    }
}
