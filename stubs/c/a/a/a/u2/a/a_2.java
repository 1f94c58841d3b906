package c.a.a.a.u2.a;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import c.a.a.a.m1;
import c.a.a.a.u0;
import c.a.a.a.v0;
import c.a.a.a.x1;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player library's media session connector (minified name a_2). It is the
 * session's callback: transport controls go through the control dispatcher to the player, custom
 * commands to the command receivers. It listens to the player and keeps the session's playback
 * state, metadata and queue up to date. The playback state is set once the call that raised the
 * player's events has returned, so a state that the session was given meanwhile does not stay.
 */
public class a_2 {
    /** Actions the connector itself handles; the navigator's are added to them. */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE;

    private final MediaSessionCompat mediaSession;
    private final ComponentListener componentListener = new ComponentListener();
    private final List<c_2> commandReceivers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable playbackStateUpdate = this::updatePlaybackState;
    private x1 player;
    private u0 controlDispatcher = new v0();
    private b_2 queueNavigator;
    private h metadataProvider;

    public a_2(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(componentListener);
    }

    /** Queue navigator. */
    public void N(b_2 queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    /** Player: listened to instead of the previous one; the session is updated from it. */
    public void M(x1 player) {
        if (this.player != null) {
            this.player.A(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.l(componentListener);
            updateQueue();
            updatePlaybackState();
            E();
        }
    }

    /** Control dispatcher. */
    public void K(u0 controlDispatcher) {
        this.controlDispatcher = controlDispatcher;
    }

    /** Adds a custom command receiver. */
    public void I(c_2 commandReceiver) {
        commandReceivers.add(commandReceiver);
    }

    /** Metadata provider. */
    public void L(h metadataProvider) {
        this.metadataProvider = metadataProvider;
    }

    /** Sets the session's metadata from the provider now. */
    public void E() {
        if (player != null && metadataProvider != null) {
            mediaSession.setMetadata(metadataProvider.getMetadata(player));
        }
    }

    private long supportedActions() {
        long navigatorActions = queueNavigator != null
                ? queueNavigator.getSupportedQueueNavigatorActions(player)
                : 0;
        return ACTIONS | navigatorActions;
    }

    /** Sets the playback state on the main looper, once for a burst of player events. */
    private void postPlaybackState() {
        mainHandler.removeCallbacks(playbackStateUpdate);
        mainHandler.post(playbackStateUpdate);
    }

    private void updatePlaybackState() {
        int state;
        switch (player.getPlaybackState()) {
            case 2:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case 3:
                state = player.getPlayWhenReady()
                        ? PlaybackStateCompat.STATE_PLAYING
                        : PlaybackStateCompat.STATE_PAUSED;
                break;
            case 4:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }
        mediaSession.l(new PlaybackStateCompat.b_2()
                .c(supportedActions())
                .h(state, player.getCurrentPosition(), 1f)
                .b());
    }

    /** One description per playlist item, from the navigator. */
    private void updateQueue() {
        if (queueNavigator == null) {
            return;
        }
        List<MediaDescriptionCompat> queue = new ArrayList<>();
        for (int i = 0; i < player.R(); i++) {
            queue.add(queueNavigator.getMediaDescription(player, i));
        }
        mediaSession.setQueue(queue);
    }

    /** Receives the custom commands sent to the session. */
    public interface c_2 {
        /** Returns true when the command was handled. */
        boolean onCommand(x1 player, u0 controlDispatcher, String command, Bundle extras, ResultReceiver cb);
    }

    /** Gives the session's metadata for the player's current item. */
    public interface h {
        MediaMetadataCompat getMetadata(x1 player);
    }

    /** The session's callback and the player's listener. */
    private final class ComponentListener extends MediaSessionCompat.Callback implements x1.e {
        // SESSION
        @Override
        public void onSeekTo(long positionMs) {
            controlDispatcher.dispatchSeekTo(player, player.N(), positionMs);
        }

        @Override
        public void onSkipToNext() {
            if ((supportedActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                controlDispatcher.dispatchNext(player);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if ((supportedActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                controlDispatcher.dispatchPrevious(player);
            }
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            controlDispatcher.dispatchSetShuffleModeEnabled(player, shuffleMode == 1 || shuffleMode == 2);
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            controlDispatcher.dispatchSetRepeatMode(player, repeatMode);
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            for (c_2 commandReceiver : commandReceivers) {
                if (commandReceiver.onCommand(player, controlDispatcher, command, extras, cb)) {
                    return;
                }
            }
        }

        // PLAYER
        @Override
        public void onMediaItemTransition(m1 mediaItem, int reason) {
            postPlaybackState();
            E();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            postPlaybackState();
            E();
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            postPlaybackState();
            E();
        }

        @Override
        public void onTimelineChanged() {
            updateQueue();
            postPlaybackState();
            E();
        }

        @Override
        public void onPositionDiscontinuity() {
            postPlaybackState();
            E();
        }
    }
}
