/*
 * Presents a word's warm-up pictures one at a time full screen, then as a row of up to three
 * thumbnails, before handing over to the next step. show resets the screen for a word, sizes and
 * fills the thumbnails and shows the first picture. Each press of btnNextFullScreen advances
 * picIndex through the pictures, then reveals the thumbnails, then calls onWarmUpComplete.
 * wordIndex and picIndex are the state shared between show and the click listener, which rereads
 * the word from book on every press.
 */
package com.dalrovo.english.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Vocabulary;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.GlideApp;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.WordWithSoundBox;

import java.util.Arrays;
import java.util.List;

public class TestWarmup {
    @BindView(R.id.layoutWarmup)
    RelativeLayout rootView;
    @BindView(R.id.imgFullScreen)
    ImageView imgFullScreen;
    @BindView(R.id.btnNextFullScreen)
    Button btnNextFullScreen;
    @BindView(R.id.thumbnail0)
    ImageView thumbnail0;
    @BindView(R.id.thumbnail1)
    ImageView thumbnail1;
    @BindView(R.id.thumbnail2)
    ImageView thumbnail2;
    @BindView(R.id.txtEnglish)
    WordWithSoundBox txtEnglish;
    @BindView(R.id.thumbnailContainer)
    LinearLayout thumbnailContainer;
    int wordIndex;
    Context context;
    List<ImageView> thumbnails;
    IWarmUpCallback callback;
    /**
     * Index of the picture in the full-screen view. Once it equals the picture count, the
     * thumbnail row is showing.
     */
    int picIndex;
    Book book;

    public interface IWarmUpCallback {
        void onWarmUpComplete(int wordIndex, Vocabulary.WordInVocabulary wordInVocabulary);
    }

    public TestWarmup(Activity activity, Book buk, IWarmUpCallback callback) {
        ButterKnife.bind(this, activity);
        context = activity;
        book = buk;
        this.callback = callback;

        thumbnails = Arrays.asList(thumbnail0, thumbnail1, thumbnail2);

        UIFactory.setLinearLayoutMargin(thumbnail0, 60, 0, 16, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        UIFactory.setLinearLayoutMargin(thumbnail1, 16, 0, 16, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        UIFactory.setLinearLayoutMargin(thumbnail2, 16, 0, 60, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

        UIFactory.setRelativeLayoutMargin(thumbnailContainer, 0, 0, 0, 80, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        UIFactory.setRelativeLayoutMargin(btnNextFullScreen, 0, 0, 0, 32, 400, 120);
        btnNextFullScreen.setTextSize(Axis.scaleTextSize(50));

        UIFactory.setRelativeLayoutMargin(txtEnglish, 0, 0, 0, 16, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        btnNextFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vocabulary.WordInVocabulary wordInVocabulary = book.vocabulary.get(wordIndex);
                List<String> warmupPictures = wordInVocabulary.getWarmupPictures();

                // Example with 3 pictures: show displays picture 0, and presses one and two show
                // pictures 1 and 2. Press three sets picIndex to 3 and swaps to the thumbnail row,
                // and press four completes. With n pictures, the warm-up ends on press n + 1.
                if (picIndex < warmupPictures.size() - 1) {
                    picIndex++;


                    // Only at the P720 scale is the decode size fixed to 1280 by 720; at other
                    // scales Glide sizes the picture to the view.
                    if (Axis.screenScale() == Axis.SCREEN_SCALE.P720) {
                        GlideApp.with(context).load(warmupPictures.get(picIndex)).override(1280, 720).into(imgFullScreen);
                    } else {
                        GlideApp.with(context).load(warmupPictures.get(picIndex)).into(imgFullScreen);
                    }

                    // Each new picture, and the switch to thumbnails, replays the word's audio.
                    AudioPlayer.getAudioPlayer().playMp3File(wordInVocabulary.testAudioPath);
                } else if (picIndex == warmupPictures.size() - 1) {
                    picIndex++;

                    imgFullScreen.setVisibility(View.INVISIBLE);
                    thumbnailContainer.setVisibility(View.VISIBLE);

                    AudioPlayer.getAudioPlayer().playMp3File(wordInVocabulary.testAudioPath);
                } else {
                    callback.onWarmUpComplete(wordIndex, wordInVocabulary);
                }

            }
        });
    }

    public void show(int wordIndex) {
        this.wordIndex = wordIndex;
        final Vocabulary.WordInVocabulary wordInVocabulary = book.vocabulary.get(wordIndex);
        List<String> warmupPictures = wordInVocabulary.getWarmupPictures();

        AudioPlayer.getAudioPlayer().playMp3File(wordInVocabulary.testAudioPath);

        // With two pictures, each gets weight 1.5 and the third slot gets none, so the two share
        // the row equally. Three pictures get 1.0 each. Any other count keeps the weights the
        // previous word left.
        if (warmupPictures.size() == 2) {
            ((LinearLayout.LayoutParams) thumbnail0.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) thumbnail1.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) thumbnail2.getLayoutParams()).weight = 0.0f;
        } else if (warmupPictures.size() == 3) {
            ((LinearLayout.LayoutParams) thumbnail0.getLayoutParams()).weight = 1.0f;
            ((LinearLayout.LayoutParams) thumbnail1.getLayoutParams()).weight = 1.0f;
            ((LinearLayout.LayoutParams) thumbnail2.getLayoutParams()).weight = 1.0f;
        }

        // picIndex and the word text are reset only here, so an empty picture list leaves both as
        // the previous word set them.
        if (warmupPictures.size() > 0) {
            thumbnail0.setVisibility(View.VISIBLE);

            if (Axis.screenScale() == Axis.SCREEN_SCALE.P720) {
                GlideApp.with(context).load(warmupPictures.get(0)).override(1280, 720).into(imgFullScreen);
            } else {
                Glide.with(context).load(warmupPictures.get(0)).into(imgFullScreen);
            }

            Glide.with(context).load(warmupPictures.get(0)).into(thumbnail0);
            txtEnglish.setWord(wordInVocabulary.testText, wordInVocabulary.testAudioPath);
            picIndex = 0;
        } else {
            thumbnail0.setVisibility(View.GONE);
        }

        if (warmupPictures.size() > 1) {

            thumbnail1.setVisibility(View.VISIBLE);
            Glide.with(context).load(warmupPictures.get(1)).into(thumbnail1);

        } else {
            thumbnail1.setVisibility(View.GONE);
        }

        if (warmupPictures.size() > 2) {

            thumbnail2.setVisibility(View.VISIBLE);
            Glide.with(context).load(warmupPictures.get(2)).into(thumbnail2);
        } else {
            thumbnail2.setVisibility(View.GONE);
        }

        // Each word starts in full-screen mode, with the thumbnail row hidden until the last
        // picture has been passed.
        thumbnailContainer.setVisibility(View.INVISIBLE);
        imgFullScreen.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);

        // Focus goes to the button, so a single key press advances the warm-up.
        btnNextFullScreen.requestFocus();
    }

    public void hide() {
        rootView.setVisibility(View.INVISIBLE);
    }
}
