/*
 * Plays one sound at a time from the app's fastsetup_audio asset folder through a single
 * MediaPlayer owned by a lazily created singleton. initAudio must run first: it stops any active
 * sound, opens and prepares the named asset synchronously and leaves the player ready. play and
 * pause then move between playing and paused, and stop releases the MediaPlayer. An int state
 * field gates play and pause, so calls made in the wrong state do nothing. Playback end and player
 * errors both lead to stop, and completion is also forwarded to an optional outside listener.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public final class AudioPlayer {

    private static final String AUDIO_FOLDER_PATH = "fastsetup_audio/";

    private static final String TAG = "AudioPlayer";
    /**
     * Lifecycle states; initAudio relies on their order, where any value strictly between IDLE and
     * STOP means an earlier player must be stopped first.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_PAUSE = 4;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_STOP = 5;

    private static AudioPlayer sPlayer;

    private Metadata currentSongData;
    MediaPlayer.OnCompletionListener completeListener;
    private int currentState = STATE_IDLE;
    private AudioPref mAudioPref = new AudioPref();
    private MediaPlayer mediaPlayer;

    /**
     * Releases the finished player before notifying the outside listener, so the listener sees
     * STATE_STOP and initAudio must run again before another play.
     */
    MediaPlayer.OnCompletionListener onPlayComplete = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            stop();
            if (completeListener != null) {
                completeListener.onCompletion(mp);
            }
        }
    };

    /*
     * Error listener
     */
    MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {

        // Releasing on error leaves the state at STOP; returning false reports the error as not
        // handled.
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            stop();
            return false;
        }
    };

    private AudioPlayer() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AudioPlayer getInstance() {
        if (sPlayer == null) {
            sPlayer = new AudioPlayer();
        }
        return sPlayer;
    }

    public AudioPref getAudioPref() {
        return mAudioPref;
    }

    public void initAudio(String songName, Context context) throws IOException {

        // Example: after play the state is 3, so the old player is stopped and released before a
        // new one replaces it; from IDLE (0) or STOP (5) nothing is released.
        if (currentState > STATE_IDLE && currentState < STATE_STOP) {
            stop();
        }
        currentState = STATE_PREPARING;

        /*
         * save metadata of the song
         */
        currentSongData = new Metadata();
        currentSongData.songPath = songName;

        mediaPlayer = new MediaPlayer();

        // songName is resolved inside fastsetup_audio/, and a missing asset makes openFd throw
        // IOException out of initAudio.
        AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(AUDIO_FOLDER_PATH + songName);

        mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

        assetFileDescriptor.close();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // prepare blocks until the asset can play, so the state reaches READY only when initAudio
        // returns normally.
        mediaPlayer.prepare();

        mediaPlayer.setOnCompletionListener(onPlayComplete);

        mediaPlayer.setOnErrorListener(onError);

        currentState = STATE_READY;
    }

    public void pause() {
        if (currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            currentState = STATE_PAUSE;
        }
    }

    public void play() {
        if (currentState == STATE_READY || currentState == STATE_PAUSE) {
            mediaPlayer.start();
            Log.i(TAG, "is playing: " + mediaPlayer.isPlaying());
            currentState = STATE_PLAYING;
        }
    }

    public void setAudioPref(AudioPref mAudioPref) {
        this.mAudioPref = mAudioPref;
    }

    public void setOnCompleteListener(MediaPlayer.OnCompletionListener completeListener) {
        this.completeListener = completeListener;
    }

    public void stop() {

        // The null check lets stop run more than once; any exception from stopping or releasing is
        // swallowed, so the state still ends as STOP.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                // errors while stopping are ignored
            }
        }
        mediaPlayer = null;
        currentState = STATE_STOP;
    }

    public static class AudioPref {

        private boolean disableAudio = false;

        public void disableAudio(boolean disable) {
            disableAudio = disable;
        }

        public boolean isDisabledAudio() {
            return disableAudio;
        }
    }
    /**
     * Holds the path of the current song.
     */
    public static class Metadata {
        public String songPath;

        private Metadata() {

        }
    }
}
