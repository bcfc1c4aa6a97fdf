/*
 * Runs a two-step phone-and-password login on a numeric keyboard inside a transparent dialog.
 * setStep writes the current step code into the keyboard's tag and relabels it, and the confirm
 * and back listeners branch on that tag to move forward, move back, or close. Confirming the
 * password hands the credentials to the shared User instance and closes the dialog. Callers read
 * returnCode afterwards, and it stays LOGIN_CANCEL unless a login was started.
 */
package com.dalrovo.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.NumericalKeyboard;

public class UserLoginDialog extends Dialog{

    //登陆状态码
    public static final int LOGIN_LOGGING_IN = 0, LOGIN__RESET_PASSWORD = 1, LOGIN_CANCEL = 2;

    //文本输入步骤码
    static final Integer INPUT_PHONE = 0, INPUT_PW = 1;

    /**
     * Kept across steps so the password step can send it and going back can refill the input.
     */
    String phoneNumber;
    public int returnCode = LOGIN_CANCEL;
    public String message;

    @BindView(R.id.root_view)
    LinearLayout rootView;

    @BindView(R.id.txtTitle)
    TextView txtTitle;

    @BindView(R.id.keyboard)
    NumericalKeyboard numericalKeyboard;

    public UserLoginDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_login);
        ButterKnife.bind(this, this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        UIFactory.setLinearLayoutMargin(rootView, 0, 0, 0, 0, 1100, 850);
        UIFactory.setLinearLayoutMargin(txtTitle, 0, 24, 0, 24);

        txtTitle.setTextSize(Axis.scaleTextSize(60));

        // Sets the first step together with the keyboard tag that both listeners read.
        setStep(INPUT_PHONE);
        txtTitle.setText("登 录");

        numericalKeyboard.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入手机号
                if(numericalKeyboard.getTag() == INPUT_PHONE) {
                    phoneNumber = numericalKeyboard.getInput();

                    // Only a minimum length is checked: a 10-digit entry shows a toast and stays
                    // on this step, while 11 or more digits move on to the password.
                    if(phoneNumber.length() < 11)
                        Toast.makeText(getContext(), "手机号码不完整！", Toast.LENGTH_LONG).show();

                    else
                        setStep(INPUT_PW);
                }
                //输入密码
                else if(numericalKeyboard.getTag() == INPUT_PW) {
                    String password = numericalKeyboard.getInput();

                    // returnCode reports only that a login was started; the dialog reads nothing
                    // back from the login call before closing.
                    returnCode = LOGIN_LOGGING_IN;
                    User.getUserInstance(getContext()).login(phoneNumber, password, false);

                    dismiss();
                }
            }
        });

        numericalKeyboard.setGoBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(numericalKeyboard.getTag() == INPUT_PHONE) {
                    //返回无登陆
                    returnCode = LOGIN_CANCEL;
                    dismiss();
                }
                else if(numericalKeyboard.getTag() == INPUT_PW) {
                    setStep(INPUT_PHONE);
                    // setStep relabels the keyboard for the phone step, and the saved number is
                    // then written back so the user can edit it instead of retyping it.
                    numericalKeyboard.setText(phoneNumber);
                }
            }
        });
    }

    private void setStep(int step) {
        if(step == INPUT_PHONE) {
            numericalKeyboard.setTag(INPUT_PHONE);
            numericalKeyboard.initState("输入电话号码", "确 定");
        }
        else if(step == INPUT_PW) {
            numericalKeyboard.setTag(INPUT_PW);
            numericalKeyboard.initState("输入密码", "登 录");
        }
    }


}
