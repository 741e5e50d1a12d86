/*
 * Drives a play/pause image button around a shared AudioPlayer singleton and tracks whether a
 * sound is loaded and playing. Callers set the file and the button first, because play, pause and
 * completion all update the button image. Playing loads the file lazily, pausing persists a
 * disabled flag in the player's audio preferences, and playing clears that flag again. When a
 * track completes, the loaded state is reset, so the next play reloads the file from the start.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.fastsetup.AudioPlayer;

import java.io.IOException;

public class AudioUIHelper implements MediaPlayer.OnCompletionListener {


    private static final String TAG = AudioUIHelper.class.getSimpleName();
    private Context context;
    /**
     * Only playAudio sets this flag to true; nothing here clears it.
     */
    private boolean isAudioPlayedOnce ;
    public AudioUIHelper(Context context) {
        this.context = context;
    }
    private boolean isPlaying = false;
    private ImageView audioButton;
    private String currentFileName;
    private boolean isSoundInitialized = false;






    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlaying = false;
        // Clearing this flag forces the next playAudio call to reload currentFileName.
        isSoundInitialized = false;
        audioButton.setImageResource(R.drawable.audioon);
    }



    public void disableAudio(boolean true_false) {
        AudioPlayer.getInstance().getAudioPref().disableAudio(true_false);

    }

    /**
     * Loads the file into the shared player and registers this object for completion callbacks. It
     * returns false, leaving isSoundInitialized unchanged, when loading throws IOException.
     */
    public boolean initAudio(String fileName) {
        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        try {
            audioPlayer.initAudio(fileName,context);
            audioPlayer.setOnCompleteListener(this);
            isSoundInitialized = true;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean isAudioDisabled() {
        return AudioPlayer.getInstance().getAudioPref().isDisabledAudio();
    }

    public boolean isPlayedAlready() {
        return isAudioPlayedOnce;
    }



    public void pauseAudio() {
        Logger.debug(TAG, "pauseAudio", "pausing audio", null);
        AudioPlayer.getInstance().pause();
        isPlaying = false;
        audioButton.setImageResource(R.drawable.audiooff);
        // The paused state is saved as "audio disabled" in the shared preferences, so
        // isAudioDisabled reports true afterwards.
        disableAudio(true);
    }

    public void playAudio() {
        // The file is reloaded only after stopAudio, after a completed track, or before the first
        // load; a plain pause resumes without reloading.
        if(!isSoundInitialized) {
            initAudio(currentFileName);
        }
        AudioPlayer.getInstance().play();
        isAudioPlayedOnce = true;
        isPlaying = true;
        Logger.debug(TAG, "playAudio", "playing audio", null);
        audioButton.setImageResource(R.drawable.audioon);
        disableAudio(false);
    }
     /**
      * With 0 the sound loads and plays at once on the calling thread. Otherwise the Handler posts
      * to the calling thread's Looper, and playback starts after the delay only if the fragment is
      * still visible. For example, 1500 plays 1.5 seconds later, or not at all if the user has
      * moved on.
      */
     public void playAudioAfter(long millis, final BaseFragment fragment) {
            if(millis == 0) {
                boolean successfully_init_audio = initAudio(currentFileName);
                if(successfully_init_audio) {
                    Logger.debug(TAG, "playAudioAfter", "successfully initialized audio", null);
                    playAudio();
                }
                else {
                    Logger.debug(TAG, "playAudioAfter", "error initializing audio", null);
                }
            }else {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(fragment.isVisible()) {
                            boolean successfully_init_audio = initAudio(currentFileName);
                            if(successfully_init_audio) {
                                Logger.debug(TAG, "playAudioAfter", "successfully initialized audio", null);
                                playAudio();
                            }
                            else {
                                Logger.debug(TAG, "playAudioAfter", "error initializing audio", null);
                            }
                        }

                    }
                }, millis );
            }
      }
    public void setAudioButton(ImageView audioButton) {
        this.audioButton = audioButton;
        // The shared onClick listener toggles between pause and play according to isPlaying.
        audioButton.setOnClickListener(onClick);
    }
    public void setAudioFile(String file) {
        this.currentFileName = file;
    }
    public void stopAudio() {
        AudioPlayer.getInstance().stop();
        isSoundInitialized = false;
        isPlaying = false;
        Logger.debug(TAG, "stopAudio", "stopped audio", null);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isPlaying)
                pauseAudio();
            else {
                playAudio();
            }
        }

    };
}
