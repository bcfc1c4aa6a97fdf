/*
 * Plays one audio file through a single shared MediaPlayer in timed segments and tells a listener
 * when a segment ends or playback fails. loadFile resets the player and prepares the file before
 * any segment plays. playBackward seeks to a start and plays for a given time, while playForward
 * plays on from the current position up to a start plus duration. Each of these calls increments a
 * shared sequence number. A segment's timer pauses the player and reports completion only if its
 * number is still the latest, so a newer request supersedes an older one.
 */
package com.dalrovo.english.bookreader;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.dalrovo.english.ZMApplication;
import com.dalrovo.log.LogCollector;

import java.io.FileDescriptor;

//singlton, playing audio file and stop when reading finished
public class BookAudioPlayer {
    private static BookAudioPlayer instance = null;
    private MediaPlayer mBookPlayer = null;
    private CountDownTimer countDownTimer;
    /**
     * Request token: each load and play call increments it, and a timer stops playback only while
     * its captured copy still equals it.
     */
    private int sequence = 0;
    private AudioPlayerListener listener;

    private BookAudioPlayer() {
        mBookPlayer = new MediaPlayer();
        mBookPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public static BookAudioPlayer getAudioPlayer() {
        if (instance == null) {
            instance = new BookAudioPlayer();
        }
        return instance;
    }

    /**
     * Returns true once the file is prepared; any exception is logged and reported, and false is
     * returned. resetBookPlayer zeroes sequence after the increment, so the next play call returns
     * 1.
     */
    public synchronized boolean loadFile(FileDescriptor file, AudioPlayerListener listener) {
        try {
            this.listener = listener;
            sequence++; //忽略旧的sequence
            final int seq = sequence;

            resetBookPlayer();
            mBookPlayer.setDataSource(file);

            // After an error the player is reset, so the file must be loaded again before playing.
            mBookPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mBookPlayer.stop();
                    mBookPlayer.reset();
                    listener.onAudioPlayError(seq);
                    return false;
                }
            });
            mBookPlayer.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(), e);
        }
        return false;
    }

    public synchronized void pause() {
        mBookPlayer.pause();
    }

    /**
     * Playback starts only when the seek completes; e.g. startTime 12000 and duration 3000 play
     * about 12 s to 15 s of the file.
     */
    public synchronized int playBackward(int startTime, final int duration) {
        sequence++; //忽略旧的sequence
        final int seq = sequence;
        mBookPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mBookPlayer.start();
                // The 100 ms tick does nothing; only onFinish matters. The previous segment's timer
                // is cancelled, so it cannot end this one.
                if (countDownTimer != null) countDownTimer.cancel();
                countDownTimer = new CountDownTimer(duration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if(seq == sequence) { //最后一次调用才会停止播放
                            mBookPlayer.pause();
                            listener.onAudioPlayCompletion(seq);
                        }
                    }
                };
                countDownTimer.start();
            }
        });
        mBookPlayer.seekTo(startTime);
        return sequence;
    }

    public synchronized int playForward(int startTime, int duration) {
        try {
            sequence++; //忽略旧的sequence
            final int seq = sequence;
            int currentPostition = mBookPlayer.getCurrentPosition();
            int endPosition = startTime + duration;
            // E.g. start 5000, duration 3000 and position 6500 give 1500 ms of play; at or past
            // 8000 nothing starts, yet the new number is still returned.
            if (currentPostition < endPosition) {
                int playingtime = endPosition - currentPostition;
                if (countDownTimer != null) countDownTimer.cancel();
                countDownTimer = new CountDownTimer(playingtime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if(seq == sequence) { //最后一次调用才会停止播放
                            mBookPlayer.pause();
                            listener.onAudioPlayCompletion(seq);
                        }
                    }
                };
                mBookPlayer.start();
                countDownTimer.start();
            }
            return sequence;
        } catch (Exception e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(), e);
        }
        // -1 signals that an exception was thrown and logged.
        return -1;
    }

    /**
     * Only spaces are escaped, so "good morning" becomes "good%20morning"; other characters pass
     * through unchanged.
     */
    public static String getEnglishAudioUrl(String wordText) {
        String url = wordText.replace(" ", "%20");
        return "https://dict.youdao.com/dictvoice?audio=" + url + "&type=2";
    }

    /**
     * Leaves the player idle and ready for setDataSource, with no pending timer.
     */
    public void resetBookPlayer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mBookPlayer.isPlaying()) {
            mBookPlayer.stop();
        }
        mBookPlayer.reset();
        mBookPlayer.setOnErrorListener(null);
        mBookPlayer.setOnCompletionListener(null);
        sequence = 0; //重置sequence
    }

    public interface AudioPlayerListener {
        public void onAudioPlayError(int seq);

        public void onAudioPlayCompletion(int seq); // triggered when the timed play segment ends
    }
}
