package android.support.v4.media.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the support library's media session (android.support.v4.media.session
 * .MediaSessionCompat), with the minified member names the plug-in calls. The session lives in the
 * plug-in's own process: controller calls reach its callback at once, and what it sends to the
 * controllers (playback state, session events) is posted to the main looper, as Android delivers
 * it from another process.
 */
public class MediaSessionCompat {
    private final Token token = new Token(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Callbacks registered by the controllers of this session. */
    final List<MediaControllerCompat.a_2> controllerCallbacks = new CopyOnWriteArrayList<>();
    /** Receives the transport controls and commands; an empty one until set and once released. */
    volatile Callback callback = new Callback() {
    };
    volatile MediaMetadataCompat metadata;
    volatile PlaybackStateCompat playbackState;
    private volatile List<MediaDescriptionCompat> queue = new ArrayList<>();

    public MediaSessionCompat(Context context, String tag) {
    }

    /** Token a MediaControllerCompat connects with. */
    public Token d() {
        return token;
    }

    /** Active or not: nothing here depends on it. */
    public void h(boolean active) {
    }

    /** Sends a session event to every controller callback. */
    public void g(String event, Bundle extras) {
        Bundle sentExtras = extras != null ? new Bundle(extras) : null;
        for (MediaControllerCompat.a_2 controllerCallback : controllerCallbacks) {
            mainHandler.post(() -> controllerCallback.onSessionEvent(event, sentExtras));
        }
    }

    /** Keeps the playback state and tells every controller callback. */
    public void l(PlaybackStateCompat state) {
        playbackState = state;
        for (MediaControllerCompat.a_2 controllerCallback : controllerCallbacks) {
            mainHandler.post(() -> controllerCallback.onPlaybackStateChanged(state));
        }
    }

    /** Release: afterwards transport controls and commands reach nothing, and nothing is sent. */
    public void f() {
        callback = new Callback() {
        };
        controllerCallbacks.clear();
    }

    /** Sets the callback that receives the transport controls and commands. */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    public void setQueue(List<MediaDescriptionCompat> queue) {
        this.queue = queue;
    }

    /** The queue last set, one description per playlist item. */
    public List<MediaDescriptionCompat> getQueue() {
        return queue;
    }

    /** What a MediaControllerCompat connects with: the session itself. */
    public static final class Token {
        final MediaSessionCompat session;

        Token(MediaSessionCompat session) {
            this.session = session;
        }
    }

    /** Receives the transport controls and custom commands sent by controllers. */
    public abstract static class Callback {
        public void onSeekTo(long positionMs) {
        }

        public void onSkipToNext() {
        }

        public void onSkipToPrevious() {
        }

        public void onSetShuffleMode(int shuffleMode) {
        }

        public void onSetRepeatMode(int repeatMode) {
        }

        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
        }
    }
}
