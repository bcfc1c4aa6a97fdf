/*
 * Collects a discount code with a NumericalKeyboard and hands it back through getDiscountCode once
 * the dialog is closed. onCreate sets wasCanceld to true, and only a confirm with at least six
 * characters clears it and dismisses. A shorter entry shows a toast and keeps the dialog open. A
 * caller reads the result after dismissal; until then it is null.
 */
package com.dalrovo.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.NumericalKeyboard;

public class DiscountDialog extends Dialog {
    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.keyboard)
    NumericalKeyboard keyboard;
    /**
     * The last input taken by the confirm button; it counts only when wasCanceld is false.
     */
    String code;
    boolean wasCanceld;

    public DiscountDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_discount_code);
        ButterKnife.bind(this, this);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Reset on each onCreate, so any close other than a valid confirm reports no code. That
        // includes the back key and the go-back button.
        wasCanceld = true;

        UIFactory.setLinearLayoutMargin(rootView, 0, 0, 0, 0, 1100, 850);
        UIFactory.setLinearLayoutMargin(txtTitle, 0, 24, 0, 24);
        txtTitle.setTextSize(Axis.scaleTextSize(60));
        txtTitle.setText("优惠券");

        keyboard.initState("输入6位优惠码", "确 定");
        keyboard.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = keyboard.getInput();
                // Six or more characters are accepted. For example, 12345 shows the toast, while
                // 123456 closes the dialog and is returned.
                if (code.length() < 6) {
                    Toast.makeText(getContext(), "优惠码不完整！", Toast.LENGTH_LONG).show();
                } else {
                    wasCanceld = false;
                    dismiss();
                }
            }
        });

        keyboard.setGoBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = null;
                dismiss();
            }
        });
    }


    /**
     * Returns null while wasCanceld is true. It also returns null before onCreate has run, because
     * code is still null then.
     */
    public String getDiscountCode() {
        return wasCanceld ? null : code;
    }
}
