/*
 * Sets up audio playback for a Unity host. It creates four tracks, a metadata repository, a
 * playlist navigation manager, a media session with its connector, and a notification manager, all
 * in a fixed order inside the constructor. Custom session commands arrive in onCommand and are
 * routed to the navigation and notification managers. Main-player events come through
 * PlaybackStateListener and move the additional track and the session along with the main track.
 * StartPlayback passes the playlist settings to both managers and then tells Unity, and
 * ReleaseAudioController tears the whole stack down.
 */
package com.obritec.exoplayerplugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import c.a.a.a.m1;
import c.a.a.a.u0;
import c.a.a.a.u2.a.a_2;
import c.a.a.a.u2.a.b_2;
import c.a.a.a.x1;

import com.unity3d.player.UnityPlayer;

public class AudioTracksController {
    private final Context context;
    private ExoPlayerMainTrack mainTrack;
    private ExoPlayerMusicTrack additionalTrack;
    private a_2 mediaSessionConnector;
    private MediaSessionCompat mediaSession;
    private TalesMetaDataRepository talesMetaDataRepository;
    private ExoPlayerTrack whiteNoise1Track;
    private ExoPlayerTrack whiteNoise2Track;
    private PlaylistNavigationManager playlistNavigationManager;
    private MediaSessionStateManager mediaSessionStateMan;
    private ExoPlayerNotificationManager exoPlayerNotificationManager;
    /**
     * The three service callbacks are kept only so initController can hand them to the
     * notification manager.
     */
    private final ExoPlayerService.StartForegroundService startForegroundService;
    private final ExoPlayerService.Callback stopForegroundService;
    private final ExoPlayerService.Callback stopSelf;

    public AudioTracksController(Context context,
                                 ExoPlayerService.StartForegroundService startForegroundService,
                                 ExoPlayerService.Callback stopForegroundService,
                                 ExoPlayerService.Callback stopSelf) {
        this.context = context;
        this.startForegroundService = startForegroundService;
        this.stopForegroundService = stopForegroundService;
        this.stopSelf = stopSelf;

        // Everything is built here, so a controller is fully wired as soon as the constructor
        // returns.
        initController();
    }

    private void initController() {
        // Tracks come first because the navigation manager is given them. The repository and both
        // managers must exist before initializeMediaSession, which passes them to a dispatcher and
        // calls them from its callbacks.
        initTracks();

        talesMetaDataRepository = new TalesMetaDataRepository(context);
        mediaSessionStateMan = new MediaSessionStateManager();
        playlistNavigationManager = new PlaylistNavigationManager(
                mainTrack,
                additionalTrack,
                whiteNoise1Track,
                whiteNoise2Track,
                talesMetaDataRepository,
                mediaSessionStateMan
        );
        exoPlayerNotificationManager = new ExoPlayerNotificationManager();

        initializeMediaSession();

        // The notification is set up last because it takes mediaSession.d() and
        // mediaSessionConnector, which exist only after initializeMediaSession.
        exoPlayerNotificationManager.InitializeNotification(
                mainTrack.player,
                context,
                talesMetaDataRepository,
                mediaSession.d(),
                mediaSessionConnector,
                new MultipleTracksControlDispatcher(
                        playlistNavigationManager,
                        exoPlayerNotificationManager
                ),
                startForegroundService,
                stopForegroundService,
                stopSelf
        );
    }

    private void initTracks() {
        // The listener is an inner class whose callbacks use playlistNavigationManager,
        // talesMetaDataRepository and mediaSessionStateMan, which are assigned only later in
        // initController.
        mainTrack = new ExoPlayerMainTrack(context, new PlaybackStateListener());
        additionalTrack = new ExoPlayerMusicTrack(context);
        whiteNoise1Track = new ExoPlayerTrack(context);
        whiteNoise2Track = new ExoPlayerTrack(context);
    }

