package android.support.v4.media.session;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;

/**
 * Stand-in for the support library's media controller (android.support.v4.media.session
 * .MediaControllerCompat), with the minified member names the plug-in calls. It reaches its
 * in-process session directly: metadata and playback state are read live, transport controls and
 * commands go to the session's callback at once.
 */
public class MediaControllerCompat {
    private final MediaSessionCompat session;
    private final TransportControls transportControls;

    public MediaControllerCompat(Context context, MediaSessionCompat.Token token) {
        this.session = token.session;
        this.transportControls = new TransportControls(session);
    }

    /** The session's metadata, null when none was set. */
    public MediaMetadataCompat a() {
        return session.metadata;
    }

    /**
     * The session's playback state, null when none was set. While playing, its position is read
     * as of now, as Android's controller gives it.
     */
    public PlaybackStateCompat b() {
        PlaybackStateCompat state = session.playbackState;
        if (state == null) {
            return null;
        }
        MediaMetadataCompat metadata = session.metadata;
        long duration = metadata != null ? metadata.g(MediaMetadataCompat.METADATA_KEY_DURATION) : 0;
        return state.at(SystemClock.elapsedRealtime(), duration);
    }

    public TransportControls d() {
        return transportControls;
    }

    /** Registers a callback for the session's playback states and events. */
    public void e(a_2 callback) {
        session.controllerCallbacks.add(callback);
    }

    /** Sends a custom command to the session's callback; extras may be null. */
    public void g(String command, Bundle extras, ResultReceiver cb) {
        session.callback.onCommand(command, extras, cb);
    }

    /** Callback for what the session sends, empty by default. */
    public abstract static class a_2 {
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
        }

        public void onSessionEvent(String event, Bundle extras) {
        }
    }

    /** Transport controls, each reaching the session's callback. */
    public static final class TransportControls {
        private final MediaSessionCompat session;

        TransportControls(MediaSessionCompat session) {
            this.session = session;
        }

        /** Seek to. */
        public void a(long positionMs) {
            session.callback.onSeekTo(positionMs);
        }

        /** Shuffle mode: 0 none, 1 all, 2 group. */
        public void b(int shuffleMode) {
            session.callback.onSetShuffleMode(shuffleMode);
        }

        /** Repeat mode: 0 none, 1 one, 2 all. */
        public void setRepeatMode(int repeatMode) {
            session.callback.onSetRepeatMode(repeatMode);
        }

        /** Skip to next. */
        public void c() {
            session.callback.onSkipToNext();
        }

        /** Skip to previous. */
        public void d() {
            session.callback.onSkipToPrevious();
        }
    }
}
