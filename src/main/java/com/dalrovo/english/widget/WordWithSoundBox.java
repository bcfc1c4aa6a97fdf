/*
 * Box showing one word in large text, with a button that plays its pronunciation through the
 * shared AudioPlayer. setWord stores the word and an optional audio file path, and the click
 * handler reads both at click time, so calling setWord again changes what the next click plays.
 * The box passes itself to the player as listener but does nothing on completion or error.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

public class WordWithSoundBox extends LinearLayout implements AudioPlayer.AudioPlayerListener {
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.txtWord)
    TextView txtWord;
    @BindView(R.id.btnSound)
    Button btnSound;

    String word;
    String audioPath;

    public WordWithSoundBox(Context context) {
        super(context);
        intView(context);
    }

    public WordWithSoundBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        intView(context);
    }

    public WordWithSoundBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intView(context);
    }

    public void intView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.word_with_soundbox, this, true);
        ButterKnife.bind(this, this);

        txtWord.setTextSize(Axis.scaleTextSize(120));

        UIFactory.setLinearLayoutMargin(btnSound, 20, 10, 0, 0, 120, 120);

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local audio path takes priority over fetching the word over HTTP; with both
                // null the click does nothing.
                if(audioPath != null) {
                    AudioPlayer.getAudioPlayer().playMp3File(audioPath, WordWithSoundBox.this);
                } else if(word != null) {
                    AudioPlayer.getAudioPlayer().playWordOverHttp(word, WordWithSoundBox.this);
                }
            }
        });
    }

    /**
     * audioPath may be null, in which case clicks fall back to the word; a null word leaves the
     * text view empty.
     */
    public void setWord(String word, String audioPath) {
        this.word = word;
        this.audioPath = audioPath;
        txtWord.setText(word);
    }

    @Override
    public void onAudioPlayCompletion(int sequence) {

    }

    @Override
    public void onAudioPlayError(int sequence) {

    }
}