    private void initializeMediaSession() {
        // The notification channel id also serves as the session tag.
        mediaSession = new MediaSessionCompat(context, ExoPlayerNotificationManager.CHANNEL_ID);
        mediaSessionConnector = new a_2(mediaSession);
        mediaSessionConnector.N(new b_2(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(x1 player, int windowIndex) {
                // Each queue entry is described from the repository's TaleMetaData: its Name, and
                // its IndexInActivity turned into text (for example 3 becomes "3").
                TaleMetaData taleMetaData = talesMetaDataRepository.GetTaleMetaData(player.x(windowIndex));
                MediaDescriptionCompat.b_2 builder = new MediaDescriptionCompat.b_2();
                builder.i(taleMetaData.Name);
                builder.f(String.valueOf(taleMetaData.IndexInActivity));
                return builder.a();
            }

            @Override
            public long getSupportedQueueNavigatorActions(x1 player) {
                return PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
            }
        });
        mediaSessionConnector.M(mainTrack.player);
        // This is a second MultipleTracksControlDispatcher, separate from the one given to the
        // notification, but it wraps the same navigation and notification managers.
        mediaSessionConnector.K(new MultipleTracksControlDispatcher(playlistNavigationManager, exoPlayerNotificationManager));
        mediaSessionConnector.I(new a_2.c_2() {
            @Override
            public boolean onCommand(x1 player, u0 controlDispatcher, String command, Bundle extras, ResultReceiver cb) {
                // Commands are matched by exact string. Each handled command returns true, and any
                // other string falls through to false.
                if (command.equals("SetIsGlobalPlaying")) {
                    playlistNavigationManager.TogglePlayPauseTale();
                    exoPlayerNotificationManager.Invalidate();

                    return true;
                }

                if (command.equals("FavouriteMode")) {
                    // Bundle.getBooleanArray yields null when the key is absent, and that null is
                    // passed on unchanged to UpdatePlaylist.
                    boolean[] playableTalesArray = extras.getBooleanArray("PlayableTalesArray");
                    boolean isOn = extras.getBoolean("OnOffValue");
                    playlistNavigationManager.UpdatePlaylist(playableTalesArray);
                    exoPlayerNotificationManager.SetFavouriteMode(isOn);

                    return true;
                }

                if (command.equals("SetRepeatMode")) {
                    int repeatMode = extras.getInt("RepeatModeValue");
                    // A missing RepeatModeValue reads as 0 and picks the first RepeatMode
                    // constant. A value outside 0..values().length-1 throws
                    // ArrayIndexOutOfBoundsException before either manager is touched.
                    RepeatMode playlistRepeatMode = RepeatMode.values()[repeatMode];
                    playlistNavigationManager.SetRepeatMode(playlistRepeatMode);
                    exoPlayerNotificationManager.SetRepeatMode(playlistRepeatMode);

                    return true;
                }

                if (command.equals("SetTrackVolume")) {
                    int trackIndex = extras.getInt("TrackIndex");
                    float volume = extras.getFloat("VolumeValue");
                    // TrackIndex and VolumeValue are forwarded without range checks, and missing
                    // keys read as 0 and 0.0f.
                    playlistNavigationManager.SetTrackVolume(trackIndex, volume);

                    return true;
                }

                if (command.equals("SetTrackOnOff")) {
                    int trackIndex = extras.getInt("TrackIndex");
                    boolean isOn = extras.getBoolean("OnOffValue");
                    playlistNavigationManager.SetTrackOnOff(trackIndex, isOn);

                    // Only index 1 triggers the metadata and notification refresh; other indices
                    // switch the track without it.
                    if (trackIndex == 1) {
                        // To update Media Session metadata after track changed.
                        mediaSessionConnector.E();

                        // To update favourite shuffle caption.
                        exoPlayerNotificationManager.Invalidate();
                    }

                    return true;
                }

                return false;
            }
        });
        mediaSessionConnector.L(new a_2.h() {
            @Override
            public MediaMetadataCompat getMetadata(x1 player) {
                MediaMetadataCompat.b_2 builder = new MediaMetadataCompat.b_2();

                // Tale fields are set only when player.u() is non-null. Duration is added in every
                // case, so an empty player still yields metadata that carries only a duration.
                if (player.u() != null) {
                    // Key for current tale
                    builder.e(
                            MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                            Integer.toString(talesMetaDataRepository.GetCurrentTaleGlobalIndex())
                    );

                    // Title for current tale
                    builder.e(
                            MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                            talesMetaDataRepository.GetCurrentTaleName()
                    );
                    builder.e(
                            MediaMetadataCompat.METADATA_KEY_TITLE,
                            talesMetaDataRepository.GetCurrentTaleName()
                    );

                    // Subtitle
                    builder.e(
                            MediaMetadataCompat.METADATA_KEY_ARTIST,
                            exoPlayerNotificationManager.GetFavouriteShuffleNotificationCaption()
                    );

                    // Album art
                    builder.b(
                            MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                            talesMetaDataRepository.GetCurrentTalePreview()
                    );
                }

                // Duration
                builder.c(
                        MediaMetadataCompat.METADATA_KEY_DURATION,
                        mainTrack.trackOnOff ? player.getDuration() : -1
                );

                // Duration is the player's duration only while mainTrack.trackOnOff is true, and
                // -1 otherwise. For example, with the main track switched off, the metadata
                // carries -1 even though an item is loaded.
                return builder.a();
            }
        });
        // Called with true here and with false in ReleaseAudioController, just before the session
        // is released.
        mediaSession.h(true);
    }

    /**
     * As an inner class, every send reads the controller's current mediaSession. It is constructed
     * before initializeMediaSession, so it can only send once that method has run.
     */
    public class MediaSessionStateManager {
        /**
         * One builder is shared by every SetPlaybackState call, so the action mask set here is
         * carried by each state it builds.
         */
        private final PlaybackStateCompat.b_2 stateBuilder = new PlaybackStateCompat.b_2()
                .c(PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE);

        /**
         * A null item sends nothing. Otherwise mediaItem.a goes out under the key taleName with
         * the IncrementPlaybackCounter event.
         */
        public void SendIncrementPlaybackCounterCommand(m1 mediaItem) {
            if (mediaItem != null) {
                Bundle incrementPlaybackBundle = new Bundle();
                incrementPlaybackBundle.putString("taleName", mediaItem.a);

                mediaSession.g("IncrementPlaybackCounter", incrementPlaybackBundle);
            }
        }

