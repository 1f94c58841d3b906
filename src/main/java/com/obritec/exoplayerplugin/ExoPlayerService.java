/*
 * Runs playback as a bound Android service around one AudioTracksController. onCreate builds the
 * controller with three callbacks that let it call startForeground, stopForeground(true) and
 * stopSelf on this service. Android calls onCreate before onBind, so the controller already exists
 * when onBind reads the playback settings from the intent extras and starts playback. Clients get
 * a MediaSessionCompat.Token from the controller through PlayerServiceBinder. Unbinding, task
 * removal and destruction each call ReleaseAudioController. The first two also call stopSelf,
 * which can lead on to onDestroy and a further release call.
 */
package com.obritec.exoplayerplugin;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

public class ExoPlayerService extends Service {
    
    // BINDER
    private final IBinder mBinder = new PlayerServiceBinder();
    
    public class PlayerServiceBinder extends Binder {
        public MediaSessionCompat.Token getMediaSessionToken() {
            return audioTracksController.GetMediaSession().d();
        }
        
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        
        // Array extras come back null when the intent lacks them, while the scalar extras fall
        // back to the defaults given here; the keys match those written by
        // ExoPlayerServiceManager.StartExoPlayerService.
        final int[] localizedTales = intent.getIntArrayExtra("LocalizedTalesArray");
        final boolean[] playableTales = intent.getBooleanArrayExtra("PlayableTalesArray");
        final float[] trackVolumes = intent.getFloatArrayExtra("TrackVolumesArray");
        final boolean[] trackOnOffs = intent.getBooleanArrayExtra("TrackOnOffsArray");
        final int globalTaleIndex = intent.getIntExtra("GlobalTaleIndex", 0);
        final boolean favouriteMode = intent.getBooleanExtra("FavouriteMode", false);
        final int repeatMode = intent.getIntExtra("RepeatMode", 2);
        final int shuffleMode = intent.getIntExtra("ShuffleMode", 0);
        
        audioTracksController.StartPlayback(localizedTales, playableTales, trackVolumes, trackOnOffs, globalTaleIndex, favouriteMode, repeatMode, shuffleMode);
        
        return mBinder;
    }
    
    // REFERENCES
    private AudioTracksController audioTracksController;
    
    // CREATE
    @Override
    public void onCreate() {
        super.onCreate();
        
        // AUDIO TRACKS CONTROLLER
        StartForegroundService onChangeNotificationVisibilityToYes = this::startForeground;
        Callback onChangeNotificationVisibilityToNo = () -> { stopForeground(true); };
        Callback onReleaseService = this::stopSelf;
        audioTracksController = new AudioTracksController(this, onChangeNotificationVisibilityToYes, onChangeNotificationVisibilityToNo, onReleaseService);
    }
    
    // START
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // START_STICKY asks Android to recreate the service after it is killed, and then this
        // method may get a null intent, which it ignores.
        return Service.START_STICKY;
    }
    
    // DESTROY
    @Override
    public void onDestroy() {
        
        audioTracksController.ReleaseAudioController();
        
        super.onDestroy();
    }
    
    // CLOSE
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        
        audioTracksController.ReleaseAudioController();
        stopSelf();
        
        super.onTaskRemoved(rootIntent);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        
        audioTracksController.ReleaseAudioController();
        stopSelf();
        
        return true;
    }
    
    // INTERFACE CALLBACK
    public interface StartForegroundService {
        void Callback(int notificationId, Notification notification);
    }
    
    public interface Callback {
        void Invoke();
    }
}
