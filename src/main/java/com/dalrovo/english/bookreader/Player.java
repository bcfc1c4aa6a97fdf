/*
 * Runs one reading session of a book. loadBook sets the book, loads its audio file and plays page
 * 0. Each page goes through playPage, which swaps the picture with a fade and a pan or zoom
 * animation, starts the page's audio from its first subtitle piece, animates the subtitles and
 * records the page index. The audio player reports back through onAudioPlayCompletion: in
 * auto-play mode it turns the page after 500 ms while the play button's tag is true, and in manual
 * mode it shows the navigation bar. Moving past the last page logs the session with the collected
 * page and word histories, then shows a result dialog whose onLeave closes the activity. After
 * unloadBook, every navigation and play call returns early until loadBook runs again.
 */
package com.dalrovo.english.bookreader;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.BookConstants;
import com.dalrovo.english.bean.Page;
import com.dalrovo.english.dialog.GoodJobDialog;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.WordCard;
import com.dalrovo.english.www.UmengAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as listener for three sources: the audio player's completion and error events, the result
 * dialog's leave action, and subtitle word taps and focus changes.
 */
public class Player implements BookAudioPlayer.AudioPlayerListener, GoodJobDialog.GoodJobDialogCallback, SubtitleView.OnWordClickCallback {
    private static final String TAG = Player.class.getSimpleName();

