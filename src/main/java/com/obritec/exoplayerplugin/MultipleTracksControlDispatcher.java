package com.obritec.exoplayerplugin;

import c.a.a.a.v0;
import c.a.a.a.x1;

/**
 * Sends notification and session controls to the playlist manager so all tracks act together.
 * Every override returns false.
 */
public class MultipleTracksControlDispatcher extends v0 {
    
    // REFERENCES
    private final PlaylistNavigationManager playlistNavigationManager;
    private final ExoPlayerNotificationManager exoPlayerNotificationManager;
    
    // CONSTRUCTOR
    public MultipleTracksControlDispatcher(PlaylistNavigationManager playlistNavigationManager, ExoPlayerNotificationManager exoPlayerNotificationManager) {
        this.playlistNavigationManager = playlistNavigationManager;
        this.exoPlayerNotificationManager = exoPlayerNotificationManager;
    }
    
    // OVERRIDES
    @Override
    public boolean dispatchSetPlayWhenReady(x1 player, boolean playWhenReady) {
        
        // PAUSE ALL
        playlistNavigationManager.TogglePlayPauseTale(playWhenReady);
        
        // REFRESH NOTIFICATION
        exoPlayerNotificationManager.Invalidate();
        
        return false;
    }
    
    /**
     * A seek at or past the end goes one millisecond before the end. On a 60000 ms track, a request
     * of 60000 or more becomes 59999.
     */
    @Override
    public boolean dispatchSeekTo(x1 player, int windowIndex, long positionMs) {
        
        // EDGE CASE
        if(player.getDuration() <= positionMs) {
            playlistNavigationManager.SeekTale(player.getDuration() - 1);
            return false;
        }
        
        // SEEK ALL
        playlistNavigationManager.SeekTale(positionMs);
        
        return false;
    }
    
    @Override
    public boolean dispatchNext(x1 player) {
        // GLOBAL SKIP NEXT
        playlistNavigationManager.SkipToNext();
        
        return false;
    }
    
    @Override
    public boolean dispatchPrevious(x1 player) {
        
        // GLOBAL SKIP PREVIOUS
        playlistNavigationManager.SkipToPrevious();
        
        return false;
    }
    
    @Override
    public boolean dispatchSetRepeatMode(x1 player, int repeatMode) {
        
        // SET REPEATMODE
        player.f(repeatMode);
        
        // NOTIFICATION
        exoPlayerNotificationManager.SetNotificationSmallIcon();
        
        // A repeat mode change refreshes the small icon, not the whole notification.
        return false;
    }
    
    @Override
    public boolean dispatchSetShuffleModeEnabled(x1 player, boolean shuffleModeEnabled) {
        
        // SET SHUFFLE MODE
        player.v(shuffleModeEnabled);
        
        // REFRESH NOTIFICATION
        exoPlayerNotificationManager.Invalidate();
        
        return false;
    }
}
