/*
 * Starts the plug-in the way the Unity host does and gives test subclasses reflective views into
 * what it builds. Before each test, createManager waits for the navigation skip lock to clear,
 * marks the activity as resumed, builds a Robolectric Activity and constructs
 * ExoPlayerServiceManager with a callback that records its calls into callbackCalls. start then
 * calls StartExoPlayerService and runs the main looper, so binding and first playback are done
 * before any assertion. The accessors chain by reflection: service() reads the static binder,
 * controller() reads the service's controller, and player(track) reads one track's player, so all
 * of them need a bound service.
 */
package com.obritec.exoplayerplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import c.a.a.a.k2;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the plug-in as the Unity game does, with Robolectric binding the real service, and shows
 * the tests what Unity, the callback, the notification, the session and the players get.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHarness {
    /** Moths, House Elf and the lullaby Close Your Eyes: global indexes 0, 1 and 2. */
    static final int[] TALES = {0, 9, 16};
    /**
     * Used both as the playable flags and as the favourite flags, one for each entry of TALES.
     */
    static final boolean[] ALL = {true, true, true};
    /**
     * Field names of the four tracks on the controller, read by player(). Their order matches the
     * 1-based track numbers taken by SetTrackOnOff and SetTrackVolume, so track n is TRACKS[n -
     * 1].
     */
    static final String[] TRACKS = {"mainTrack", "additionalTrack", "whiteNoise1Track", "whiteNoise2Track"};

    /**
     * The callback given in createManager appends here in call order. JUnit makes a new test
     * object for each method, so the list starts empty in every test.
     */
    final List<String> callbackCalls = new ArrayList<>();
    Activity activity;

    @Before
    public void createManager() throws InterruptedException {
        // Must come first. A skip in an earlier test can leave the static flag set, and while it
        // is set a skip in this test would be ignored.
        awaitTapsUnblocked();
        // Clears a pause state an earlier test may have left behind; while it is set, messages to
        // Unity are dropped.
        ExoPlayerServiceManager.SetActivityIsPaused(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is not kept, because the tests only use the manager's static calls.
        new ExoPlayerServiceManager(activity, new ExoPlayerServiceCallback() {
            public void IncrementPlaybackCounter(String taleName) { callbackCalls.add("IncrementPlaybackCounter " + taleName); }
            public void LogOnServiceConnectedError() { callbackCalls.add("LogOnServiceConnectedError"); }
            public void LogOnServiceDisconnected() { callbackCalls.add("LogOnServiceDisconnected"); }
        });
    }

    /** Waits out the real 1 s timer that blocks navigation taps after a skip. */
    static void awaitTapsUnblocked() throws InterruptedException {
        while (PlaylistNavigationManager.IsOngoingManualTransition) {
            // Polls every 20 ms with no timeout, so a flag that never clears hangs the test.
            Thread.sleep(20);
        }
    }

    /** All tracks on, volumes 1, 0.8, 0.5 and 0.4, shuffle off. */
    static boolean start(boolean[] playable, int globalIndex, boolean favourite, int repeatMode) {
        // The return value is whatever StartExoPlayerService reports; the first job test expects
        // it to be true.
        boolean bound = ExoPlayerServiceManager.StartExoPlayerService(TALES, playable, new float[] {1f, 0.8f, 0.5f, 0.4f},
                new boolean[] {true, true, true, true, true}, globalIndex, favourite, repeatMode, 0);
        // Runs the posted main-looper tasks without moving the clock, so the service connection
        // and first playback are in place when start returns.
        idle(0);
        return bound;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then. An argument of 0
        // only flushes posted work, while 6000 plays through a tale.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Robolectric's ShadowLog keeps android.util.Log output, and the tests treat each line the
        // plug-in logs under the tag Unity as a message to Unity.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static String lastUnityMessage() {
        List<String> messages = unityMessages();
        // Throws IndexOutOfBoundsException when nothing has been logged under Unity yet.
        return messages.get(messages.size() - 1);
    }

    static Object field(Object owner, String name) {
        try {
            // A Class owner means a static field, read with a null receiver. Any other owner means
            // an instance field declared on its own runtime class, so a field declared only in a
            // superclass is not found.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // Turns a field name that does not exist into a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static ExoPlayerService service() {
        // Reads the binder afresh on every call, so it only works after start has bound the
        // service.
        return ((ExoPlayerService.PlayerServiceBinder) field(ExoPlayerServiceManager.class, "playerServiceBinder")).getService();
    }

    static AudioTracksController controller() {
        return (AudioTracksController) field(service(), "audioTracksController");
    }

    static k2 player(String track) {
        // The track argument must be one of the TRACKS names.
        return ((ExoPlayerTrack) field(controller(), track)).player;
    }

    /** Global indexes of the tales in a player's playlist. */
    static List<Integer> playlist(k2 player) {
        List<Integer> globalIndexes = new ArrayList<>();
        for (int i = 0; i < player.R(); i++) {
            // Reaches the TaleMetaData through x(i).b.h and keeps its IndexInActivity, so the
            // result can be compared with global indexes 0 to 2.
            globalIndexes.add(((TaleMetaData) player.x(i).b.h).IndexInActivity);
        }
        return globalIndexes;
    }

    MediaMetadataCompat metadata() {
        // Builds a new MediaControllerCompat from the session's d() value on each call, so the
        // metadata returned is the latest.
        return new MediaControllerCompat(activity, controller().GetMediaSession().d()).a();
    }

    Notification notification() {
        // Returns null once the notification with NOTIFICATION_ID is gone; the stop and
        // task-removal tests rely on this.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(ExoPlayerNotificationManager.NOTIFICATION_ID);
    }

    static String text(Notification notification, String extra) {
        // String.valueOf gives the text null for an absent extra instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(extra));
    }
}
