/*
 * Coordinates a main track, an additional music track and two white-noise tracks, each wrapping
 * its own player, and keeps the main and additional players' playlists in step so one playlist
 * index names the same tale in both. StartPlayback builds the media items, fills the playlists
 * from a boolean mask of active tales, sets volumes and starts every track. UpdatePlaylist later
 * brings the playlists in line with a new mask by inserting or removing entries, relying on them
 * staying sorted by global tale index. Removing the entry at mainPlayer.N() is put off in
 * indexOfItemToRemoveFromPlaylist until RemoveDelayedItemIfAny runs, and two static flags hold the
 * shared play state and a one-second skip lock.
 */
package com.obritec.exoplayerplugin;

import android.support.v4.media.session.PlaybackStateCompat;

import c.a.a.a.k2;

import java.util.Timer;
import java.util.TimerTask;

public class PlaylistNavigationManager{
    /**
     * Static, so it is shared by every instance; TogglePlayPauseTale writes it and SetTrackOnOff
     * passes it on, so a track switched on while paused follows the global state.
     */
    public static boolean IsGlobalPlaying = true;
    /**
     * Set by DoBlockNavigationTaps and cleared by its timer one second later; while it is true,
     * SkipToNext and SkipToPrevious do nothing.
     */
    public static boolean IsOngoingManualTransition = false;

    private final k2 mainPlayer;
    private final k2 additionalPlayer;
    private final k2 whiteNoise1Player;
    private final k2 whiteNoise2Player;

    private final ExoPlayerMainTrack mainTrack;
    private final ExoPlayerMusicTrack additionalTrack;
    private final ExoPlayerTrack whiteNoise1Track;
    private final ExoPlayerTrack whiteNoise2Track;

    private final TalesMetaDataRepository talesMetaDataRepository;
    private final AudioTracksController.MediaSessionStateManager mediaSessionStateMan;
    /**
     * Playlist index of a removal that is still pending, or -1 for none; UpdatePlaylist shifts it
     * when entries are inserted or removed before it, so it keeps naming the same item.
     */
    private int indexOfItemToRemoveFromPlaylist = -1;

    public PlaylistNavigationManager(ExoPlayerMainTrack mainTrack, ExoPlayerMusicTrack additionalTrack,
                                     ExoPlayerTrack whiteNoise1Track, ExoPlayerTrack whiteNoise2Track,
                                     TalesMetaDataRepository talesMetaDataRepository, AudioTracksController.MediaSessionStateManager mediaSessionStateMan) {
        this.mainTrack = mainTrack;
        this.additionalTrack = additionalTrack;
        this.whiteNoise1Track = whiteNoise1Track;
        this.whiteNoise2Track = whiteNoise2Track;

        this.mainPlayer = mainTrack.player;
        this.additionalPlayer = additionalTrack.player;
        this.whiteNoise1Player = whiteNoise1Track.player;
        this.whiteNoise2Player = whiteNoise2Track.player;

        this.talesMetaDataRepository = talesMetaDataRepository;
        this.mediaSessionStateMan = mediaSessionStateMan;
    }

