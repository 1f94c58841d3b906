/*
 * Drives ExoPlayerService from Unity through static methods and shared static state, so every
 * instance works on the same fields and the newest constructor call replaces the activity,
 * callback and connection. The constructor must run before StartExoPlayerService, because
 * bindService uses the connection it builds; the service then starts playback in onBind. When the
 * connection arrives, a MediaControllerCompat is built from the binder's session token, and a
 * callback forwards skip states and session events to the Unity object ObriTecCamera and to
 * ExoPlayerServiceCallback. Each command method acts only while mServiceConnected is true and
 * returns that flag, so false means nothing was sent.
 */
package com.obritec.exoplayerplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.unity3d.player.UnityPlayer;

//Service
public class ExoPlayerServiceManager {

    // REFERENCES
    public static Activity unityActivity;
    private static ExoPlayerService.PlayerServiceBinder playerServiceBinder;
    private static MediaControllerCompat mediaController;
    private static ServiceConnection serviceConnection;
    private static ExoPlayerServiceCallback exoPlayerServiceCallback;

    // STATUS
    private static boolean mServiceConnected = false;
    /**
     * Holds what bindService returned; true means a binding exists that StopExoPlayerService must
     * undo, even after an unexpected disconnect.
     */
    private static boolean mShouldUnbind;
    /**
     * Starts true and changes only when the service sends a PlayPause session event.
     */
    private static boolean isGlobalPlaying = true;
    private static boolean activityIsPaused = false;

    public ExoPlayerServiceManager(Activity activity, ExoPlayerServiceCallback callback) {

        ReceiveActivityInstance(activity);
        exoPlayerServiceCallback = callback;
        createServiceConnection();
    }

    // GETTERS
    public static boolean IsGlobalPlaying() { return isGlobalPlaying; }
    public static long GetCurrentTalePosition() { return (mServiceConnected) ? mediaController.b().h() : 0L; }

    public static int  GetCurrentTaleGlobalIndex() {

        // Parses the controller's string for the current tale as an integer; Integer.parseInt
        // throws NumberFormatException if it is null or not a whole number. The skip callbacks
        // send this same string to Unity.
        if(mServiceConnected) return Integer.parseInt(mediaController.a().f().h());
        return -1;
    }

    /**
     * Returns -1 when not connected. Otherwise it does not return until the metadata reports a
     * non-negative duration, or -1 while the tale voice is off.
     */
    public static long GetCurrentTaleDuration() {

        if(mServiceConnected) {

            long duration = -1L;

            // Wait until the metadata reports a duration
            while(duration < 0) {

                // Any negative value other than -1 keeps the loop polling on this thread, while -1
                // ends it at once and is returned.
                duration = mediaController.a().g(MediaMetadataCompat.METADATA_KEY_DURATION);
                if(duration == -1) break;
            }

            return duration;
        }

        return -1;
    }

    // UNITY FUNCTIONS
    public static void ReceiveActivityInstance(Activity activity) {

        unityActivity = activity;
    }

    public static void SetActivityIsPaused(boolean isPaused) {

        // While true, messages for Unity are dropped rather than queued, so Unity misses any
        // changes made in the meantime.
        activityIsPaused = isPaused;
    }

    public static boolean StartExoPlayerService(int[] localizedTales, boolean[] playableTales, float[] trackVolumes, boolean[] trackOnOffs, int globalTaleIndex, boolean favouriteMode, int repeatMode, int shuffleMode) {

        Intent intent = new Intent(unityActivity, ExoPlayerService.class);

        intent.putExtra("LocalizedTalesArray", localizedTales);
        intent.putExtra("PlayableTalesArray", playableTales);
        intent.putExtra("TrackVolumesArray", trackVolumes);
        intent.putExtra("TrackOnOffsArray", trackOnOffs);
        intent.putExtra("GlobalTaleIndex", globalTaleIndex);
        intent.putExtra("FavouriteMode", favouriteMode);
        intent.putExtra("RepeatMode", repeatMode);
        intent.putExtra("ShuffleMode", shuffleMode);

        // BIND_AUTO_CREATE creates the service if needed, running onCreate and then onBind, which
        // starts playback. The connection arrives later on the main thread, so commands sent
        // straight after this call still return false until onServiceConnected has set
        // mServiceConnected.
        mShouldUnbind = unityActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        return mShouldUnbind;
    }

    public static boolean StopExoPlayerService() {

        // Only a successful bind is undone; calling this twice, or after a failed bind, returns
        // false.
        if (mShouldUnbind) {

            unityActivity.unbindService(serviceConnection);
            mShouldUnbind = false;
            // onServiceDisconnected does not follow unbindService, so the controller is dropped here.
            mediaController = null;
            mServiceConnected = false;
            return true;
        }

        return false;
    }

    public static boolean ExoPlayerPauseTale() {

        // Sends the SetIsGlobalPlaying command with no arguments; isGlobalPlaying here is updated
        // only when a PlayPause event comes back.
        if (mServiceConnected) mediaController.g("SetIsGlobalPlaying", null, null);

        return mServiceConnected;
    }

    public static boolean ExoPlayerNextTale() {

        if (mServiceConnected) mediaController.d().c();

        return mServiceConnected;
    }

    public static boolean ExoPlayerPreviousTale() {

        if (mServiceConnected) mediaController.d().d();

        return mServiceConnected;
    }

