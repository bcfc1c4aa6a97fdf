/*
 * Shows a page's subtitle as rows of outlined text boxes and plays it back with timed
 * highlighting. setBook must be called first. loadPage places one box per subtitle piece into up
 * to ten row layouts, records each piece-to-box pair and bumps a play counter. playSubtitle then
 * posts a runnable that walks the pieces on the view's Handler, highlighting each one at its
 * offset. When manual playback reaches the end, the view switches to showTextInPasueState, which
 * rebuilds the rows word by word, links left/right focus between translated words and passes
 * clicks and focus changes to the registered callback.
 */
package com.dalrovo.english.bookreader;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Page;
import com.dalrovo.english.bean.Subtitle;
import com.dalrovo.english.bean.Vocabulary;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.StrokeText;

import java.util.HashMap;
import java.util.List;

public class SubtitleView extends LinearLayout implements View.OnKeyListener, View.OnFocusChangeListener, View.OnClickListener {
    private final static String TAG = SubtitleView.class.getSimpleName();

    @BindView(R.id.subtitleLine0)
    LinearLayout subtitleLine0;
    @BindView(R.id.subtitleLine1)
    LinearLayout subtitleLine1;

    /**
     * Row layouts in order; a piece's lineNo is used directly as an index into this list, so it
     * must be 0 to 9.
     */
    @BindViews({R.id.subtitleLine0, R.id.subtitleLine1, R.id.subtitleLine2, R.id.subtitleLine3, R.id.subtitleLine4, R.id.subtitleLine5, R.id.subtitleLine6, R.id.subtitleLine7, R.id.subtitleLine8, R.id.subtitleLine9})
    List<LinearLayout> subtitiles;

    private Book book;
    /**
     * View ids handed out in order, one per box on a page; the array has 59 entries, so a page
     * needing more boxes throws ArrayIndexOutOfBoundsException.
     */
    private static int[] WORD_IDS = {
            R.id.word_0,
            R.id.word_1,
            R.id.word_3,
            R.id.word_4,
            R.id.word_5,
            R.id.word_6,
            R.id.word_7,
            R.id.word_8,
            R.id.word_9,
            R.id.word_10,
            R.id.word_11,
            R.id.word_12,
            R.id.word_13,
            R.id.word_14,
            R.id.word_15,
            R.id.word_16,
            R.id.word_17,
            R.id.word_18,
            R.id.word_19,
            R.id.word_20,
            R.id.word_21,
            R.id.word_22,
            R.id.word_23,
            R.id.word_24,
            R.id.word_25,
            R.id.word_26,
            R.id.word_27,
            R.id.word_28,
            R.id.word_29,
            R.id.word_30,
            R.id.word_31,
            R.id.word_32,
            R.id.word_33,
            R.id.word_34,
            R.id.word_35,
            R.id.word_36,
            R.id.word_37,
            R.id.word_38,
            R.id.word_39,
            R.id.word_40,
            R.id.word_41,
            R.id.word_42,
            R.id.word_43,
            R.id.word_44,
            R.id.word_45,
            R.id.word_46,
            R.id.word_47,
            R.id.word_48,
            R.id.word_49,
            R.id.word_50,
            R.id.word_51,
            R.id.word_52,
            R.id.word_53,
            R.id.word_54,
            R.id.word_55,
            R.id.word_56,
            R.id.word_57,
            R.id.word_58,
            R.id.word_59,
    };

    /**
     * Last focusable box added, used to link left/right focus ids; it is nulled when the subtitle
     * is cleared and whenever a hidden row is made visible.
     */
    private ViewGroup leftFocusableTextBox;

    /**
     * Receiver for word taps and focus loss; onWordClick gets the cleaned English text, the box's
     * translation tag, a picture or null, and the tapped box.
     */
    public interface OnWordClickCallback {
        void onWordClick(String english, String chinese, String picture, View view);

        void onFocusChange();
    }

    /**
     * Frame around one StrokeText, so the frame carries the id, tag, background and listeners
     * while the text sits inside with its own margins.
     */
    private static class StrokeTextBox extends FrameLayout {
        public final StrokeText textView;

        public StrokeTextBox(@NonNull Context context, String text, Page.SubtitleColor subtitleColor) {
            super(context);
            // BLACK selects StrokeText mode 1; every other color selects mode 0.
            if (subtitleColor == Page.SubtitleColor.BLACK) {
                textView = new StrokeText(context, 1);
            } else {
                textView = new StrokeText(context, 0);
            }
            textView.setTextSize(Axis.scaleTextSize(48));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            params.setMargins(6, 0, 6, 0);
            textView.setLayoutParams(params);
            textView.setText(text);
            addView(textView);
        }

        /**
         * Gives the box its id and wrap-content params with 6-pixel side margins, so it can sit in
         * a horizontal row.
         */
        public static StrokeTextBox createStrokeTextBox(Context context, int id, String text, Page.SubtitleColor color) {
            StrokeTextBox strokeTextBox = new StrokeTextBox(context, text, color);
            strokeTextBox.setId(id);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            params.setMargins(6, 0, 6, 0);
            strokeTextBox.setLayoutParams(params);
            return strokeTextBox;
        }
    }