    /**
     * The flag is raised before the timer is scheduled; after 1000 ms the timer clears it and
     * cancels its own Timer so the timer thread can end.
     */
    private void DoBlockNavigationTaps() {
        IsOngoingManualTransition = true;

        final Timer timer=new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                IsOngoingManualTransition = false;

                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Appends the entry at valueIndex to both players, so their playlists keep the same length and
     * matching positions.
     */
    private void addPlaylistTrack(int valueIndex) {
        mainPlayer.c(talesMetaDataRepository.GetMainMediaItems().get(valueIndex));
        additionalPlayer.c(talesMetaDataRepository.GetAdditionalMediaItems().get(valueIndex));
    }

    /**
     * Records the index only when it equals mainPlayer.N(); a false result tells the caller to
     * remove at once. Only one pending index is kept, so a second deferral overwrites the first.
     */
    private boolean delayRemoveOfItemIfNeeded(int index) {
        //Remove item from playlist is delayed, until item is not active anymore in the player
        boolean isNeededDelay = mainPlayer.N() == index;
        if(isNeededDelay) {
            indexOfItemToRemoveFromPlaylist = index;
        }
        return isNeededDelay;
    }

    /**
     * Maps array slots 0 to 3 onto SetTrackVolume indices 1 to 4; givenVolumes needs at least four
     * entries, and any beyond four are ignored.
     */
    private void initVolumes(float[] givenVolumes) {
        for (int i = 0; i < 4; i++) {
            this.SetTrackVolume(i+1, givenVolumes[i]);
        }
    }

    /**
     * Inserts at the same position in both players so the two playlists stay aligned.
     */
    private void insertPlaylistTrack(int indexToInsert, int valueIndex) {
        mainPlayer.a(indexToInsert, talesMetaDataRepository.GetMainMediaItems().get(valueIndex));
        additionalPlayer.a(indexToInsert, talesMetaDataRepository.GetAdditionalMediaItems().get(valueIndex));
    }

    private void removePlaylistTrack(int indexToRemove) {
        mainPlayer.X(indexToRemove);
        additionalPlayer.X(indexToRemove);
    }

    /**
     * Clears the pending removal only when it names this index, as when a tale is made active
     * again before its deferred removal ran.
     */
    private void resetDelayedRemoveItem(int index) {
        if(indexOfItemToRemoveFromPlaylist == index) {
            indexOfItemToRemoveFromPlaylist = -1;
        }
    }

    //--- public methods ---

    public int ConvertGlobalIndexToPlaylistIndex(boolean[] listActive, int index) {
        // Counts the active entries before index. Example: {true,false,true,true} with index 3
        // counts slots 0 and 2, giving 2. An index past the end lets the loop finish and returns
        // every active entry, here 3.
        int validPlaylistIndex = 0;
        for (int i = 0; i < listActive.length; i++) {
            if(i == index) {
                return validPlaylistIndex;
            }
            if(listActive[i]) {
                validPlaylistIndex++;
            }
        }
        return validPlaylistIndex;
    }

    /**
     * Adds active tales in ascending global order, which UpdatePlaylist depends on, then gives
     * each white-noise player one item, so the white-noise list needs at least two.
     */
    public void InitPlaylist(boolean[] isActiveTaleInList) {
        for (int i = 0; i < isActiveTaleInList.length; i++) {
            if(isActiveTaleInList[i]) {
                addPlaylistTrack(i);
            }
        }

        //Additional media items - WhiteNoise
        this.whiteNoise1Player.c(talesMetaDataRepository.GetWhiteNoiseMediaItems().get(0));
        this.whiteNoise2Player.c(talesMetaDataRepository.GetWhiteNoiseMediaItems().get(1));
    }

    /**
     * Applies a removal that UpdatePlaylist put off and clears the marker; with nothing pending it
     * does nothing.
     */
    public void RemoveDelayedItemIfAny() {
        if(this.indexOfItemToRemoveFromPlaylist >= 0) {
            this.removePlaylistTrack(this.indexOfItemToRemoveFromPlaylist);
            this.indexOfItemToRemoveFromPlaylist = -1; //reset item to remove
        }
    }

    /**
     * Seeks the main and additional tracks to the same time so they stay aligned, then tells the
     * media session.
     */
    public void SeekTale(long seekToMillis) {
        mainTrack.SeekTrack(seekToMillis);
        additionalTrack.SeekTrack(seekToMillis);

        mediaSessionStateMan.SendSeekToCommand();
    }

    /**
     * Only the main player gets this mode; the other tracks are given a fixed value through
     * PreparePlayback(1).
     */
    public void SetRepeatMode(RepeatMode newMode) {
        newMode.SetPlayerRepeatMode(mainTrack.player);
    }

    /**
     * Indices 0 and 1 both act on the main track, as lullaby and tale; the music track also gets
     * the main player's current position so it can start in step. Any other index is ignored.
     */
    public void SetTrackOnOff(int trackIndex, boolean flag) {
        switch (trackIndex) {
            case 0:
                mainTrack.SetTrackLullabySongOnOff(flag, IsGlobalPlaying);
                break;
            case 1:
                mainTrack.SetTrackTaleOnOff(flag, IsGlobalPlaying);
                break;
            case 2:
                additionalTrack.SetTrackOnOff(flag, IsGlobalPlaying, mainTrack.player.getCurrentPosition());
                break;
            case 3:
                whiteNoise1Track.SetTrackOnOff(flag, IsGlobalPlaying);
                break;
            case 4:
                whiteNoise2Track.SetTrackOnOff(flag, IsGlobalPlaying);
                break;
        }
    }

    /**
     * Indices start at 1 here, unlike SetTrackOnOff: index 1 sets the main player's volume, which
     * serves both lullaby and tale. 0 and values above 4 do nothing.
     */
    public void SetTrackVolume(int trackIndex, float volumeLevel) {
        switch (trackIndex) {
            case 1:
                mainTrack.player.c1(volumeLevel);
                break;
            case 2:
                additionalTrack.player.c1(volumeLevel);
                break;
            case 3:
                whiteNoise1Track.player.c1(volumeLevel);
                break;
            case 4:
                whiteNoise2Track.player.c1(volumeLevel);
                break;
        }
    }

    /**
     * Only the first tap within a second takes effect. The main track chooses the new index, the
     * additional track restarts at that index from position 0, and then all tracks are set
     * playing.
     */
    public void SkipToNext() {
        if(!IsOngoingManualTransition) { //Protect from taping Next multiple times too swiftly
            DoBlockNavigationTaps();

            int newMediaItemIndex = mainTrack.SkipToNext();
            this.additionalTrack.PlayTrack(newMediaItemIndex, 0L);

            this.TogglePlayPauseTale(true);
            mediaSessionStateMan.SetPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
        }
    }

    public void SkipToPrevious() {
        if(!IsOngoingManualTransition) { //Protect from taping Previous multiple times too swiftly
            DoBlockNavigationTaps();

            // Same steps as SkipToNext, with the main track choosing the previous index.
            int newMediaItemIndex = this.mainTrack.SkipToPrevious();
            this.additionalTrack.PlayTrack(newMediaItemIndex, 0L);

            this.TogglePlayPauseTale(true);
            mediaSessionStateMan.SetPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
        }
    }

    /**
     * The order matters: media items are built before InitPlaylist reads them. isTrackOn needs at
     * least 5 entries, and a shuffleMode of 1 turns shuffle on.
     */
    public void StartPlayback(int[] talesIds, boolean[] isActiveTaleInList, float[] trackVolumes, boolean[] isTrackOn,
                              int activeTaleIndex, RepeatMode repeatMode, int shuffleMode) {
        // Set before any track starts, so the tracks begin in the playing state.
        IsGlobalPlaying = true;

        this.talesMetaDataRepository.BuildMediaItems(talesIds);
        this.InitPlaylist(isActiveTaleInList);
        this.initVolumes(trackVolumes);

        // Turns activeTaleIndex from a position in the full list into a position in the playlist,
        // which holds only active tales.
        int validIndex = this.ConvertGlobalIndexToPlaylistIndex(isActiveTaleInList, activeTaleIndex);

        // Any value other than 1 leaves shuffle off.
        boolean shuffleModeEnabled = shuffleMode == 1;
        this.mainTrack.PreparePlayback(repeatMode, shuffleModeEnabled);
        this.additionalTrack.PreparePlayback(1);
        this.whiteNoise1Track.PreparePlayback(1);
        this.whiteNoise2Track.PreparePlayback(1);

        this.talesMetaDataRepository.InvalidateCurrentTaleMetaData(activeTaleIndex);

        //Start playback
        this.mainTrack.InitPlayTrack(validIndex,
                isTrackOn[1], //Main tale
                isTrackOn[0]); //Main lullaby

        // Starts at the same validIndex as the main track so both play the same tale.
        this.additionalTrack.InitPlayTrack(validIndex,
                isTrackOn[2], //Music
                false);

        // Each white-noise player holds a single item, so both start at index 0.
        this.whiteNoise1Track.InitPlayTrack(0, isTrackOn[3]);
        this.whiteNoise2Track.InitPlayTrack(0, isTrackOn[4]);
    }

    public void TogglePlayPauseTale() {
        // Flips the shared flag and applies the result to all tracks.
        this.TogglePlayPauseTale(!IsGlobalPlaying);
    }

    public void TogglePlayPauseTale(Boolean playFlag) {
        // The shared flag is set first, then passed to all four tracks so they play or pause
        // together, and the media session is told last.
        IsGlobalPlaying = playFlag;
        mainTrack.PlayPauseTrack(IsGlobalPlaying);
        additionalTrack.PlayPauseTrack(IsGlobalPlaying);
        whiteNoise1Track.PlayPauseTrack(IsGlobalPlaying);
        whiteNoise2Track.PlayPauseTrack(IsGlobalPlaying);

        mediaSessionStateMan.SendPlayPauseCommand();
    }

    /**
     * Walks global indices in order. For an active tale it scans for a match and inserts before
     * the first larger global index, or appends. Example: playlist {0,3}, tale 2 active: slot 0
     * holds 0, slot 1 holds 3 > 2, so it inserts at 1, giving {0,2,3}.
     */
    public void UpdatePlaylist(boolean[] isActiveTaleInList) {
        boolean foundUpdatedItem = false;
        int checkIndex = 0;
        for (int i = 0; i < isActiveTaleInList.length; i++) {
            if(isActiveTaleInList[i]) {
                checkIndex = 0;
                foundUpdatedItem = false;
                while (checkIndex < mainPlayer.R()) {
                    int playlistTaleGlobalIndex = talesMetaDataRepository.GetTaleGlobalIndex(mainPlayer.x(checkIndex));
                    if(playlistTaleGlobalIndex == i) { //item is already in the list
                        foundUpdatedItem = true;
                        // An active item is no longer to be removed.
                        resetDelayedRemoveItem(checkIndex);
                        break;
                    } else if(playlistTaleGlobalIndex > i) { //item is not on list, insert on current index
                        foundUpdatedItem = true;
                        // Inserting at checkIndex moves a stored index at or after it one up.
                        if(indexOfItemToRemoveFromPlaylist >= checkIndex) {
                            indexOfItemToRemoveFromPlaylist++;
                        }
                        insertPlaylistTrack(checkIndex, i);
                        break;
                    }
                    checkIndex++;
                }
                if(!foundUpdatedItem) { //all checked values are smaller than the searched one
                    addPlaylistTrack(i);
                }
            } else {
                checkIndex = 0;
                while (checkIndex < mainPlayer.R()) {
                    int playlistTaleGlobalIndex = talesMetaDataRepository.GetTaleGlobalIndex(mainPlayer.x(checkIndex));
                    if(playlistTaleGlobalIndex == i) {
                        if(!delayRemoveOfItemIfNeeded(checkIndex)) {
                            removePlaylistTrack(checkIndex);
                            // A pending index above the removed slot moves down one; for example,
                            // pending 4 with slot 2 removed becomes 3.
                            if(indexOfItemToRemoveFromPlaylist > checkIndex) {
                                indexOfItemToRemoveFromPlaylist--;
                            }
                        }
                        break;
                    }
                    checkIndex++;
                }
             }
        }
        // The playlist may have changed, so the current-tale metadata is refreshed from
        // mainPlayer.u().
        this.talesMetaDataRepository.InvalidateCurrentTaleMetaData(mainPlayer.u());
    }

}
