package com.obritec.exoplayerplugin;

import android.content.Context;

public class ExoPlayerMusicTrack extends ExoPlayerCompositionTrack {
    public ExoPlayerMusicTrack(Context context) {
        super(context);
    }

    /**
     * On/off is recalculated for the item at mediaItemIndex after the jump.
     */
    public void PlayTrack(int mediaItemIndex, long trackTimePosition) {
        player.o(mediaItemIndex, trackTimePosition);

        UpdateAndApplyCurrentTrackOnOff();
    }

    /**
     * When updateImmediately is false only the flag changes. When switching on immediately, it
     * seeks before the track is enabled.
     */
    public void SetTrackOnOff(boolean isOnOff, boolean updateImmediately, long trackTimePosition) {
        trackOnOff = isOnOff;
        // Kept for tales too, so the next tale's update does not undo the choice.
        trackTaleOnOff = isOnOff;

        if (updateImmediately) {
            if (trackOnOff) {
                SeekTrack(trackTimePosition);
            }

            player.i(trackOnOff);
        }
    }
}
