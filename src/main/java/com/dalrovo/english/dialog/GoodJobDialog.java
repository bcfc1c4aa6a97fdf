/*
 * A full-screen end-of-training dialog that shows up to three golden stars and two lines of text,
 * plays the goodjob sound, and reports leaving through GoodJobDialogCallback. The caller sets
 * starNumber, message1 and message2 through the setters. These are read only in onCreate, so they
 * must be set before the dialog is first shown; setting them later does not update the views.
 * Pressing btnGoBack calls onLeave and then dismisses.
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
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

import java.util.List;

/**
 * 训练结束弹窗
 *
 */
public class GoodJobDialog extends Dialog {

    @BindView(R.id.root_view)
    RelativeLayout rootView;
    @BindView(R.id.feedbackLayout)
    RelativeLayout feedbackLayout;
    @BindView(R.id.txtDuration)
    TextView txtDuration;
    @BindView(R.id.txtScore)
    TextView txtScore;
    @BindView(R.id.statisticLayout)
    LinearLayout statisticLayout;
    @BindView(R.id.btnGoBack)
    Button btnGoBack;
    @BindViews({R.id.star0, R.id.star1, R.id.star2})
    List<ImageView> stars;
    @BindView(R.id.starsContainer)
    LinearLayout starsContainer;
    /**
     * The number of stars to show golden. The default of 0 leaves all three grey.
     */
    private int starNumber;
    /**
     * Shown in txtDuration; message2 goes to txtScore.
     */
    private String message1;
    private String message2;
    /**
     * btnGoBack calls this without a null check, so it must not be null when the button is
     * pressed.
     */
    private GoodJobDialogCallback callback;

    /**
     * The sentinel -1 keeps the layout's button background; any other value replaces it in
     * onCreate.
     */
    private int leaveButtonResId = -1;

    public void setStarNumber(int starNumber) {
        this.starNumber = starNumber;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    public interface GoodJobDialogCallback {
        void onLeave();
    }

    public GoodJobDialog(Context context, GoodJobDialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features cannot be added after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_good_job);
        ButterKnife.bind(this, this);
        // MATCH_PARENT together with the transparent background makes the dialog cover the whole
        // screen while only the layout's views are drawn.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        UIFactory.setRelativeLayoutMargin(feedbackLayout, 0, 170, 0, 0, 1000, 550);

        // stars holds star0, star1 and star2 in that order, so indexOf yields 0, 1 and 2 for the
        // comparison below.
        for (ImageView starView : stars) {
            UIFactory.setLinearLayoutMargin(starView, 16, 0, 16, 0, 200, 200);
            starView.setImageResource(R.drawable.star_grey_halo);
            // A star turns golden when its index is below starNumber. For example, 2 gives
            // golden, golden, grey; zero or less gives all grey; three or more gives all golden.
            int index = stars.indexOf(starView);
            if (index < starNumber) {
                starView.setImageResource(R.drawable.star_golden_halo);
            } else {
                starView.setImageResource(R.drawable.star_grey_halo);
            }
        }
        UIFactory.setRelativeLayoutMargin(starsContainer, 0, 80, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        UIFactory.setRelativeLayoutMargin(statisticLayout, 0, 0, 0, 90, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UIFactory.setLinearLayoutMargin(txtDuration, 0, 0, 32, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UIFactory.setLinearLayoutMargin(txtScore, 32, 0, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UIFactory.setLinearLayoutMargin(btnGoBack, 40, 16, 0, 0, 288, 176);


        if (leaveButtonResId != -1) {
            btnGoBack.setBackgroundResource(leaveButtonResId);
        }
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onLeave runs before dismiss, so the caller's handler executes while the dialog
                // is still showing.
                callback.onLeave();
                dismiss();
            }
        });
        txtDuration.setTextSize(Axis.scaleTextSize(70));
        txtScore.setTextSize(Axis.scaleTextSize(70));

        txtDuration.setText(message1);
        txtScore.setText(message2);


        // The sound starts when the dialog is created, whatever the star count.
        AudioPlayer.getAudioPlayer().playAudioRes(getContext(), R.raw.goodjob);
    }
}
