/*
 * Plays short sounds. Bundled resources play on throwaway players, while local MP3 files and
 * spoken words fetched over HTTP share one MediaPlayer owned by a lazily created singleton. Every
 * play call raises a shared sequence counter. The file and word methods return that number and
 * pass it to listener callbacks, so a caller can tell which request finished or failed. The HTTP
 * task compares its number with the counter before preparing and before starting, so a word
 * overtaken by a later call is skipped.
 */
package com.dalrovo.english;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.dalrovo.log.LogCollector;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {
    /**
     * Both callbacks carry the sequence number returned by the play call they answer, which lets a
     * listener ignore events from overtaken requests.
     */
    public interface AudioPlayerListener {
        void onAudioPlayError(int seq);
        void onAudioPlayCompletion(int seq);
    }

    private static AudioPlayer instance = null;
    private MediaPlayer mHttpMediaPlayer = null;
    /**
     * Volatile because HttpPlayer reads it on a background thread while play calls increment it on
     * the caller's thread.
     */
    private volatile int sequence = 0;

    private AudioPlayer(){
        mHttpMediaPlayer = new MediaPlayer();
        mHttpMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    /**
     * Creates the shared player on the first call; later calls return that same instance.
     */
    public static AudioPlayer getAudioPlayer(){
        if(instance == null)
            instance = new AudioPlayer();
        return instance;
    }

    public synchronized void playAudioRes(Context context, int res){
        // A word still preparing over HTTP is overtaken too.
        ++sequence;
        resetHttpPlayer();
        // Resource sounds play on their own MediaPlayer from create, released when the sound ends.
        // The shared player is only reset, which stops any sound it is playing.
        MediaPlayer mPlayer = MediaPlayer.create(context, res);
        if(mPlayer != null){
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mPlayer.start();
        }
    }

    /**
     * Builds the dictionary voice URL with spaces encoded as %20; every other character is passed
     * through as given.
     */
    public static String getEnglishAudioUrl(String word){
        String urlWord = word.replace(" ", "%20");
        return "https://dict.youdao.com/dictvoice?audio=" + urlWord + "&type=2";
    }

    /**
     * Clearing the listeners keeps callbacks of an earlier request from firing for the next one.
     * reset returns the player to its idle state so a new data source can be set.
     */
    public void  resetHttpPlayer(){
        mHttpMediaPlayer.reset();
        mHttpMediaPlayer.setOnErrorListener(null);
        mHttpMediaPlayer.setOnCompletionListener(null);
    }

    /**
     * True only for a non-null, non-empty path naming an existing file; existence is the only
     * check made.
     */
    private boolean checkValidity(String filename) {
        boolean ret = false;
        if (filename != null) {
            if (!filename.isEmpty()) {
                File f = new File(filename);
                if (f.exists()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Plays on the calling thread, with prepare blocking until the file is ready. An invalid path
     * still raises the counter, which overtakes any pending word, but leaves the current sound
     * playing and reports nothing. An IO failure is only logged.
     */
    public int playMp3File(final String filename) {
        ++sequence;
        final int seq = sequence;
        if (checkValidity(filename)) {
            resetHttpPlayer();

            try {
                mHttpMediaPlayer.setDataSource(filename);
                mHttpMediaPlayer.prepare();
                mHttpMediaPlayer.start();
            } catch (IOException e) {
                LogCollector.reportError(ZMApplication.getInstance(), e);
                e.printStackTrace();
            }
        }
        return seq;
    }

    public int playMp3File(final String filename, final AudioPlayerListener listener){
        ++sequence;
        final int seq = sequence;
        // A missing file is reported through the listener before this method returns, with the
        // same number it then returns.
        if (!checkValidity(filename)) {
            if (listener != null) {
                listener.onAudioPlayError(seq);
            }
        } else {
            resetHttpPlayer();

            try {
                // Listeners are attached before setDataSource so no event of this request is
                // missed. Both listeners stop and reset the player before calling back, freeing it
                // for the next request.
                if (listener != null) {
                    mHttpMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mHttpMediaPlayer.stop();
                            mHttpMediaPlayer.reset();
                            listener.onAudioPlayError(seq);
                            return false;
                        }
                    });
                    mHttpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mHttpMediaPlayer.stop();
                            mHttpMediaPlayer.reset();
                            listener.onAudioPlayCompletion(seq);
                        }
                    });
                }
                mHttpMediaPlayer.setDataSource(filename);
                mHttpMediaPlayer.prepare();
                mHttpMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                LogCollector.reportError(ZMApplication.getInstance(), e);
                if (listener != null) {
                    listener.onAudioPlayError(seq);
                }
            }
        }
        return seq;
    }

    /**
     * Resets the player and raises the counter on the calling thread, then leaves setDataSource
     * and prepare to HttpPlayer so the network fetch does not block the caller. Example: with
     * sequence at 4, this request takes 5. A playMp3File call made before the task runs moves the
     * counter to 6, and the task then skips preparing and starting.
     */
    public int playWordOverHttp(String word, final AudioPlayerListener listener) {
        resetHttpPlayer();
        ++sequence;
        final int seq = sequence;
        mHttpMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHttpMediaPlayer.stop();
                mHttpMediaPlayer.reset();
                if (listener != null) {
                    listener.onAudioPlayError(seq);
                }
                return false;
            }
        });
        mHttpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHttpMediaPlayer.stop();
                mHttpMediaPlayer.reset();
                if (listener != null) {
                    listener.onAudioPlayCompletion(seq);
                }
            }
        });


         // Spaces become '+', so "ice cream" is requested as ice+cream.
         String urlWord = word.replace(" ", "+");
        String filename = "https://dict.youdao.com/dictvoice?audio="+urlWord+"&type=2";
        HttpPlayer httpPlayer = new HttpPlayer(seq, listener);
        httpPlayer.execute(filename);

        return sequence;
    }

    /**
     * Sets the data source and prepares off the UI thread. doInBackground returns false after
     * logging any failure, and onPostExecute runs on the UI thread. A task that a later play call
     * has overtaken leaves the player to that call.
     */
    class HttpPlayer extends AsyncTask<String, Void, Boolean> {
        /**
         * Sequence number of the request this task serves, compared with the shared counter to
         * detect a newer request.
         */
        final int seq;
        final AudioPlayerListener listener;

        HttpPlayer(int seq, AudioPlayerListener listener) {
            this.seq = seq;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared = false;
            // Skips the network work entirely when a newer play call arrived before this task
            // started.
            if (seq != sequence) return prepared;
            try {
                mHttpMediaPlayer.setDataSource(params[0]);
                mHttpMediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
                LogCollector.reportError(ZMApplication.getInstance(), e);
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
                LogCollector.reportError(ZMApplication.getInstance(), e);
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
                LogCollector.reportError(ZMApplication.getInstance(), e);
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
                LogCollector.reportError(ZMApplication.getInstance(), e);
            }
            return prepared;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d("Prepared", "//" + result);
            // Checked again because a newer request may have arrived during prepare, and starting
            // then would interfere with its use of the shared player.
            if (seq != sequence) return;
            if (result) {
                mHttpMediaPlayer.start();
            } else if (listener != null) {
                listener.onAudioPlayError(seq);
            }
        }

    }
}
