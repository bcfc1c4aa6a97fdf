/*
 * Shows a full-screen dialog with a transparent window background announcing that a book was
 * finished. onCreate inflates the layout, binds the views, sizes them through UIFactory and Axis,
 * fills three text lines from the Book given to the constructor, and plays the goodjob sound once.
 * btnGoBack only dismisses the dialog, and no result or callback reaches the caller.
 */
package com.dalrovo.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

/**
 * 课程学习完成弹窗
 *
 */
public class BookFinishedDialog extends Dialog {

    @BindView(R.id.root_view)
    RelativeLayout rootView;
    @BindView(R.id.feedbackLayout)
    RelativeLayout feedbackLayout;
    @BindView(R.id.imgCartoon)
    ImageView imgCartoon;
    @BindView(R.id.txtLine1)
    TextView txtLine1;
    @BindView(R.id.txtLine2)
    TextView txtLine2;
    @BindView(R.id.txtLine3)
    TextView txtLine3;
    @BindView(R.id.statisticLayout)
    LinearLayout statisticLayout;
    @BindView(R.id.btnGoBack)
    Button btnGoBack;
    /**
     * Read only in onCreate, so it must be non-null, with a non-null vocabulary list, before the
     * dialog is first shown. A null title is rendered as the text null by string concatenation.
     */
    Book book;
    /**
     * The sentinel -1 keeps the background that the layout gives btnGoBack; onCreate applies any
     * other value as the button's background resource.
     */
    private int leaveButtonResId = -1;

    public BookFinishedDialog(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the window refuses new features once
        // content has been installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_book_finished);
        // Fills the @BindView fields through BookFinishedDialog_ViewBinding. It must follow
        // setContentView, or the required views are not found and binding throws.
        ButterKnife.bind(this, this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ColorDrawable(0) is fully transparent, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        UIFactory.setRelativeLayoutMargin(feedbackLayout, 0, 80, 0, 0, 1000, 800);
        UIFactory.setRelativeLayoutMargin(statisticLayout, 0, 32, 0, 16, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UIFactory.setRelativeLayoutMargin(btnGoBack, 40, 16, 0, 0, 288, 176);

        UIFactory.setRelativeLayoutMargin(imgCartoon, 0, 0, 0, 0, 614, 451);


        if (leaveButtonResId != -1) {
            btnGoBack.setBackgroundResource(leaveButtonResId);
        }
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txtLine1.setTextSize(Axis.scaleTextSize(100));
        txtLine2.setTextSize(Axis.scaleTextSize(45));
        txtLine3.setTextSize(Axis.scaleTextSize(60));

        txtLine1.setText("今日训练完成");
        txtLine2.setText("今天我读了绘本" + book.title);
        // Counts the entries in book.vocabulary, so a book with 12 words shows 新学了12个单词.
        txtLine3.setText("新学了" + book.vocabulary.size() + "个单词");


        // Playback starts as soon as the dialog is created, not when the button is pressed.
        AudioPlayer.getAudioPlayer().playAudioRes(getContext(), R.raw.goodjob);
    }
}
