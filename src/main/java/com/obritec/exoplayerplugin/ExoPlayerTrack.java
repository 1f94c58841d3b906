/*
 * Keeps one k2 in player and an on/off flag for a single track. The constructor creates the k2
 * once. The other methods use player without a null check, and after ReleasePlayer it stays null
 * until InitializeExoPlayer runs again. The flag, set by InitPlayTrack and SetTrackOnOff, decides
 * whether PlayPauseTrack passes its value on.
 */
package com.obritec.exoplayerplugin;

import android.content.Context;

import c.a.a.a.k2;

public class ExoPlayerTrack {
    
    protected Context context;
    public k2 player;
    protected boolean trackOnOff;
    
    // PLAYER
    public ExoPlayerTrack(Context gameContext) {
        context = gameContext;
        
        InitializeExoPlayer();
    }
    
    public void InitializeExoPlayer() {
        
        if (player == null) {
            
            player = new k2.b_2(context).x();
            player.i(false);
            player.d();
        }
    }
    
    public void PreparePlayback(int repeatMode) {
        
        player.f(repeatMode);
    }
    
    public void PlayPauseTrack(boolean isCurrentlyPlaying) {
        if(trackOnOff) player.i(isCurrentlyPlaying);
    }
    
    public void ResetPlayTrack(int mediaItemIndex) {
        
        player.o(mediaItemIndex, 0);
    }
    
    public void InitPlayTrack(int mediaItemIndex, boolean isTrackOn) {
        
        player.o(mediaItemIndex, 0);
        
        // A track started off stays paused, and PlayPauseTrack will not resume it until
        // SetTrackOnOff turns it on.
        trackOnOff = isTrackOn;
        player.i(isTrackOn);
    }
    
    public void ReleasePlayer() {
        
        if (player != null) {
            
            player.Q0();
            player = null;
        }
    }
    
    public void SeekTrack(long seekPosition) {
        
        long duration = player.getDuration();
        // With a duration of 60000 and a request of 150000, multiplier is 2 and the seek goes to
        // 30000. A request below the duration keeps multiplier 0 and is used unchanged. A duration
        // of 0 makes this long division throw ArithmeticException.
        long multiplier = seekPosition / duration;
        
        // Wrap positions beyond the track length back into range
        if(multiplier >= 1) {
            seekPosition -= (multiplier * duration);
        }
        
        player.Y(seekPosition);
    }
    
    public void SetTrackOnOff(boolean isTrackOn, boolean isCurrentlyPlaying) {
        trackOnOff = isTrackOn;
        // When not playing, only the flag changes, and the next PlayPauseTrack call applies it.
        if(isCurrentlyPlaying) player.i(isTrackOn);
    }
}
