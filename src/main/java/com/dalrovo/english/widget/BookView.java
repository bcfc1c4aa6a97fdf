/*
 * Shows one book in a grid as a cover, up to three rating stars, a title and a level badge, and
 * animates the cell when its selection changes. init inflates R.layout.grid_book into this view,
 * binds the child fields, sizes them and hides the badge and title. A caller then fills the cell
 * with setPromptsInfo, setTrialBookPreview or setUserBookPreview. The two preview setters store
 * the preview in bookPreview, which refreshScore reads to colour the stars from the current user's
 * star count. onSelected later enlarges the cover and slides the title in, or reverses both.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalrovo.english.AppData;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

import java.util.List;

public class BookView extends RelativeLayout{
    /**
     * Stays null until a preview setter runs. While it is null, refreshScore does nothing and
     * getBookPreview returns null.
     */
    Book.BookPreview bookPreview = null;

    @BindView(R.id.layoutCover)
    RelativeLayout layoutCover;

    @BindView(R.id.imgCover)
    ImageView imgCover;

    @BindView(R.id.starLine)
    LinearLayout starLine;

    @BindView(R.id.txtTitle)
    TextView txtTitle;

    @BindView(R.id.imgBadge)
    ImageView imgBadge;

    /**
     * refreshScore compares each list index with the star count, so the order star0, star1, star2
     * decides which stars turn golden first.
     */
    @BindViews({R.id.star0, R.id.star1, R.id.star2})
    List<ImageView> imgStars;


    public BookView(Context context) {
        super(context);
        init(context);
    }

    public BookView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
    }

    private void init(Context context){
        // Uses AbsListView.LayoutParams, the params type an AbsListView such as a grid expects for
        // its child views.
        this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.grid_book, this, true);
        // Binding has to follow the inflate call, because the bound views exist only once the
        // layout has been added to this view. Every field access below depends on this order.
        ButterKnife.bind(this, this);

        UIFactory.setRelativeLayoutMargin(layoutCover, 20, 30, 20, 0, 360, 412);
        UIFactory.setRelativeLayoutMargin(txtTitle, 0, 0, 0, 0, LayoutParams.MATCH_PARENT, 64);
        UIFactory.setRelativeLayoutMargin(starLine, 0, 0, 0, 0, LayoutParams.MATCH_PARENT, 40);
        UIFactory.setRelativeLayoutMargin(imgBadge, 0, 0, 0, 0, 150, 150);

        imgBadge.setVisibility(INVISIBLE);

        txtTitle.setPadding(Axis.scale(16), 0, Axis.scale(16), 0);
        // This text is never seen as it stands: the title is hidden on the next lines and stays
        // hidden until onSelected(true) shows it, normally after a setter has replaced the text.
        txtTitle.setText("David Goes to...");
        txtTitle.setTextSize(Axis.scaleTextSize(40));
        txtTitle.setVisibility(INVISIBLE);
    }

    /**
     * Hides all three stars and shows a fixed image resource. bookPreview is left as it was, so a
     * later refreshScore shows the stars again if a preview was stored earlier.
     */
    public void setPromptsInfo(int imgResId, String txt){
        for(ImageView img : imgStars){
            img.setVisibility(INVISIBLE);
        }
        txtTitle.setText(txt);
        imgCover.setImageResource(imgResId);
    }

    /**
     * The cover image is chosen by level. Levels 1 to 4 each load their own AppData entry. Any
     * other level starts no load, so the previous cover stays. The badge is always hidden for
     * trial books.
     */
    public void setTrialBookPreview(Book.BookPreview bookPreview, String title){
        this.bookPreview = bookPreview;
        refreshScore();
        txtTitle.setText(title);
        imgBadge.setVisibility(INVISIBLE);

        if(bookPreview.level == 1){
            Glide.with(this).load(AppData.getData(getContext(), "TRIAL_L1_BUTTON")).into(imgCover);
        }else if(bookPreview.level == 2){
            Glide.with(this).load(AppData.getData(getContext(), "TRIAL_L2_BUTTON")).into(imgCover);
        }else if(bookPreview.level == 3){
            Glide.with(this).load(AppData.getData(getContext(), "TRIAL_L3_BUTTON")).into(imgCover);
        }else if(bookPreview.level == 4){
            Glide.with(this).load(AppData.getData(getContext(), "TRIAL_L4_BUTTON")).into(imgCover);
        }
    }

    /**
     * The cover is loaded from the preview's own URI. Levels 1 to 3 get a badge image. For any
     * other level the badge keeps its earlier image but is still made visible.
     */
    public void setUserBookPreview(Book.BookPreview bookPreview){
        this.bookPreview = bookPreview;
        refreshScore();
        txtTitle.setText(bookPreview.title);
        Glide.with(getContext()).load(bookPreview.getCoverUri(getContext())).into(imgCover);
        if(bookPreview.level == 1){
            imgBadge.setImageResource(R.drawable.l1);
        }else if(bookPreview.level == 2){
            imgBadge.setImageResource(R.drawable.l2);
        }else if(bookPreview.level == 3){
            imgBadge.setImageResource(R.drawable.l3);
        }
        imgBadge.setVisibility(VISIBLE);
    }

    /**
     * Each star is made visible and turns golden when its index is below the star count. For
     * example, a count of 2 makes star0 and star1 golden and star2 grey. A count of 0 makes all
     * three grey, and 3 or more makes all golden. The count is fetched again for every star.
     */
    public void refreshScore(){
        if(bookPreview != null){
            for(int i = 0;i < imgStars.size();i++){
                imgStars.get(i).setVisibility(VISIBLE);
                if(i < User.getUserInstance(getContext()).getStarCount(bookPreview.bookId, bookPreview.title)){
                    imgStars.get(i).setImageResource(R.drawable.star_golden);
                }else{
                    imgStars.get(i).setImageResource(R.drawable.star_grey);
                }
            }
        }
    }

    public Book.BookPreview getBookPreview(){
        return bookPreview;
    }

    public void onSelected(boolean isSelected){
        // Stops and detaches any running animation on the cover and the title first. A quick
        // change of selection then starts from the base state instead of stacking on the previous
        // animation.
        if(layoutCover.getAnimation() != null){
            layoutCover.getAnimation().cancel();
            layoutCover.clearAnimation();
        }
        if(txtTitle.getAnimation() != null){
            txtTitle.getAnimation().cancel();
            txtTitle.clearAnimation();
        }

        if(isSelected){
            // Scales the cover from 1.0 to 1.08 around a pivot at half its width and 80% of its
            // height, so it grows mostly upward. setFillAfter keeps the enlarged size once the 300
            // ms have passed.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.08f, 1.0f, 1.08f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.8f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            layoutCover.startAnimation(scaleAnimation);

            // The title is made visible after the cancel above. A cancelled slide-out can end by
            // running its listener and hiding the title, so the order matters here. The translate
            // then moves the title from one own height below its place up to its place.
            txtTitle.setVisibility(VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,1,
                    Animation.RELATIVE_TO_SELF,0.0f);
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            txtTitle.startAnimation(translateAnimation);
        }else{
            // Deselection reverses the scale from 1.08 to 1.0 and takes only 100 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.08f, 1.0f, 1.08f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.8f);
            scaleAnimation.setDuration(100);
            scaleAnimation.setFillAfter(true);
            layoutCover.startAnimation(scaleAnimation);

            // Slides the title down by its own height. It stays visible while it slides, and the
            // listener hides it only when the slide finishes.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_SELF,1);
            translateAnimation.setDuration(100);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txtTitle.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            txtTitle.startAnimation(translateAnimation);
        }
    }
}