    @BindView(R.id.book)
    RelativeLayout bookContainer;
    @BindView(R.id.picScrollView)
    ScrollView picScrollView;
    @BindView(R.id.controlPanel)
    LinearLayout controlPanel;
    @BindView(R.id.navigationBar)
    LinearLayout navigationBar;
    @BindView(R.id.btnPrior)
    Button btnPrior;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.btnReplay)
    Button btnReplay;
    @BindView(R.id.btnTranslate)
    Button btnTranslate;
    @BindView(R.id.autoPlayBar)
    LinearLayout autoPlayBar;
    @BindView(R.id.btnPlay)
    Button btnPlay;
    @BindView(R.id.progressbar)
    RoundCornerProgressBar progressBar;
    @BindView(R.id.subtitleview)
    SubtitleView subtitleView;
    @BindView(R.id.wordCard)
    WordCard wordCard;
    @BindView(R.id.page)
    ImageView imgPicture;
    @BindView(R.id.imgLayout)
    RelativeLayout imgLayout;
    @BindView(R.id.debugInfo)
    TextView debugInfo;

    /**
     * Fixed at construction. It decides which bar is shown and whether audio completion turns the
     * page or only reveals the navigation bar.
     */
    private boolean doAutoPlay;
    /**
     * playPage appends to this on every call with no duplicate check, so replaying or going back
     * and forth gives entries such as 0, 1, 1, 0, 1.
     */
    private List<Integer> pagesReadHistory;
    /**
     * Holds the tapped text as received, not lowercased, and only for words found in the book's
     * new-word map; repeats are kept.
     */
    private List<String> wordCheckHistory;
    private Activity activity;
    /**
     * Construction time, passed as the session start to the event logger when the book is
     * finished.
     */
    Date fromDate;

    private Book book;
    /**
     * Zero-based. The progress bar shows 100 * (pageIndex + 1) out of 100 * page count.
     */
    private int pageIndex;

    public boolean wasFinsihed() {
        return wasFinsihed;
    }

    /**
     * playPage sets this once the last index is played. In this class only the constructor sets it
     * false, so loadBook does not clear it.
     */
    private boolean wasFinsihed;

    private BookAudioPlayer audioPlayer;

    private Handler handler;

    private boolean unloaded;

    /**
     * ButterKnife.bind must run first because every later line uses the bound view fields. The
     * activity's content view must contain all of those ids.
     */
    public Player(Activity activity, boolean doAutoPlay) {
        ButterKnife.bind(this, activity);

        this.activity = activity;
        this.doAutoPlay = doAutoPlay;
        pagesReadHistory = new ArrayList<>();
        wordCheckHistory = new ArrayList<>();
        fromDate = new Date();
        wasFinsihed = false;

        UIFactory.setRelativeLayoutMargin(controlPanel, 0, 0, 0, 24);
        UIFactory.setLinearLayoutMargin(progressBar, 0, 0, 0, 16, 800, 15);
        UIFactory.setLinearLayoutMargin(btnPrior, 0, 0, 24, 0, 120, 120);
        UIFactory.setLinearLayoutMargin(btnNext, 24, 0, 24, 0, 120, 120);
        UIFactory.setLinearLayoutMargin(btnReplay, 48, 0, 24, 0, 120, 120);
        UIFactory.setLinearLayoutMargin(btnTranslate, 24, 0, 0, 0, 120, 120);
        UIFactory.setLinearLayoutMargin(btnPlay, 0, 0, 0, 0, 120, 120);

        debugInfo.setVisibility(View.GONE);

        // The player comes from BookAudioPlayer.getAudioPlayer() rather than being constructed
        // here. loadBook passes this object to it as the listener.
        audioPlayer = BookAudioPlayer.getAudioPlayer();

        // A Handler built without a Looper uses the constructing thread's looper, so delayed page
        // turns run on that thread.
        handler = new Handler();

        unloaded = false;

        subtitleView.setOnWordClickCallback(this);

        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word card is faded on every control tap so it never stays over a new or
                // replayed page.
                wordCard.fadeOut();
                // Replay passes isForward false, so the audio player uses playBackward.
                playPage(pageIndex, false);
            }
        });

        btnPrior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordCard.fadeOut();
                goToPriorPage();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordCard.fadeOut();
                goToNextPage();
            }
        });

        btnNext.requestFocus();

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordCard.fadeOut();

                // The button tag holds the play state as a Boolean; the auto-play timer in
                // onAudioPlayCompletion reads the same tag.
                boolean isPlaying = (boolean) btnPlay.getTag();
                if (isPlaying) {
                    btnPlay.setTag(false);
                    // pausePage reloads the subtitle page and then pauses the audio.
                    pausePage();
                    btnPlay.setBackgroundResource(R.drawable.play_button_selector);
                }
                else {
                    btnPlay.setTag(true);
                    playPage(pageIndex, false);
                    btnPlay.setBackgroundResource(R.drawable.pause_button_selector);
                }
            }
        });

        imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordCard.fadeOut();
            }
        });

        // In auto mode playback starts in loadBook, so the button starts in its pause look with
        // tag true. The navigation bar is removed and the play button takes focus.
        if (doAutoPlay) {
            navigationBar.setVisibility(View.GONE);
            btnPlay.setBackgroundResource(R.drawable.pause_button_selector);
            btnPlay.setTag(true);
            btnPlay.requestFocus();
        }
        else {
            autoPlayBar.setVisibility(View.GONE);
        }

        // showAnimation fades the navigation bar in over 300 ms when a page's audio ends in manual
        // mode.
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(300);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(200);
    }

    /**
     * Requires a book with at least one page whose subtitle has at least one piece. Example: 8
     * pages give a maximum of 800; progress starts at 0 and becomes 200 after the first forward
     * step. loadFile is called before playPage so that the audio source exists when playback
     * starts.
     */
    public void loadBook(Book book) {
        this.book = book;
        unloaded = false;
        float max = 100 * book.pages.size();
        progressBar.setMax(max);
        progressBar.setProgress(0);
        subtitleView.setBook(book);

        pageIndex = 0;
        audioPlayer.loadFile(BookConstants.getAudioFile(activity, book.bookId), this);
        playPage(pageIndex, true);
    }

    /**
     * The flag makes every later navigation or play call return early until loadBook clears it.
     * Removing handler messages drops a pending delayed goToNextPage from onAudioPlayCompletion.
     */
    public void unloadBook() {
        unloaded = true;
        audioPlayer.resetBookPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * At index 0 nothing happens. Otherwise it steps back, replays with playBackward and sets
     * progress; for example, going from index 3 to 2 sets progress to 300.
     */
    private void goToPriorPage() {
        if (unloaded) return;

        if (pageIndex > 0) {
            pageIndex--;
            playPage(pageIndex, false);
            float progress = 100 * (pageIndex+1);
            progressBar.setProgress(progress);
        }
    }

    /**
     * On the last page pageIndex is not advanced. Each further call logs the session again and
     * opens a new dialog. The auto-play log omits the checked words, while the manual log includes
     * them.
     */
    private void goToNextPage() {
        if (unloaded) return;

        if (pageIndex >= book.pages.size() - 1) {
            User user = User.getUserInstance(activity);
            Date endDate = new Date();
            Integer[] pages = getReadedPages();
            String[] words = getWordsChecked();
            if (doAutoPlay) {
                User.getUserInstance(activity).getEventLogger().logAutoReading(book, fromDate, endDate, pages, true);
            }
            else {
                User.getUserInstance(activity).getEventLogger().logManualReading(book, fromDate, endDate, pages, words, true);
            }
            GoodJobDialog resultDialog = new GoodJobDialog(activity, this);
            resultDialog.setMessage1("完成阅读");
            // The dialog gets this object as its callback, so leaving the dialog calls onLeave,
            // which finishes the activity.
            resultDialog.setStarNumber(user.getStarCount(book.bookId, book.title));
            UmengAdapter.logEventForBook(activity, "event_readbook_finished", book);
            resultDialog.show();
        }
        else {
            // Forward navigation plays with playForward and sets progress to 100 per page read,
            // counting the current one.
            pageIndex++;
            playPage(pageIndex, true);
            float progress = 100 * (pageIndex+1);
            progressBar.setProgress(progress);
        }
    }

    private void pausePage() {
        subtitleView.loadPage(pageIndex);
        audioPlayer.pause();
    }

    /**
     * The audio start is the first subtitle piece's offset, cast to int. Forward playback is used
     * by loadBook and next; backward playback is used by replay, prior and the play button.
     */
    private void playPage(int index, boolean isForward) {
        if (unloaded) return;

        Page page = book.getPage(index);
        loadPageFile(page);
        int offset = (int) page.subtitle.pieces.get(0).offset;
        if (isForward) {
            audioPlayer.playForward(offset, page.duration);
        }
        else {
            audioPlayer.playBackward(offset, page.duration);
        }

        // The subtitles fade in over 300 ms after a 400 ms delay. fillAfter keeps them fully
        // visible once the fade ends.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(300);
        alphaAnim.setStartOffset(400);
        alphaAnim.setFillAfter(true);

        subtitleView.startAnimation(alphaAnim);
        subtitleView.loadPage(index);
        subtitleView.playSubtitle();

        // INVISIBLE keeps the bar's layout space. The bar returns when the audio completes or
        // reports an error.
        if (!doAutoPlay) {
            navigationBar.setVisibility(View.INVISIBLE);
        }

        pagesReadHistory.add(index);

        // Reaching the last index marks the book finished, whether by next, prior or replay.
        if (index == book.pages.size()-1) {
            wasFinsihed = true;
        }
    }

    /**
     * The image path of the last loaded page is stored as a tag on imgPicture. When the next page
     * uses the same picture, the method returns early and the running pan or zoom continues.
     */
    private void loadPageFile(final Page page) {
        String pagePath = (String) imgPicture.getTag(R.string.ImagePath);
        if (pagePath != null && pagePath.equals(page.pagePath)) return;

        final File pageFile = BookConstants.getPagesFile(activity, book.bookId, page.pagePath);
        Log.d(TAG, page.pagePath);

        int height, width;
        float delX, toY;
        delX = toY = 0.0f;
        // For horizontal pans the image fills the container's height and its width follows the
        // aspect ratio. Example: a 720 px high container and a 2000x1000 picture give a width of
        // 1440. With a 1280 px container, delX = -(1440 - 1280) / 1440 ≈ -0.111 of the image's own
        // width. This relies on bookContainer being laid out already, since getWidth and getHeight
        // return 0 before layout.
        if (page.animationType == Page.AnimationType.TRANSLATE_LEFT ||
                page.animationType == Page.AnimationType.TRANSLATE_RIGHT) {
            height = bookContainer.getHeight();
            width = (int)(page.picWidth*1.0 / page.picHeight * height);
            delX = - (width - bookContainer.getWidth()) * 1.0f / width;
            imgLayout.getLayoutParams().width = width;
            imgLayout.getLayoutParams().height = height;
            UIFactory.setRelativeLayoutMargin(imgPicture, 0, 0, 0, 0, width, height);
            imgPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else if (page.animationType == Page.AnimationType.TRANSLATE_DOWN ||
                page.animationType == Page.AnimationType.TRANSLATE_UP) {
            width = bookContainer.getWidth();
            height = (int)(page.picHeight*1.0 / page.picWidth * width);
            toY = - (height - bookContainer.getHeight()) * 1.0f / height;
            imgLayout.getLayoutParams().width = width;
            imgLayout.getLayoutParams().height = height;
            UIFactory.setRelativeLayoutMargin(imgPicture, 0, 0, 0, 0, width, height);
            imgPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            // Other animation types fit the container and use CENTER_INSIDE, so the picture is
            // never cropped.
            height = bookContainer.getHeight();
            width = bookContainer.getWidth();
            imgLayout.getLayoutParams().width = width;
            imgLayout.getLayoutParams().height = height;
            UIFactory.setRelativeLayoutMargin(imgPicture, 0, 0, 0, 0, width, height);
            imgPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // The anonymous listener below can only capture effectively final locals, so the computed
        // offsets are copied here.
        final float finalDelX = delX;
        final float finalToY = toY;

        // The old picture fades out over 100 ms. Only when that ends is the new file loaded and
        // the entry animation started, so the old image never shows under the new motion.
        AlphaAnimation animationOut = new AlphaAnimation(1.0f, 0.0f);
        animationOut.setDuration(100);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Glide.with((Activity) activity).load(Uri.fromFile(pageFile)).into(imgPicture);

                AlphaAnimation animationIn = new AlphaAnimation(0.0f, 1.0f);
                animationIn.setDuration(300);
                animationIn.setFillAfter(true);
                Animation pageanimation = null;
                // TRANSLATE_LEFT slides from 0 to delX over 5 s, revealing the right side of a
                // wide picture. TRANSLATE_RIGHT runs the same path in reverse.
                if (page.animationType == Page.AnimationType.TRANSLATE_LEFT) {
                    pageanimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, finalDelX,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    pageanimation.setFillAfter(true);
                    pageanimation.setDuration(5000);
                }
                else if (page.animationType == Page.AnimationType.TRANSLATE_RIGHT) {
                    pageanimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, finalDelX,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    pageanimation.setFillAfter(true);
                    pageanimation.setDuration(5000);
                }
                else if (page.animationType == Page.AnimationType.TRANSLATE_DOWN) {
                    pageanimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, finalToY,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    pageanimation.setFillAfter(true);
                    pageanimation.setDuration(5000);
                }
                else if (page.animationType == Page.AnimationType.TRANSLATE_UP) {
                    pageanimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, finalToY);
                    pageanimation.setFillAfter(true);
                    pageanimation.setDuration(5000);
                }
                else if (page.animationType == Page.AnimationType.SCALE_UP) {
                    pageanimation = new ScaleAnimation(
                            1.0f, 1.2f, 1.0f, 1.2f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    pageanimation.setDuration(10000);
                    pageanimation.setFillAfter(true);
                    pageanimation.setStartOffset(300);
                }
                else if (page.animationType == Page.AnimationType.SCALE_DOWN) {
                    pageanimation = new ScaleAnimation(
                            1.2f, 1.0f, 1.2f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    pageanimation.setDuration(10000);
                    pageanimation.setFillAfter(true);
                    pageanimation.setStartOffset(300);
                }
                else {
                    pageanimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    pageanimation.setFillAfter(true);
                    pageanimation.setDuration(0);
                }

                // With true, the set's animations share its interpolator. fillAfter keeps the
                // final pan or zoom position after the set ends.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(animationIn);
                if (pageanimation != null) {
                    animationSet.addAnimation(pageanimation);
                }
                animationSet.setFillAfter(true);
                // Clearing first drops the filled state of the fade-out before the new set starts.
                imgPicture.clearAnimation();
                imgPicture.startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationOut.setFillAfter(true);

        imgPicture.clearAnimation();
        imgPicture.startAnimation(animationOut);

        // The tag is set immediately, not when the animation ends, so a repeat call for the same
        // page during the fade-out also returns early.
        imgPicture.setTag(R.string.ImagePath, page.pagePath);
    }

    @Override
    public void onAudioPlayCompletion(int sequence) {
        if (doAutoPlay) {
            boolean isPlaying = (boolean) btnPlay.getTag();
            if (isPlaying) {
                // The tag is checked again when the runnable fires, so pausing within the 500 ms
                // cancels the page turn. unloadBook removes the pending runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((boolean) btnPlay.getTag()) goToNextPage();
                    }
                }, 500);
            }
        }
        else {
            if (!doAutoPlay) {
                // This reveals the bar hidden by playPage, with a fade, and moves focus to the
                // next button.
                navigationBar.setVisibility(View.VISIBLE);
                navigationBar.startAnimation(showAnimation);
            }

            btnNext.requestFocus();
        }
    }

    @Override
    public void onAudioPlayError(int sequence) {
        if (!doAutoPlay) {
            navigationBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLeave() {
        activity.finish();
    }

    @Override
    public void onWordClick(String english, String chinese, String fullPicturePath, View view) {
        String word = english.toLowerCase().trim();
        if (book.vocabulary.newWordMap.containsKey(word)) {
            String audioPath = book.vocabulary.newWordMap.get(word).audioPath;
            if (audioPath != null) {
                AudioPlayer.getAudioPlayer().playMp3File(audioPath);
            }
            else {
                AudioPlayer.getAudioPlayer().playWordOverHttp(word, null);
            }

            if (chinese != null && !chinese.isEmpty() && fullPicturePath != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);

                // The box that places the card is taken from subtitleView's layout margins and
                // current size.
                RelativeLayout.LayoutParams wordLayoutParams = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                int wordRight, wordLeft, wordTop, wordBottom;
                wordRight = wordLayoutParams.leftMargin + subtitleView.getWidth();
                wordLeft = wordLayoutParams.leftMargin;
                wordTop = wordLayoutParams.topMargin;
                wordBottom = wordLayoutParams.topMargin + subtitleView.getHeight();

                int marginLeft, marginTop;
                // If the box ends in the left half of the screen, the card goes to its right,
                // centred vertically and clamped between a top margin and screen height minus 200.
                // Example: on a 1920-wide screen, a right edge of 800 is less than 960, so
                // marginLeft is 800.
                if (wordRight < screenSize.x / 2) {
                    marginLeft = wordRight;
                    marginTop = (wordTop + wordBottom)/2 - wordCard.getHeight() / 2;
                    if (marginTop < Axis.scaleY(10)) marginTop = Axis.scaleY(10);
                    if (marginTop + wordCard.getHeight() > Axis.scale(screenSize.y - 200))
                        marginTop = Axis.scale(screenSize.y - 200 - wordCard.getHeight());
                }
                else if (wordLeft > screenSize.x / 2) {
                    marginLeft = wordLeft - wordCard.getWidth();
                    if (marginLeft < 10) marginLeft = 10;
                    marginTop = (wordTop + wordBottom)/2 - wordCard.getHeight() / 2;
                    if (marginTop < Axis.scale(10)) marginTop = Axis.scale(10);
                    if (marginTop + wordCard.getHeight() > Axis.scale(screenSize.y - 200))
                        marginTop = Axis.scale(screenSize.y - 200 - wordCard.getHeight());
                }
                else {
                    // If the box spans the middle, the card is centred on it horizontally. It goes
                    // above the box when the box top is in the lower half, below it when the box
                    // bottom is in the top third, and at the screen centre otherwise.
                    if (wordTop > screenSize.y / 2) {
                        marginTop = wordTop - wordCard.getHeight();
                        marginLeft = (wordRight + wordLeft)/2 - wordCard.getWidth() / 2;
                        if (marginLeft < Axis.scale(10)) marginLeft = Axis.scale(10);
                    }
                    else if (wordBottom < screenSize.y / 3) {
                        marginTop = wordBottom;
                        marginLeft = (wordRight + wordLeft)/2 - wordCard.getWidth() / 2;
                        if (marginLeft < Axis.scale(10)) marginLeft = Axis.scale(10);
                    }
                    else {
                        marginTop = screenSize.y / 2 - wordCard.getHeight() / 2;
                        marginLeft = screenSize.x / 2 - wordCard.getWidth() / 2;
                    }
                }

                wordCard.fadeIn();
                // The position is applied by changing the card's existing RelativeLayout margins.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wordCard.getLayoutParams();
                layoutParams.setMargins(marginLeft, marginTop, 0, 0);
                wordCard.setWord(english, chinese, fullPicturePath);
            }

            // The word is recorded after any known-word tap, even when no card is shown.
            wordCheckHistory.add(english);
        }
    }

    @Override
    public void onFocusChange() {
        hideWordCard();
    }

    private void hideWordCard() {
        if (wordCard.getVisibility() == View.VISIBLE) {
            wordCard.fadeOut();
        }
    }

    /**
     * Returns true only when a visible word card was dismissed, meaning the back press was
     * consumed; with false the caller should handle back itself.
     */
    public boolean processBackKeyPress() {
        boolean isProcessed = false;
        if (wordCard.getVisibility() == View.VISIBLE) {
            hideWordCard();
            isProcessed = true;
        }

        return isProcessed;
    }

    /**
     * Returns a new array in play order, with repeats, as recorded by playPage.
     */
    public Integer[] getReadedPages() {
        Integer[] result = new Integer[0];
        result = pagesReadHistory.toArray(result);
        return result;
    }

    /**
     * Returns a new array of the tapped words in tap order, as recorded by onWordClick.
     */
    public String[] getWordsChecked() {
        String[] result = new String[0];
        result = wordCheckHistory.toArray(result);
        return result;
    }

    /**
     * Both fields are assigned in the constructor. showAnimation is started on the navigation bar
     * in onAudioPlayCompletion.
     */
    AlphaAnimation showAnimation, hideAnimation;
}
