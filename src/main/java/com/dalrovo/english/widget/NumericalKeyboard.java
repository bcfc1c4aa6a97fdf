/*
 * Works as an on-screen digit pad for remote or D-pad input, with an input line, an action key, a
 * back key and an erase key. Every key button reports focus changes here, and focusedButton keeps
 * the last one. dispatchKeyEvent turns a centre or Enter key-down into processButtonDownEvent on
 * that button. processButtonDownEvent acts on the button's String tag: digits append, "erase"
 * drops the last character, and "ok" and "back" call the listeners given to setConfirmListener and
 * setGoBackListener. initState, setText and getInput let the caller reset, fill and read the typed
 * text.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

import java.util.List;

public class NumericalKeyboard extends FrameLayout implements View.OnFocusChangeListener{
    /**
     * Must be set through setConfirmListener before a button tagged "ok" is pressed, because
     * processButtonDownEvent calls it directly. backListener has the same rule for the "back" tag.
     */
    OnClickListener actionListener;
    OnClickListener backListener;
    /**
     * Holds the button whose focus last changed, whether it gained or lost focus. It stays null
     * until a key button's focus first changes.
     */
    Button focusedButton;

    @BindView(R.id.txtInput)
    TextView txtInput;

    @BindView(R.id.viewUnderline)
    View viewUnderline;

    @BindView(R.id.tableKeyboard)
    TableLayout tableKeyboard;

    @BindView(R.id.btnAction)
    Button btnAction;

    @BindView(R.id.btnBack)
    Button btnBack;

    /**
     * Lists all twelve square keys, btnBack among them. Each gets the square size, text style and
     * focus listener in initView. btnAction is not in this list and is set up on its own below.
     */
    @BindViews({R.id.btnErase, R.id.btnBack, R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
    R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine})
    List<Button> squareButtons;

    public NumericalKeyboard(Context context) {
        super(context);
        initView(context);
    }

    public NumericalKeyboard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NumericalKeyboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        // Binding has to follow the inflate call, because every field refers to a view from
        // numeric_keyboard.
        LayoutInflater.from(context).inflate(R.layout.numeric_keyboard, this, true);
        ButterKnife.bind(this, this);

        UIFactory.setLinearLayoutMargin(txtInput, 4, 0, 0, 8, 812, 80);
        UIFactory.setLinearLayoutMargin(viewUnderline, 4, 0, 0, 32, 812, 2);
        UIFactory.setLinearLayoutMargin(tableKeyboard, 0, 0, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for(Button btn : squareButtons){
            btn.setTextSize(Axis.scaleTextSize(55));
            btn.setTextColor(Color.WHITE);
            // The cast requires each square key to sit directly inside a TableRow in the layout,
            // or it throws ClassCastException. The params are changed in place and used at the
            // next layout pass.
            TableRow.LayoutParams params = (TableRow.LayoutParams)btn.getLayoutParams();
            params.width = Axis.scale(150);
            params.height = Axis.scale(150);
            params.setMargins(Axis.scale(4), Axis.scale(4), Axis.scale(4), Axis.scale(4));
            btn.setOnFocusChangeListener(this);
        }

        btnAction.setTextSize(Axis.scaleTextSize(45));
        btnAction.setTextColor(Color.WHITE);
        btnAction.setOnFocusChangeListener(this);
        // Here the cast requires btnAction's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btnAction.getLayoutParams();
        params.width = Axis.scale(200);
        params.height = Axis.scale(474);
        params.setMargins(Axis.scale(4), 0, 0, 0);

        txtInput.setTextColor(Color.WHITE);
        txtInput.setTextSize(Axis.scaleTextSize(60));
    }

    public void processButtonDownEvent(View view) {
        // Every view passed in must carry a String tag. A null tag makes the switch throw, and an
        // unknown tag does nothing.
        String tagStr = (String) view.getTag();
        switch (tagStr) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                    // Appends the digit to the current text. For example, "12" followed by key "3"
                    // becomes "123". No length limit is applied here.
                    txtInput.setText(txtInput.getText() + tagStr);
                break;
            case "ok":
                actionListener.onClick(view);
                break;
            case "erase":
                String strShow = txtInput.getText().toString();
                // Text that is empty or only whitespace is left unchanged. Otherwise one character
                // is dropped from the end, so "123" becomes "12".
                if (strShow == null || strShow.trim().isEmpty()) {
                    return;
                }
                txtInput.setText(strShow.substring(0, strShow.length() - 1));
                break;
            case "back":
                backListener.onClick(view);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a key-down of DPAD_CENTER or Enter is handled, and only while a button is recorded.
        // It returns true then, so the key counts as consumed. Every other event returns false
        // without calling super, so the child views do not receive it.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (focusedButton != null) {
                            processButtonDownEvent(focusedButton);
                            return true;
                        }
                        else{
                            return false;
                        }
                }
                break;
        }
        return false;
    }

    public void setEnableAction(boolean state){
        btnAction.setEnabled(state);
    }

    public void setConfirmListener(OnClickListener listener) {
        actionListener = listener;
    }

    public void setGoBackListener(OnClickListener listener){
        backListener = listener;
    }

    public void setText(String input){
        txtInput.setText(input);
    }

    public String getInput() {
        return txtInput.getText().toString();
    }

    /**
     * Clears the typed text, sets the hint shown while the field is empty, and puts the given
     * label on the action button.
     */
    public void initState(String hint, String confimText){
        txtInput.setText("");
        txtInput.setHint(hint);

        btnAction.setText(confimText);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because initView registers this listener on Button views only.
        focusedButton = (Button)v;
    }
}