    /**
     * Piece-to-box lookup used for timed highlighting; only loadPage fills it and resetSubtitle
     * clears it, so it is empty after showTextInPasueState.
     */
    private HashMap<Subtitle.Piece, StrokeTextBox> wordTextviewMap;
    private boolean doAutoPlay;
    private OnWordClickCallback callback;
    /**
     * Generation number bumped by each loadPage; a ScriptRunnable stops working once its captured
     * value no longer matches, which ends older playback.
     */
    private int counter;
    private int pageIndex;
    private Handler handler;

    public SubtitleView(Context context) {
        super(context);
        init(context);
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Rows must be inflated and bound before anything uses subtitiles; the Handler is tied to the
     * creating thread's looper, so playback steps run on that thread.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.book_subtitle, this, true);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
        counter = 0;
        wordTextviewMap = new HashMap<>();
        handler = new Handler();
    }

    public void setOnWordClickCallback(OnWordClickCallback callback) {
        this.callback = callback;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * Rebuilds the page with one box per English word instead of one per piece. A word's
     * translation is taken at the index of its first occurrence in englishWords, so a repeated
     * word in one piece gets the first copy's translation. Words with a non-empty translation get
     * the blue background and become focusable; the others get no background and cannot take
     * focus.
     */
    public synchronized void showTextInPasueState(int pageIndex) {
        this.pageIndex = pageIndex;
        Page page = book.getPage(pageIndex);
        resetSubtitle();

        int wordCounter = 0;
        for (Subtitle.Piece piece : page.subtitle.pieces) {
            for (String english : piece.englishWords) {
                // wordCounter runs across the whole page, not per piece, so each word box gets its
                // own id for the findViewById focus moves in onKey.
                int id = WORD_IDS[wordCounter];
                StrokeTextBox textView = StrokeTextBox.createStrokeTextBox(getContext(), id, english,
                        page.subtitleColor);
                textView.setOnClickListener(this);
                textView.setOnFocusChangeListener(this);
                textView.setOnKeyListener(this);
                wordCounter++;
                String chinese = piece.chineseWords.get(piece.englishWords.indexOf(english));
                textView.setTag(chinese);
                if (chinese != null && !chinese.isEmpty()) {
                    // Only words with a translation can be focused
                    textView.setBackgroundColor(0xdd46cbff);
                    textView.setFocusable(true);
                }
                addTextViewToSubtitle(textView, piece.lineNo);
            }
        }
    }

    /**
     * Appends a box to row lineno and shows the row if it was hidden. A focusable box is linked
     * both ways with the previous focusable box; for example, boxes A, B (not focusable) and C in
     * one row give A right to C and C left to A.
     */
    private void addTextViewToSubtitle(StrokeTextBox textView, int lineno) {
        LinearLayout subtitle = subtitiles.get(lineno);

        if (subtitle.getVisibility() != VISIBLE) {
            subtitle.setVisibility(VISIBLE);
            leftFocusableTextBox = null;
        }
        subtitle.addView(textView);
        if (textView.isFocusable() && leftFocusableTextBox != null) {
            leftFocusableTextBox.setNextFocusRightId(textView.getId());
            textView.setNextFocusLeftId(leftFocusableTextBox.getId());
        }
        if (textView.isFocusable()) {
            leftFocusableTextBox = textView;
        }
    }

    /**
     * Row 0 is emptied but stays visible, so addTextViewToSubtitle never resets the chain for it;
     * that is why leftFocusableTextBox is nulled here.
     */
    private void resetSubtitle() {
        for (LinearLayout subtitle : subtitiles) {
            if (subtitiles.indexOf(subtitle) != 0) {
                subtitle.setVisibility(GONE);
            }
            subtitle.removeAllViews();
        }
        wordTextviewMap.clear();
        leftFocusableTextBox = null;
    }

    /**
     * Positions this view at the subtitle's left/top and creates one box per piece, with no
     * listeners and an empty tag. Each box is recorded in wordTextviewMap, and incrementing
     * counter invalidates any runnable started for an earlier load.
     */
    public synchronized void loadPage(int pageIndex) {
        this.pageIndex = pageIndex;
        Page page = book.getPage(pageIndex);
        resetSubtitle();
        UIFactory.setRelativeLayoutMargin(this, page.subtitle.left, page.subtitle.top, 0, 0,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int wordCounter = 0;
        int sentenceLength = 0;
        for (Subtitle.Piece piece : page.subtitle.pieces) {
            int id = WORD_IDS[wordCounter];
            wordCounter++;
            StrokeTextBox textView = StrokeTextBox.createStrokeTextBox(getContext(), id, piece.text, page.subtitleColor);
            textView.setTag("");

            sentenceLength += piece.text.length() + 1; //include ending space
            addTextViewToSubtitle(textView, piece.lineNo);
            wordTextviewMap.put(piece, textView);
        }
        counter++;
    }

    /**
     * Each call makes a new runnable starting at the first piece, bound to the current counter;
     * loadPage for the page must have run so every piece has a box in wordTextviewMap.
     */
    public void playSubtitle() {
        Runnable scripts = new ScriptRunnable(counter);
        handler.postDelayed(scripts, 0);
    }

    /**
     * Handles only DPAD left/right. On key down it focuses the view whose id was linked in
     * addTextViewToSubtitle, if one is found under this view. Both down and up of those keys are
     * consumed; other keys return false so default handling continues.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.d(TAG, "KEYCODE_DPAD_LEFT");
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View view = findViewById(v.getNextFocusLeftId());
                    if (view != null) {
                        view.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.d(TAG, "KEYCODE_DPAD_RIGHT");
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View view = findViewById(v.getNextFocusRightId());
                    if (view != null) {
                        view.requestFocus();
                    }
                }
                break;
            default:
                ret = false;
                break;

        }

        return ret;
    }

    /**
     * Gaining focus paints the box orange. On loss, a box without a translation goes transparent,
     * while one with a translation returns to blue and notifies the callback, which must therefore
     * be set.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        StrokeTextBox textView = (StrokeTextBox) view;
        String chn = (String) textView.getTag();
        if (hasFocus) {
            textView.setBackgroundColor(0xfff2670b);
        } else {
            if (chn == null || chn.isEmpty()) {
                textView.setBackgroundColor(0);
            } else {
                textView.setBackgroundColor(0xdd46cbff);
                callback.onFocusChange();
            }
        }
    }

    /**
     * Keeps only ASCII letters, digits and spaces, then trims, so "Hello," becomes "Hello". The
     * lowercased result keys the vocabulary lookup, and on a hit the entry's first picture is
     * passed, which needs a non-empty list.
     */
    @Override
    public void onClick(View v) {
        StrokeTextBox textView = (StrokeTextBox) v;
        String text;
        if (textView.textView.getText() != null) {
            text = textView.textView.getText().toString().replaceAll("[^a-zA-Z0-9 ]", "").trim();
        } else {
            return;
        }
        String chn = (String) textView.getTag();
        Vocabulary.WordInVocabulary wordInVocabulary = book.vocabulary.newWordMap.get(text.toLowerCase());
        if (wordInVocabulary != null) {
            callback.onWordClick(text, chn, wordInVocabulary.pictures.get(0), textView);
        } else {
            callback.onWordClick(text, chn, null, textView);
        }
    }

    /**
     * One playback step, a no-op when playCounter is stale. For an index below the piece count, it
     * clears the previous highlight (alpha 0), highlights the current piece and reposts the
     * runnable. The delay is the gap to the next offset, or for the last piece page.duration minus
     * the time since the first piece. For offsets 0, 400, 900 and duration 1500, the delays are
     * 400, 500, then 600. At the end index, manual mode rebuilds the page word by word. The
     * returned index is kept by the runnable for its next run.
     */
    private synchronized int _playSubtitle(Runnable runnable, int script_index, int playCounter) {
        if (playCounter == counter) {
            Subtitle.Piece piece;
            Page page = book.getPage(pageIndex);

            if (script_index == page.subtitle.pieces.size()) {
                if (!doAutoPlay) {  //MANUAL PLAY
                    piece = page.subtitle.pieces.get(script_index - 1);

                    wordTextviewMap.get(piece).textView.setText(piece.text);
                    showTextInPasueState(pageIndex);
                }
            } else {
                Subtitle.Piece lastword;
                long delay;

                if (script_index > 0) {
                    lastword = page.subtitle.pieces.get(script_index - 1);
                    wordTextviewMap.get(lastword).setBackgroundColor(0x0067f470);
                }

                piece = page.subtitle.pieces.get(script_index);
                wordTextviewMap.get(piece).setBackgroundColor(0xff67f470);

                script_index++;
                if (script_index < page.subtitle.pieces.size()) {
                    Subtitle.Piece nextPiece = page.subtitle.pieces.get(script_index);
                    delay = nextPiece.offset - piece.offset;
                    handler.postDelayed(runnable, delay);
                } else if (script_index == page.subtitle.pieces.size()) {
                    delay = page.duration - (piece.offset - page.subtitle.pieces.get(0).offset);
                    handler.postDelayed(runnable, delay);
                }
            }
        }
        return script_index;
    }

    /**
     * Keeps its own position between posts; each run stores the index returned by _playSubtitle,
     * so the next post continues from there.
     */
    private class ScriptRunnable implements Runnable {
        int script_index = 0;
        int playCounter;

        ScriptRunnable(int playCounter) {
            this.playCounter = playCounter;
        }

        @Override
        public void run() {
            script_index = _playSubtitle(this, script_index, playCounter);
        }
    }
}
