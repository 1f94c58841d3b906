/*
 * Supplies the notification's buttons for the shared playback. It extends k and fixes the action
 * list to previous, play or pause, and next, choosing play or pause from the static
 * PlaylistNavigationManager.IsGlobalPlaying rather than from the x1 passed in. The compact view
 * normally shows the play or pause button and next.
 */
package com.obritec.exoplayerplugin;

import android.content.Context;

import c.a.a.a.x1;

import com.google.android.exoplayer2.ui.k;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultipleTracksNotificationManager extends k {
    
    public MultipleTracksNotificationManager(Context context,
                                             String channelId,
                                             int notificationId,
                                             k.d mediaDescriptionAdapter,
                                             k.f notificationListener) {
        
        super(context, channelId, notificationId, mediaDescriptionAdapter, notificationListener);
    }
    
    /* METHODS */
    @Override
    protected List<String> getActions(x1 player) {
        
        // The order is fixed, so previous sits at index 0, play or pause at 1 and next at 2.
        List<String> actions = new ArrayList<>();
        actions.add("com.google.android.exoplayer.prev");
        actions.add(PlaylistNavigationManager.IsGlobalPlaying ? "com.google.android.exoplayer.pause" : "com.google.android.exoplayer.play");
        actions.add("com.google.android.exoplayer.next");
        
        return actions;
    }
    
    @Override
    protected int[] getActionIndicesForCompactView(List<String> actionNames, x1 player) {
        
        int pauseIndex = actionNames.indexOf("com.google.android.exoplayer.pause");
        int playIndex = actionNames.indexOf("com.google.android.exoplayer.play");
        int skipNextIndex = actionNames.indexOf("com.google.android.exoplayer.next");
        
        // For prev, pause, next with IsGlobalPlaying true, pauseIndex is 1, playIndex is -1 and
        // the result is [1, 2]. If the flag changed after the list was built, neither play nor
        // pause matches and only [2] is returned; copyOf trims the unused slots.
        int[] actionIndices = new int[3];
        int actionCounter = 0;
        
        // PLAY PAUSE
        if((pauseIndex != -1) && PlaylistNavigationManager.IsGlobalPlaying) {
            actionIndices[actionCounter++] = pauseIndex;
        } else if((playIndex != -1) && !PlaylistNavigationManager.IsGlobalPlaying) {
            actionIndices[actionCounter++] = playIndex;
        }
        
        // NEXT
        if(skipNextIndex != -1) {
            actionIndices[actionCounter++] = skipNextIndex;
        }
        
        return Arrays.copyOf(actionIndices, actionCounter);
    }
}
