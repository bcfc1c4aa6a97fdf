/*
 * Fills SelectLevelDialog's view fields from its window and clears them on unbind. A second unbind
 * throws IllegalStateException because target is already null.
 */
package com.dalrovo.english.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class SelectLevelDialog_ViewBinding implements Unbinder {
    private SelectLevelDialog target;

    @UiThread
    public SelectLevelDialog_ViewBinding(SelectLevelDialog target) {
        // The decor view contains these ids only after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectLevelDialog_ViewBinding(SelectLevelDialog target, View source) {
        this.target = target;

        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
        target.txtLine1 = Utils.findRequiredViewAsType(source, R.id.txtLine1, "field 'txtLine1'", TextView.class);
        target.txtLine2 = Utils.findRequiredViewAsType(source, R.id.txtLine2, "field 'txtLine2'", TextView.class);
        // The order btnL1, btnL2, btnL3 decides which choiceData entry each button shows.
        target.buttons = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.btnL1, "field 'buttons'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.btnL2, "field 'buttons'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.btnL3, "field 'buttons'", Button.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectLevelDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.txtLine1 = null;
        target.txtLine2 = null;
        // Nulling the list releases the references to all three buttons at once.
        target.buttons = null;
    }
}
