/*
 * Builds and drives the media notification for the main player. Its caption reflects favourite and
 * shuffle modes, and its small icon comes from the repeat mode. InitializeNotification must run
 * first, because it stores the player, context, connector and stop callback that the other methods
 * read, and it wires foreground start and service stop into the notification callbacks. Later
 * setters update favouriteMode or repeatMode and then call Invalidate, which refreshes both the
 * notification and the connector. ReleaseNotificationManager stops the foreground service and
 * detaches the player.
 */
package com.obritec.exoplayerplugin;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import c.a.a.a.c3.c0;
import c.a.a.a.k2;
import c.a.a.a.u2.a.a_2;
import c.a.a.a.v0;
import c.a.a.a.x1;

import com.google.android.exoplayer2.ui.k;

public class ExoPlayerNotificationManager {
    public static final int NOTIFICATION_ID = 2;
    /**
     * The controller also uses this id as its media session tag.
     */
    public static final String CHANNEL_ID = "Bedtime Stories player channel";
    private MultipleTracksNotificationManager playerNotificationManager;
    private k2 player;
    private a_2 mediaSessionConnector;
    private RepeatMode repeatMode;
    private boolean favouriteMode = false;
    private Context context;
    private ExoPlayerService.Callback stopForegroundService;

    public String GetFavouriteShuffleNotificationCaption() {
        String notificationTaleFavouriteShuffleSubtitle;
        // Picks one of four strings from favouriteMode and player.K(). For example, favourite on
        // with K() false gives FavoriteModeOnInNotification. Requires InitializeNotification to
        // have set player and context.
        boolean shuffleMode = player.K();

        if (favouriteMode && shuffleMode) {
            notificationTaleFavouriteShuffleSubtitle = context.getString(R.string.FavoriteOrShuffleModeOnInNotification);
        } else if (favouriteMode) {
            notificationTaleFavouriteShuffleSubtitle = context.getString(R.string.FavoriteModeOnInNotification);
        } else if (shuffleMode) {
            notificationTaleFavouriteShuffleSubtitle = context.getString(R.string.ShuffleModeOnInNotification);
        } else {
            notificationTaleFavouriteShuffleSubtitle = context.getString(R.string.FavoriteAndShuffleModeOffInNotification);
        }

        return notificationTaleFavouriteShuffleSubtitle;
    }

    public void InitializeNotification(k2 player,
                                       Context context,
                                       TalesMetaDataRepository talesMetaDataRepository,
                                       MediaSessionCompat.Token mediaSessionToken,
                                       a_2 mediaSessionConnector,
                                       v0 controlDispatcher,
                                       ExoPlayerService.StartForegroundService startForegroundService,
                                       ExoPlayerService.Callback stopForegroundService,
                                       ExoPlayerService.Callback stopSelf) {
        this.context = context;
        this.player = player;
        this.mediaSessionConnector = mediaSessionConnector;
        this.stopForegroundService = stopForegroundService;

        // c0.a receives the channel id, the name and description resources, and the notification
        // id before the manager that posts on that channel is built.
        c0.a(
                context,
                CHANNEL_ID,
                R.string.notification_channel_name,
                R.string.notification_channel_description,
                NOTIFICATION_ID
        );

        playerNotificationManager = new MultipleTracksNotificationManager(
                context,
                CHANNEL_ID,
                NOTIFICATION_ID,
                new k.d() {
                    @Override
                    public CharSequence getCurrentContentText(x1 player) {
                        return GetFavouriteShuffleNotificationCaption();
                    }

                    @Override
                    public CharSequence getCurrentContentTitle(x1 player) {
                        return talesMetaDataRepository.GetCurrentTaleName();
                    }

                    @Override
                    public PendingIntent createCurrentContentIntent(x1 player) {
                        // The tap intent targets the class of the stored unityActivity, so
                        // ExoPlayerServiceManager.unityActivity must be set by the time this runs.
                        Intent unityStartIntent = new Intent(context, ExoPlayerServiceManager.unityActivity.getClass());

                        // FLAG_IMMUTABLE is applied only on API 23 and above; older versions get
                        // no flags. The request code is always 0.
                        return PendingIntent.getActivity(context, 0, unityStartIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                        ? PendingIntent.FLAG_IMMUTABLE
                                        : 0);
                    }

                    @Override
                    public Bitmap getCurrentLargeIcon(x1 player, k.b_2 callback) {
                        return talesMetaDataRepository.GetCurrentTalePreview();
                    }

                    @Override
                    public CharSequence getCurrentSubText(x1 player) {
                        return null;
                    }
                },
                new k.f() {
                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        // Each posted notification is forwarded, with its id, to the start
                        // callback supplied by the controller.
                        startForegroundService.Callback(notificationId, notification);
                    }

                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        // Stop the service once the notification is cancelled
                        stopSelf.Invoke();
                    }
                });

        // An opaque colour with red 0, green 20 and blue 109, shown colorized by the next call.
        playerNotificationManager.setColor(Color.argb(255, 0, 20, 109));
        playerNotificationManager.setColorized(true);
        playerNotificationManager.setUseNextActionInCompactView(true);

        // Add the media session token to show album art.
        playerNotificationManager.setMediaSessionToken(mediaSessionToken);

        // Link the player with the notification.
        playerNotificationManager.setPlayer(player);
        // The player and dispatcher are attached last, after styling and the session token.
        playerNotificationManager.setControlDispatcher(controlDispatcher);
    }

    /**
     * Requires both playerNotificationManager and mediaSessionConnector to exist. It is called by
     * SetFavouriteMode and SetRepeatMode, and by the controller after play/pause and track
     * changes.
     */
    public void Invalidate() {
        playerNotificationManager.invalidate();
        // To update favourite shuffle caption.
        mediaSessionConnector.E();
    }

    /**
     * Each step ends in Invalidate, so the notification is refreshed with both modes before this
     * returns.
     */
    public void PreparePlayback(boolean favouriteMode, RepeatMode repeatMode) {
        SetFavouriteMode(favouriteMode);
        SetRepeatMode(repeatMode);
        SetNotificationSmallIcon();
    }

    public void ReleaseNotificationManager() {
        // The foreground service is stopped even on a repeated call; only the detach is guarded by
        // the null check.
        stopForegroundService.Invoke();

        if (playerNotificationManager != null) {
            playerNotificationManager.setPlayer(null);
            playerNotificationManager = null;
        }
    }

    public void SetFavouriteMode(boolean isOn) {
        // Notification subtitle text depends on it
        favouriteMode = isOn;
        Invalidate();
    }

    /**
     * Reads repeatMode, so SetRepeatMode or PreparePlayback must have run first.
     */
    public void SetNotificationSmallIcon() {
        playerNotificationManager.setSmallIcon(repeatMode.GetNotificationIcon());
    }

    public void SetRepeatMode(RepeatMode repeatMode) {
        // The mode is stored before the icon is set because the icon is read from it.
        this.repeatMode = repeatMode;
        SetNotificationSmallIcon();
        Invalidate();
    }
}
