/*
 * Wires a VideoView to a play/pause button, a replay button, a seek bar and a buffering spinner,
 * all supplied through a Builder. startVideo sets the URI and registers this object as the
 * player's listener. onPrepared starts playback and creates a ProgressHandler that, every 200 ms,
 * copies the playback position into the seek bar, whose maximum is the video duration. Pause,
 * toggle, resume, replay and stop start or cancel that polling through messages, and onCompletion
 * and onError hide the controls. stopVideo clears videoView, after which the null-guarded methods
 * do nothing.
 */
package com.garnelix.harmonyhub.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.garnelix.harmonyhub.R;

import java.lang.ref.WeakReference;

public final class VideoController
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener {

    private ImageView playPauseView;
    private ImageView replayView;
    private VideoView videoView;
    private Uri videoUri;
    private SeekBar seekBarVideoProgress;
    private ProgressBar bufferProgressBar;
    private Context context;

    /**
     * Null until onPrepared, and a new one is created on each prepare; every use checks for null.
     */
    private Handler seekBarProgressUpdater;

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The replay view is left as it is, so after completion only replay remains visible.
        playPauseView.setImageResource(R.drawable.control_play);

        if (seekBarProgressUpdater != null) {
            seekBarProgressUpdater.sendEmptyMessage(ProgressHandler.STOP_PROGRESS_UPDATE);
            // The progress is reset only when polling had started.
            seekBarVideoProgress.setProgress(0);
        }

        playPauseView.setVisibility(View.INVISIBLE);
        seekBarVideoProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        playPauseView.setVisibility(View.INVISIBLE);
        seekBarVideoProgress.setVisibility(View.INVISIBLE);
        bufferProgressBar.setVisibility(View.INVISIBLE);
        // Returning false reports the error as not handled by this listener.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start and end are acted on; all other info codes are ignored.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                bufferProgressBar.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                bufferProgressBar.setVisibility(View.INVISIBLE);
                break;
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (videoView != null) {
            // The handler is created after start because its constructor reads the duration, which
            // is available only once the video is prepared.
            videoView.start();
            seekBarProgressUpdater = new ProgressHandler(this);
            // START only schedules the first UPDATE, so the seek bar first moves about 400 ms
            // after prepare (200 ms plus 200 ms).
            seekBarProgressUpdater.sendEmptyMessageDelayed(ProgressHandler.START_PROGRESS_UPDATE, ProgressHandler.TIME_DELAY_MESSGE);
            playPauseView.setVisibility(View.VISIBLE);
            seekBarVideoProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message loop: START schedules an UPDATE, each UPDATE copies the position and reschedules
     * itself, and STOP drops every pending message.
     */
    public static class ProgressHandler extends Handler {
        public static final int START_PROGRESS_UPDATE = 2000;
        public static final int STOP_PROGRESS_UPDATE = 2001;
        public static final int UPDATE_CURRENT_PROGRESS = 2002;

        public static final int TIME_DELAY_MESSGE = 200;

        private final WeakReference<VideoController> videoControllerReference;

        public ProgressHandler(VideoController videoController) {
            // Bound to the main looper, so the seek bar is updated on the UI thread.
            super(Looper.getMainLooper());
            // The weak reference keeps queued messages from holding the controller alive.
            videoControllerReference = new WeakReference<>(videoController);
            // The seek bar range is in milliseconds, because getDuration and getCurrentPosition
            // use the same unit.
            videoController.seekBarVideoProgress.setMax(videoController.videoView.getDuration());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PROGRESS_UPDATE:
                    sendEmptyMessageDelayed(UPDATE_CURRENT_PROGRESS, TIME_DELAY_MESSGE);
                    break;
                case UPDATE_CURRENT_PROGRESS:
                    VideoController videoController = videoControllerReference.get();
                    // Returning without rescheduling ends the polling chain once the controller is
                    // gone or stopVideo has cleared the view.
                    if (videoController == null || videoController.videoView == null) {
                        return;
                    }

                    int currentPosition = videoController.videoView.getCurrentPosition();
                    videoController.seekBarVideoProgress.setProgress(currentPosition);
                    // keep polling the playback position
                    sendEmptyMessageDelayed(UPDATE_CURRENT_PROGRESS, TIME_DELAY_MESSGE);
                    break;
                case STOP_PROGRESS_UPDATE:
                    // Passing null removes every pending message of this handler, including a
                    // queued UPDATE.
                    removeCallbacksAndMessages(null);
                    break;
            }
        }
    }

    /**
     * The replay view, play/pause view and seek bar are dereferenced here, and the progress bar in
     * startVideo, so the Builder must have set all of them.
     */
    public VideoController(Context context, Builder builder) {
        this.context = context;
        this.videoView = builder.videoView;
        this.videoUri = builder.videoUri;
        this.playPauseView = builder.playPauseView;
        this.bufferProgressBar = builder.progressBar;
        this.replayView = builder.replayView;
        this.seekBarVideoProgress = builder.seekBarVideoProgress;

        this.replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replayVideo();
            }
        });

        playPauseView.setImageResource(R.drawable.control_pause);
        this.playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPauseVideo();
            }
        });

        seekBarVideoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the polling's own setProgress calls would otherwise seek
                // the video back to where it already is.
                if (fromUser && videoView != null) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The icon changes only if the video was playing, but polling is cancelled either way.
     */
    public void pauseVideo() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseView.setImageResource(R.drawable.control_play);
            }
        }

        if (seekBarProgressUpdater != null) {
            seekBarProgressUpdater.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing while playing. Otherwise it restarts playback and shows the controls that
     * onCompletion hid.
     */
    public void replayVideo() {
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.start();
            } else {
                return;
            }

            playPauseView.setImageResource(R.drawable.control_pause);
            playPauseView.setVisibility(View.VISIBLE);
            seekBarVideoProgress.setVisibility(View.VISIBLE);
            if (seekBarProgressUpdater != null) {
                seekBarProgressUpdater.sendEmptyMessage(ProgressHandler.START_PROGRESS_UPDATE);
            }
        }
    }

    /**
     * The icon changes only if the video was not playing, but polling is restarted either way.
     */
    public void resumeVideo() {
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.resume();
                playPauseView.setImageResource(R.drawable.control_pause);
            }
        }

        if (seekBarProgressUpdater != null) {
            seekBarProgressUpdater.sendEmptyMessage(ProgressHandler.START_PROGRESS_UPDATE);
        }
    }

    public void startVideo() {
        // Listeners are registered before the video prepares, so onPrepared and onInfo fire for
        // this load.
        videoView.setVideoURI(videoUri);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        // Draws the video surface above the window; stopVideo undoes this.
        videoView.setZOrderOnTop(true);
        playPauseView.setVisibility(View.INVISIBLE);
        seekBarVideoProgress.setVisibility(View.INVISIBLE);
        seekBarVideoProgress.setProgress(0);

        // Tints the buffering spinner with the btn_bgcolor_green color, using MULTIPLY mode.
        bufferProgressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.btn_bgcolor_green), android.graphics.PorterDuff.Mode.MULTIPLY);
        bufferProgressBar.setVisibility(View.VISIBLE);
    }

    public void stopVideo() {
        // Polling is cancelled before playback stops, so no UPDATE reads a stopped view.
        if (seekBarProgressUpdater != null) {
            seekBarProgressUpdater.removeCallbacksAndMessages(null);
        }

        if (videoView != null) {
            videoView.stopPlayback();
            seekBarVideoProgress.setProgress(0);
            videoView.setVisibility(View.INVISIBLE);
            videoView.setZOrderOnTop(false);
        }

        // Cleared even when it was already null; later calls then skip their work, and a pending
        // UPDATE stops.
        videoView = null;
    }

    /**
     * Pausing also cancels polling, and playing restarts it with START.
     */
    public void togglePlayPauseVideo() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseView.setImageResource(R.drawable.control_play);

                if (seekBarProgressUpdater != null) {
                    seekBarProgressUpdater.removeCallbacksAndMessages(null);
                }
            } else {
                videoView.start();
                playPauseView.setImageResource(R.drawable.control_pause);
                if (seekBarProgressUpdater != null) {
                    seekBarProgressUpdater.sendEmptyMessage(ProgressHandler.START_PROGRESS_UPDATE);
                }
            }
        }
    }

    /**
     * Collects the views and URI. Every view must be set before build, because the constructor and
     * startVideo use them without checks.
     */
    public static class Builder {
        private VideoView videoView;
        private Uri videoUri;
        private ImageView playPauseView;
        private ImageView replayView;
        private SeekBar seekBarVideoProgress;
        private ProgressBar progressBar;

        public VideoController build(Context context) {
            return new VideoController(context, this);
        }

        public Builder setPlayPauseView(ImageView playPauseView) {
            this.playPauseView = playPauseView;
            return this;
        }

        public Builder setReplayView(ImageView replayView) {
            this.replayView = replayView;
            return this;
        }

        public Builder setSeekBarVideoProgress(SeekBar seekBarVideoProgress) {
            this.seekBarVideoProgress = seekBarVideoProgress;
            return this;
        }

        public Builder setVideoBufferProgress(ProgressBar progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        public Builder setVideoUri(String videoUri) {
            // The string is parsed with Uri.parse; a null string is not handled here.
            this.videoUri = Uri.parse(videoUri);
            return this;
        }

        public Builder setVideoView(VideoView videoView) {
            this.videoView = videoView;
            return this;
        }
    }
}
