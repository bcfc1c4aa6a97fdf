/*
 * Shows a full-window, untitled dialog with six portrait buttons, lets the user pick one, and
 * reports the choice through the public field selectedPortraitResId. The buttons arrive as an
 * ordered list from the view binding, and each is paired by list position with an entry of
 * User.PORTRAIT_RES, which is both drawn on it and stored as its tag. Callers pass the current
 * portrait in, show the dialog, and read the field after it closes: a click replaces the value,
 * while closing any other way leaves the initial value.
 */
package com.dalrovo.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.PortraitButton;

import java.util.List;

public class SelectPortraitDialog extends Dialog implements View.OnClickListener {

    @BindViews({R.id.btnL11, R.id.btnL12, R.id.btnL13,
                R.id.btnL21, R.id.btnL22, R.id.btnL23})
    List<PortraitButton> buttons;

    @BindView(R.id.root_view)
    LinearLayout rootView;

    @BindView(R.id.txtLine2)
    TextView txtLine2;

    /**
     * Holds the starting resource id until a button click overwrites it with that button's tag.
     */
    public int selectedPortraitResId;

    public SelectPortraitDialog(Context context, int initSelectedPortraitResId) {
        super(context);
        selectedPortraitResId = initSelectedPortraitResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_select_portrait);
        ButterKnife.bind(this, this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView.getLayoutParams().height = Axis.scale(850);
        rootView.getLayoutParams().width = Axis.scale(1100);
        UIFactory.setRelativeLayoutMargin(rootView, 0, 0, 0, 0, 920, 680);

        // Position i in the list picks the portrait, so User.PORTRAIT_RES needs at least six
        // entries; the button whose portrait matches the incoming id gets focus so the current
        // choice is marked.
        for(PortraitButton p: buttons) {
            int i = buttons.indexOf(p);
            UIFactory.setLinearLayoutMargin(p, 0, 0, 0, 0, 240, 240);
            p.setPortrait(User.PORTRAIT_RES[i]);
            p.setTag(User.PORTRAIT_RES[i]);
            p.setOnClickListener(this);

            if(User.PORTRAIT_RES[i] == selectedPortraitResId)
                p.requestFocus();
        }

        txtLine2.setTextSize(Axis.scaleTextSize(60));
    }

    @Override
    public void onClick(View v) {
        selectedPortraitResId = (int) v.getTag();
        dismiss();
    }

}