    public static boolean SeekTale(long seekPosition) {

        if (mServiceConnected) mediaController.d().a(seekPosition);

        return mServiceConnected;
    }

    public static boolean SetRepeatMode(int repeatModeValue) {

        if (mServiceConnected) {

            // PUT REPEATMODE VALUES
            Bundle bundle = new Bundle();
            // Custom commands carry their arguments in a Bundle read by key on the receiving side,
            // so each key name here must match what the session's command handler reads.
            bundle.putInt("RepeatModeValue", repeatModeValue);

            // SEND
            mediaController.g("SetRepeatMode", bundle, null);
        }

        return mServiceConnected;
    }

    public static boolean SetShuffleMode(int shuffleModeEnabled) {

        if (mServiceConnected) mediaController.d().b(shuffleModeEnabled);

        return mServiceConnected;
    }

    public static boolean SetFavouriteMode(boolean favouriteMode, boolean[] playableTales) {

        if (mServiceConnected) {

            // PUT FAVOURITE MODE VALUES
            Bundle bundle = new Bundle();
            bundle.putBooleanArray("PlayableTalesArray", playableTales);
            bundle.putBoolean("OnOffValue", favouriteMode);
            // SEND
            mediaController.g("FavouriteMode", bundle, null);
        }

        return mServiceConnected;
    }

    public static boolean SetTrackOnOff(int trackIndex, boolean trackOnOffValue) {

        if (mServiceConnected) {

            // PUT TRACK ONOFF VALUES
            Bundle bundle = new Bundle();
            bundle.putInt("TrackIndex", trackIndex);
            bundle.putBoolean("OnOffValue", trackOnOffValue);
            // SEND
            mediaController.g("SetTrackOnOff", bundle, null);
        }

        return mServiceConnected;
    }

    public static boolean SetTrackVolume(int trackIndex, float trackVolumeValue) {

        if (mServiceConnected) {

            // PUT TRACK VOLUME VALUES
            Bundle bundle = new Bundle();
            bundle.putInt("TrackIndex", trackIndex);
            bundle.putFloat("VolumeValue", trackVolumeValue);
            // SEND
            mediaController.g("SetTrackVolume", bundle, null);
        }

        return mServiceConnected;
    }

    private static void InvokeUnityCallback(String gameObjectName, String functionsName, String parameter) {

        if(!activityIsPaused) UnityPlayer.UnitySendMessage(gameObjectName, functionsName, parameter);
    }

    // SERVICE
    private static void createServiceConnection() {

        // The connection object is created once per constructor call and reused by every bind and
        // unbind, since unbindService needs the same instance that bindService received.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // SERVICE AS BINDER
                playerServiceBinder = (ExoPlayerService.PlayerServiceBinder) service;

                // Any exception from building the controller or registering its callback leaves
                // the manager disconnected and is reported through LogOnServiceConnectedError.
                try {
                    // BIND MEDIA CONTROLLER TO SERVICE
                    mediaController = new MediaControllerCompat(unityActivity, playerServiceBinder.getMediaSessionToken());
                    mediaController.e(new MediaControllerCompat.a_2() {

                        // METHODS
                        @Override
                        public void onPlaybackStateChanged(PlaybackStateCompat ps) {
                            super.onPlaybackStateChanged(ps);

                            // Only the two skipping states reach Unity. Both send the controller's
                            // current tale string with a suffix giving the direction: for a string
                            // of 12, skipping next sends 12-1 and skipping previous sends 12-2.
                            switch(ps.i()) {

                                case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:

                                    InvokeUnityCallback("ObriTecCamera", "onPlaySelectedTaleCallback", mediaController.a().f().h() + "-1");
                                    break;

                                case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:

                                    InvokeUnityCallback("ObriTecCamera", "onPlaySelectedTaleCallback", mediaController.a().f().h() + "-2");
                                    break;

                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onSessionEvent(String event, Bundle extras) {

                            // GLOBAL PLAY
                            if (event.equals("PlayPause")) {

                                isGlobalPlaying = extras.getBoolean("IsGlobalPlaying");

                                InvokeUnityCallback("ObriTecCamera", "OnPlayPauseCallback", (isGlobalPlaying) ? "true" : "false");
                            }

                            // PLAYBACK COUNTER
                            if (event.equals("IncrementPlaybackCounter")) {
                                String taleName = extras.getString("taleName");
                                // Unlike the Unity messages, this call is not held back while the
                                // activity is paused.
                                exoPlayerServiceCallback.IncrementPlaybackCounter(taleName);
                            }

                            // SEEK
                            if (event.equals("SeekTale")) {

                                InvokeUnityCallback("ObriTecCamera", "onSeekTaleCallback", "");
                            }
                        }
                    });

                    // Set only after the controller and its callback are in place, so no command
                    // reaches a half-built controller.
                    mServiceConnected = true;
                } catch (Exception e) {

                    mediaController = null;
                    exoPlayerServiceCallback.LogOnServiceConnectedError();
                    mServiceConnected = false;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                // RESET SERVICE
                playerServiceBinder = null;
                // Android calls this only when the service's process is lost, not after
                // unbindService. The binding stays registered, so mShouldUnbind is left true and
                // Android may call onServiceConnected again later.
                if (mediaController != null) { mediaController = null; }

                exoPlayerServiceCallback.LogOnServiceDisconnected();
                mServiceConnected = false;
            }
        };
    }
}
