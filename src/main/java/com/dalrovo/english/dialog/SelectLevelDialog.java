/*
 * A full-screen dialog for picking one of three levels for a product. onCreate fills the three
 * buttons from the first three entries of choiceData, with each entry's description as the label
 * and its identity as the tag, and the dialog itself handles their clicks. A click opens an
 * AlertDialog asking for confirmation. Confirming copies the button's tag and label into
 * selectedLevel and selectedLevelDescript and dismisses; cancelling leaves both unchanged and the
 * dialog open. The caller reads the choice through the two getters after dismissal.
 */
package com.dalrovo.english.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.bean.ProductOrder;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

import java.util.List;

public class SelectLevelDialog extends Dialog implements View.OnClickListener {
    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.txtLine1)
    TextView txtLine1;
    @BindView(R.id.txtLine2)
    TextView txtLine2;
    @BindViews({R.id.btnL1, R.id.btnL2, R.id.btnL3})
    List<Button> buttons;
    /**
     * Shown in txtLine1 after 您已成功报名. A null name becomes the text null.
     */
    String productName;
    String selectedLevel;
    String selectedLevelDescript;
    /**
     * Must hold at least three entries, because the button at index i reads entry i; a shorter
     * list throws IndexOutOfBoundsException in onCreate. Entries beyond the third are ignored.
     */
    List<ProductOrder.JsonProductLevelChoiceData> choiceData;

    public SelectLevelDialog(Context context, String productName, List<ProductOrder.JsonProductLevelChoiceData> choiceData) {
        super(context);
        this.productName = productName;
        this.choiceData = choiceData;
        // Both stay null unless a choice is confirmed, so null tells the caller that the dialog
        // closed without a selection.
        selectedLevel = null;
        selectedLevelDescript = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_level);
        ButterKnife.bind(this, this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Width and height are set directly on the existing layout params before UIFactory is
        // given its own values for the same view.
        rootView.getLayoutParams().height = Axis.scale(850);
        rootView.getLayoutParams().width = Axis.scale(1100);
        UIFactory.setRelativeLayoutMargin(rootView, 0, 0, 0, 0, 1100, 600);
        for (Button button : buttons) {
            // buttons holds btnL1, btnL2 and btnL3 in that order, so i runs 0, 1, 2.
            int i = buttons.indexOf(button);
            UIFactory.setLinearLayoutMargin(button, 0, 0, 0, 0, 320, 320);
            button.setTextSize(Axis.scaleTextSize(60));
            button.setText(choiceData.get(i).description);
            // The tag carries the identity to onClick, which reads it back as a String. An
            // identity of another type would fail that cast.
            button.setTag(choiceData.get(i).identity);
            button.setOnClickListener(this);
        }

        txtLine1.setTextSize(Axis.scaleTextSize(40));
        txtLine2.setTextSize(Axis.scaleTextSize(60));
        txtLine1.setText("您已成功报名" + productName);
    }

    @Override
    public void onClick(View v) {
        // Only the three level buttons are registered with this listener, so the cast holds.
        final Button btn = (Button) v;
        AlertDialog alertDlg = new AlertDialog.Builder(getContext()).create();
        alertDlg.setTitle("绘本选择");
        alertDlg.setMessage("确认选择" + btn.getText() + "？");
        alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only for the positive button. The tag and label are read from the button
                // captured when the confirmation was opened.
                selectedLevel = (String) btn.getTag();
                selectedLevelDescript = (String) btn.getText();
                dismiss();
            }
        });
        alertDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDlg.show();
    }

    /**
     * Null until a confirmation has happened.
     */
    public String getSelectedLevel() {
        return selectedLevel;
    }

    public String getSelectedLevelDescript() {
        return selectedLevelDescript;
    }
}
