package com.obritec.exoplayerplugin;

import android.content.Context;

/**
 * Main track, and the only one carrying the controller's PlaybackStateListener.
 */
public class ExoPlayerMainTrack extends ExoPlayerCompositionTrack {
    private final AudioTracksController.PlaybackStateListener playbackStateListener;

    public ExoPlayerMainTrack(Context context, AudioTracksController.PlaybackStateListener playbackStateListener) {
        super(context);
        this.playbackStateListener = playbackStateListener;
        player.l(playbackStateListener);
    }

    public void PreparePlayback(RepeatMode repeatMode, boolean shuffleMode) {
        repeatMode.SetPlayerRepeatMode(player);

        player.v(shuffleMode);
    }

    /**
     * The listener is detached before the player is released.
     */
    public void ReleaseVOTrack() {
        if (player != null) {
            player.A(playbackStateListener);
        }

        ReleasePlayer();
    }

    /**
     * Returns the index after the skip. On/off is reapplied because the new item may have a
     * different composition type.
     */
    public int SkipToNext() {
        // Save current repeat mode and temporarily switch to repeat-all so skipping wraps around the playlist
        int currentRepeatMode = player.m();
        player.f(2);

        player.V();

        // Restore repeat mode
        player.f(currentRepeatMode);

        UpdateAndApplyCurrentTrackOnOff();

        return player.N();
    }

    /**
     * Same wrap-around and on/off handling as SkipToNext.
     */
    public int SkipToPrevious() {
        // Save current repeat mode and temporarily switch to repeat-all so skipping wraps around the playlist
        int currentRepeatMode = player.m();
        player.f(2);

        player.Y(0);
        player.W();

        // Restore repeat mode
        player.f(currentRepeatMode);

        UpdateAndApplyCurrentTrackOnOff();

        return player.N();
    }
}
