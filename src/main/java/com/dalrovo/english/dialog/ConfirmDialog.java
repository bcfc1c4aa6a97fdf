/*
 * A two-button confirmation dialog. The title, message and callback given to the constructor are
 * stored and applied in onCreate, and each button reports to the callback before dismissing.
 * Margins, padding and text sizes are scaled through UIFactory and Axis. Unlike the full-screen
 * dialogs in this package, it keeps the default window size and only clears the window background.
 */
package com.dalrovo.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

public class ConfirmDialog extends Dialog {

    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.feedbackLayout)
    LinearLayout feedbackLayout;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnOk)
    Button btnOk;
    private String title;
    private String message;
    /**
     * Required: both buttons call it without a null check, so passing null throws
     * NullPointerException on the first click.
     */
    private ConfirmDialogCallback callback;


    /**
     * One method is called per button press. Closing the dialog any other way, such as with the
     * back key, calls neither, because no cancel listener is attached.
     */
    public interface ConfirmDialogCallback {

        void onCancel();

        void onOk();
    }

    public ConfirmDialog(Context context, String title, String message, ConfirmDialogCallback callback) {
        super(context);
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ButterKnife.bind(this, this);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        UIFactory.setLinearLayoutMargin(feedbackLayout, 0, 0, 0, 0, 800, 350);
        // The padding values also go through Axis.scale, like the margins set just above.
        feedbackLayout.setPadding(Axis.scale(80), Axis.scale(40), Axis.scale(80), Axis.scale(40));
        txtTitle.setTextSize(Axis.scaleTextSize(80));
        txtMessage.setTextSize(Axis.scaleTextSize(50));

        UIFactory.setLinearLayoutMargin(btnCancel, 40, 16, 0, 0, 240, 147);
        UIFactory.setLinearLayoutMargin(btnOk, 0, 16, 40, 0, 240, 147);


        txtTitle.setText(title);
        txtMessage.setText(message);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                callback.onCancel();
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOk();
                dismiss();
            }
        });
    }

}