        public void SendPlayPauseCommand() {
            Bundle playPauseCommandBundle = new Bundle();
            // Reports the current value of the static PlaylistNavigationManager.IsGlobalPlaying at
            // the moment of sending.
            playPauseCommandBundle.putBoolean("IsGlobalPlaying", PlaylistNavigationManager.IsGlobalPlaying);

            mediaSession.g("PlayPause", playPauseCommandBundle);
        }

        public void SendSeekToCommand() {
            // Sent with a null bundle, so the event name alone carries the meaning.
            mediaSession.g("SeekTale", null);
        }

        public void SetPlaybackState(int state) {
            // Only the state varies between calls; the other two arguments are fixed at -1 and
            // 1.0f.
            mediaSession.l(stateBuilder.h(state, -1, 1.0f).b());
        }
    }

    /**
     * Passed into ExoPlayerMainTrack, so these callbacks follow the main track's player and push
     * its changes to the additional track and the session.
     */
    public class PlaybackStateListener implements x1.e {
        @Override
        public void onMediaItemTransition(m1 mediaItem, int reason) {
            // These three steps run on every transition, whatever the reason; the reason-specific
            // steps below follow them.
            playlistNavigationManager.RemoveDelayedItemIfAny();
            talesMetaDataRepository.InvalidateCurrentTaleMetaData(mediaItem);
            mainTrack.UpdateAndApplyCurrentTrackOnOff();

            // Transition caused by repeat
            if (reason == 0) {
                // The additional track is moved to the main player's current index at 200 ms, and
                // PlayTrack then recomputes its on/off for that item. For reasons other than the
                // two handled here, the additional track is not moved.
                additionalTrack.PlayTrack(mainTrack.player.N(), 200L);
                mediaSessionStateMan.SendIncrementPlaybackCounterCommand(mediaItem);
            }

            // Automatic transition to the next item
            if (reason == 1) {
                // Skipping to next
                mediaSessionStateMan.SetPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
                // Same as the repeat case, except that the session state is set before the
                // additional track moves.
                additionalTrack.PlayTrack(mainTrack.player.N(), 200L);
                mediaSessionStateMan.SendIncrementPlaybackCounterCommand(mediaItem);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Paused at the end of a media item.
            if (reason == 5) {
                stopPlayback();
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == 4) {
                // No more items to play - pause.
                stopPlayback();
            }
        }
    }

    /**
     * Flips play/pause through the navigation manager and refreshes the notification. It then
     * resets the main and additional tracks to their own players' current indices, leaving both
     * white noise tracks as they are.
     */
    private void stopPlayback() {
        playlistNavigationManager.TogglePlayPauseTale();
        exoPlayerNotificationManager.Invalidate();
        mainTrack.ResetPlayTrack(mainTrack.player.N());
        additionalTrack.ResetPlayTrack(additionalTrack.player.N());
    }

    /**
     * Returns null after ReleaseAudioController has run.
     */
    public MediaSessionCompat GetMediaSession() {
        return mediaSession;
    }

    /**
     * The notification is released first, which also stops the foreground service. Then the
     * session is switched off and released, and finally all four players are released.
     */
    public void ReleaseAudioController() {
        exoPlayerNotificationManager.ReleaseNotificationManager();

        // The null check lets a second call skip the session step.
        if (mediaSession != null) {
            mediaSession.h(false);
            mediaSession.f();
            mediaSession = null;
        }

        mainTrack.ReleaseVOTrack();
        additionalTrack.ReleasePlayer();
        whiteNoise1Track.ReleasePlayer();
        whiteNoise2Track.ReleasePlayer();
    }

    public void StartPlayback(final int[] playlistSequenceOfIndices,
                              final boolean[] playableTales,
                              final float[] volumeLevels,
                              final boolean[] trackOnOffs,

                              final int currentGlobalTaleIndex,
                              final boolean favouriteMode,
                              int repeatMode,
                              final int shuffleMode) {
        // Converting repeatMode first means an out-of-range value throws before the navigation
        // manager is called.
        RepeatMode playlistRepeatMode = RepeatMode.values()[repeatMode];

        playlistNavigationManager.StartPlayback(
                playlistSequenceOfIndices,
                playableTales,
                volumeLevels,
                trackOnOffs,
                currentGlobalTaleIndex,
                playlistRepeatMode,
                shuffleMode
        );

        // favouriteMode goes only to the notification manager, which uses it for the caption. The
        // navigation manager gets the repeat mode and the int shuffleMode instead.
        exoPlayerNotificationManager.PreparePlayback(favouriteMode, playlistRepeatMode);

        // Sends an empty message to the PlaylistCamera object's onAudioServicePlaybackStarted, but
        // only after both managers are prepared.
        UnityPlayer.UnitySendMessage("PlaylistCamera", "onAudioServicePlaybackStarted", "");
    }
}
