/*
 * Extends a basic track with two remembered switches, one for tales and one for lullaby songs, and
 * chooses between them by the CompositionType of the current media item. InitPlayTrack and the two
 * setters store the switches. UpdateCurrentTrackOnOff copies the matching switch into trackOnOff,
 * and UpdateAndApplyCurrentTrackOnOff also passes it to player.i.
 */
package com.obritec.exoplayerplugin;

import android.content.Context;

import c.a.a.a.m1;

public class ExoPlayerCompositionTrack extends ExoPlayerTrack {
    protected boolean trackTaleOnOff;
    protected boolean trackLullabySongOnOff;

    public ExoPlayerCompositionTrack(Context context) {
        super(context);
    }

    public void InitPlayTrack(int mediaItemIndex, boolean trackTaleOnOff, boolean trackLullabySongOnOff) {
        player.o(mediaItemIndex, 0);

        this.trackTaleOnOff = trackTaleOnOff;
        this.trackLullabySongOnOff = trackLullabySongOnOff;
        UpdateAndApplyCurrentTrackOnOff();
    }

    public void SetTrackLullabySongOnOff(boolean isOnOff, boolean updateImmediately) {
        trackLullabySongOnOff = isOnOff;
        SetTrackOnOff(isOnOff, updateImmediately);
    }

    public void SetTrackTaleOnOff(boolean isOnOff, boolean updateImmediately) {
        trackTaleOnOff = isOnOff;
        SetTrackOnOff(isOnOff, updateImmediately);
    }

    public void UpdateAndApplyCurrentTrackOnOff() {
        UpdateCurrentTrackOnOff();
        player.i(trackOnOff);
    }

    /**
     * A null item, or any type outside 1 and 2, keeps the current trackOnOff. For example, type 2
     * with trackLullabySongOnOff false sets trackOnOff to false.
     */
    public void UpdateCurrentTrackOnOff() {
        m1 mediaItem = player.u();

        if (mediaItem != null) {
            TaleMetaData taleMetaData = (TaleMetaData)mediaItem.b.h;
            int compositionType = taleMetaData.CompositionType;

            switch (compositionType) {
                case 0:
                    // Other composition types leave trackOnOff unchanged
                    break;
                case 1:
                    trackOnOff = trackTaleOnOff;
                    break;
                case 2:
                    trackOnOff = trackLullabySongOnOff;
                    break;
            }
        }
    }
}
