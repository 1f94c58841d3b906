/*
 * Drives each job of ExoPlayerServiceManager through the static calls Unity makes. It checks the
 * effect on the four track players, the Unity log, the recorded callbacks, the notification and
 * the media session. Every test begins with start and follows each control call with idle, so that
 * the main-looper work the call posts has run before asserting. Tests that play through a tale
 * idle 6000 ms, which matches the 6000 ms duration reported for the tale at global index 1.
 */
package com.obritec.exoplayerplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.graphics.Color;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import c.a.a.a.k2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** One test for each job of the plug-in, through the static calls that Unity makes. */
public class PluginJobsTest extends PluginHarness {
    /**
     * With playable flags {true, false, true} and a start at global index 2, the voice playlist
     * holds only global indexes 0 and 2. The loop expects playWhenReady to be false only for
     * additionalTrack.
     */
    @Test
    public void startPlaysThePlayableTalesFromTheGivenOneInTheForeground() {
        assertTrue(start(new boolean[] {true, false, true}, 2, false, 0));

        assertTrue(unityMessages().contains("PlaylistCamera.onAudioServicePlaybackStarted()"));
        k2 voice = player("mainTrack");
        assertEquals(Arrays.asList(0, 2), playlist(voice));
        assertEquals("Lul11CloseYourEyes", voice.u().a);
        assertEquals(1, player("additionalTrack").N());
        for (String track : TRACKS) {
            assertEquals(track, !track.equals("additionalTrack"), player(track).getPlayWhenReady());
        }
        // A delta of 0 requires the fourth volume passed by start, 0.4, to be applied exactly.
        assertEquals(0.4f, player("whiteNoise2Track").getVolume(), 0f);
        // Reads the notification the service gave to startForeground, so this also checks that the
        // service went to the foreground with the current tale's title.
        Notification foreground = shadowOf(service()).getLastForegroundNotification();
        assertEquals("Close Your Eyes", text(foreground, Notification.EXTRA_TITLE));
    }

    @Test
    public void stopUnbindsAndReleasesNotificationSessionAndPlayers() {
        start(ALL, 1, false, 0);
        // Both are captured before stopping so they can still be inspected afterwards.
        ExoPlayerService service = service();
        AudioTracksController controller = controller();

        // The first stop returns true. After it, a second stop and any control return false, and
        // the global index query returns -1.
        assertTrue(ExoPlayerServiceManager.StopExoPlayerService());
        idle(0);

        assertFalse(ExoPlayerServiceManager.StopExoPlayerService());
        assertFalse(ExoPlayerServiceManager.ExoPlayerPauseTale());
        assertEquals(-1, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        for (String track : TRACKS) {
            // Reads each track through the captured controller; a null player means that track was
            // released.
            assertNull(((ExoPlayerTrack) field(controller, track)).player);
        }
        assertNull(controller.GetMediaSession());
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pauseTaleTogglesAllTracksAndTellsUnity() {
        start(ALL, 1, false, 0);

        assertTrue(ExoPlayerServiceManager.ExoPlayerPauseTale());
        idle(0);
        assertFalse(ExoPlayerServiceManager.IsGlobalPlaying());
        assertEquals("ObriTecCamera.OnPlayPauseCallback(false)", lastUnityMessage());
        for (String track : TRACKS) {
            assertFalse(track, player(track).getPlayWhenReady());
        }

        ExoPlayerServiceManager.ExoPlayerPauseTale();
        idle(0);
        assertTrue(ExoPlayerServiceManager.IsGlobalPlaying());
        assertEquals("ObriTecCamera.OnPlayPauseCallback(true)", lastUnityMessage());
        for (String track : TRACKS) {
            assertTrue(track, player(track).getPlayWhenReady());
        }
    }

    @Test
    public void nextTaleWrapsAroundWithTheMusic() {
        // Repeat mode 2, starting at the last of the three tales. Next wraps to global index 0,
        // mainTrack and additionalTrack both end with N() 0, and Unity gets
        // onPlaySelectedTaleCallback(0-1).
        start(ALL, 2, false, 2);

        assertTrue(ExoPlayerServiceManager.ExoPlayerNextTale());
        idle(0);

        assertEquals(0, player("mainTrack").N());
        assertEquals(0, player("additionalTrack").N());
        assertTrue(player("mainTrack").getPlayWhenReady());
        assertEquals("ObriTecCamera.onPlaySelectedTaleCallback(0-1)", lastUnityMessage());
        assertEquals(0, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
    }

    @Test
    public void previousTaleWrapsAroundWithTheMusic() {
        // Repeat mode 0, starting at global index 0. Previous still wraps to the last tale: both
        // tracks end with N() 2 and the message carries 2-2.
        start(ALL, 0, false, 0);

        assertTrue(ExoPlayerServiceManager.ExoPlayerPreviousTale());
        idle(0);

        assertEquals(2, player("mainTrack").N());
        assertEquals(2, player("additionalTrack").N());
        assertEquals("ObriTecCamera.onPlaySelectedTaleCallback(2-2)", lastUnityMessage());
    }

    @Test
    public void seekMovesVoiceAndMusicWrappedIntoItsLength() {
        // A seek to 4500 ms puts the voice at 4500 and the music at 500, the seek wrapped into the
        // music's shorter length.
        start(ALL, 1, false, 0);

        assertTrue(ExoPlayerServiceManager.SeekTale(4500));
        idle(0);

        assertEquals(4500, player("mainTrack").getCurrentPosition());
        assertEquals(500, player("additionalTrack").getCurrentPosition());
        assertEquals("ObriTecCamera.onSeekTaleCallback()", lastUnityMessage());
    }

    @Test
    public void repeatModeSetsThePlayerAndTheNotificationIcon() {
        start(ALL, 1, false, 0);
        // Both arrays are indexed by the Unity mode; for example, mode 3 expects m() 2 and the
        // repeat_one_off icon.
        int[] playerRepeatModes = {2, 1, 0, 2};
        int[] icons = {R.drawable.icon_notification_repeat_list_on, R.drawable.icon_notification_repeat_one_on,
                R.drawable.icon_notification_repeat_list_off, R.drawable.icon_notification_repeat_one_off};

        // The order 1, 2, 3, 0 after a start in mode 0 makes each call change the mode from the
        // one before.
        for (int mode : new int[] {1, 2, 3, 0}) {
            assertTrue(ExoPlayerServiceManager.SetRepeatMode(mode));
            idle(0);
            assertEquals(playerRepeatModes[mode], player("mainTrack").m());
            assertEquals(icons[mode], notification().getSmallIcon().getResId());
        }
    }

    @Test
    public void shuffleModeSetsThePlayerAndTheCaption() {
        // Turning on shuffle sets the caption to "Shuffle on". Turning on favourites afterwards
        // gives the combined caption, so the text reflects both modes at once.
        start(ALL, 1, false, 0);

        assertTrue(ExoPlayerServiceManager.SetShuffleMode(1));
        idle(0);
        assertTrue(player("mainTrack").K());
        assertEquals("Shuffle on", text(notification(), Notification.EXTRA_TEXT));

        ExoPlayerServiceManager.SetFavouriteMode(true, ALL);
        idle(0);
        assertEquals("Favourites and shuffle on", text(notification(), Notification.EXTRA_TEXT));
    }

    @Test
    public void favouriteModeRefiltersThePlaylistInGlobalOrder() {
        // The favourite flags {true, true, false} replace the playable flags {true, false, true}
        // instead of intersecting them. Voice and music both get global indexes 0 and 1, in global
        // order, where an intersection would have left only 0.
        start(new boolean[] {true, false, true}, 0, false, 0);

        assertTrue(ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[] {true, true, false}));
        idle(0);

        assertEquals(Arrays.asList(0, 1), playlist(player("mainTrack")));
        assertEquals(Arrays.asList(0, 1), playlist(player("additionalTrack")));
        assertEquals("Favourites on", text(notification(), Notification.EXTRA_TEXT));
    }

    @Test
    public void trackOnOffSwitchesEachTrackAndTheMusicStaysOffAtTheNextTale() {
        // After all four tracks are switched off, a skip keeps additionalTrack paused, and only
        // switching track 2 back on plays it again.
        start(ALL, 0, false, 0);

        for (int track = 1; track <= 4; track++) {
            assertTrue(ExoPlayerServiceManager.SetTrackOnOff(track, false));
        }
        idle(0);
        for (String track : TRACKS) {
            assertFalse(track, player(track).getPlayWhenReady());
        }

        ExoPlayerServiceManager.ExoPlayerNextTale();
        idle(0);
        assertFalse(player("additionalTrack").getPlayWhenReady());

        ExoPlayerServiceManager.SetTrackOnOff(2, true);
        idle(0);
        assertTrue(player("additionalTrack").getPlayWhenReady());
    }

    @Test
    public void trackVolumeSetsEachTrack() {
        start(ALL, 1, false, 0);

        for (int track = 1; track <= 4; track++) {
            // Track n gets volume n / 10; for example, track 3, whiteNoise1Track, gets 0.3.
            assertTrue(ExoPlayerServiceManager.SetTrackVolume(track, track / 10f));
        }
        idle(0);

        for (int track = 1; track <= 4; track++) {
            assertEquals(track / 10f, player(TRACKS[track - 1]).getVolume(), 0f);
        }
    }

    @Test
    public void queriesGiveTheCurrentTale() throws Exception {
        // Idling 1500 ms plays House Elf to position 1500 of its 6000 ms, and after a skip and
        // 1000 ms more, the new tale is at 1000.
        start(ALL, 1, false, 0);
        idle(1500);

        assertEquals(1, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        assertEquals(1500, ExoPlayerServiceManager.GetCurrentTalePosition());
        assertEquals(6000, ExoPlayerServiceManager.GetCurrentTaleDuration());

        ExoPlayerServiceManager.ExoPlayerNextTale();
        idle(1000);
        assertEquals(2, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        assertEquals(1000, ExoPlayerServiceManager.GetCurrentTalePosition());

        ExoPlayerServiceManager.SetTrackOnOff(1, false);
        idle(0);
        // With track 1 off the duration is expected to be -1. The call runs on a daemon thread
        // with a 5 s limit, so a call that blocks fails the test by timeout instead of hanging the
        // run.
        FutureTask<Long> duration = new FutureTask<>(ExoPlayerServiceManager::GetCurrentTaleDuration);
        Thread query = new Thread(duration);
        query.setDaemon(true);
        query.start();
        assertEquals(-1, (long) duration.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void atATalesEndTheNextStartsWithItsMusicAndIsCounted() {
        // Idling 6000 ms from global index 0 runs past the tale's end. Voice and music both reach
        // N() 1, the music is 200 ms in, and the callback counts HouseElf, the tale that started.
        start(ALL, 0, false, 0);

        idle(6000);

        assertEquals(1, player("mainTrack").N());
        assertEquals(1, player("additionalTrack").N());
        assertEquals(200, player("additionalTrack").getCurrentPosition());
        assertEquals(Arrays.asList("IncrementPlaybackCounter HouseElf"), callbackCalls);
        assertEquals("ObriTecCamera.onPlaySelectedTaleCallback(1-1)", lastUnityMessage());
    }

    @Test
    public void notificationShowsTheTaleAndItsButtonsActOnAllTracks() throws Exception {
        start(ALL, 1, false, 0);
        Notification notification = notification();

        assertEquals("House Elf", text(notification, Notification.EXTRA_TITLE));
        assertEquals("All tales in order", text(notification, Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        assertEquals(Color.argb(255, 0, 20, 109), notification.color);
        assertEquals(Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Arrays.asList("Previous", "Pause", "Next"), titles(notification));
        assertArrayEquals(new int[] {1, 2}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        notification.actions[1].actionIntent.send();
        idle(0);
        assertFalse(player("whiteNoise1Track").getPlayWhenReady());
        assertEquals(Arrays.asList("Previous", "Play", "Next"), titles(notification()));

        // notification() is fetched again after each send so the updated actions are used.
        notification().actions[2].actionIntent.send();
        idle(0);
        assertEquals(2, player("additionalTrack").N());
        assertTrue(player("whiteNoise1Track").getPlayWhenReady());

        // Without this wait, Previous would come within the one-second lock set by Next and be
        // ignored.
        awaitTapsUnblocked();
        notification().actions[0].actionIntent.send();
        idle(0);
        assertEquals(1, player("mainTrack").N());
        assertEquals(1, player("additionalTrack").N());
    }

    private static List<String> titles(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    @Test
    public void sessionHoldsTheTalesMetadataAndQueue() {
        start(ALL, 1, false, 0);
        MediaMetadataCompat metadata = metadata();

        assertEquals("1", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals("House Elf", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("All tales in order", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
        // g reads a long from the metadata bundle with a default of 0, so the -1 checked later is
        // a stored value, not an absent key.
        assertEquals(6000, metadata.g(MediaMetadataCompat.METADATA_KEY_DURATION));
        List<String> queue = new ArrayList<>();
        for (MediaDescriptionCompat description : controller().GetMediaSession().getQueue()) {
            // h() gives the media id set on the description, or null when none was set.
            queue.add(description.h());
        }
        assertEquals(Arrays.asList("0", "1", "2"), queue);

        ExoPlayerServiceManager.SetTrackOnOff(1, false);
        idle(0);
        // With the voice track off, the session duration becomes -1, the same value
        // GetCurrentTaleDuration returns in that state.
        assertEquals(-1, metadata().g(MediaMetadataCompat.METADATA_KEY_DURATION));
    }

    @Test
    public void sessionRepeatModeFromAndroidsControlsReachesTheMainPlayer() {
        start(ALL, 1, false, 0);

        // Sets the repeat mode through the session as Android's own controls would. No idle
        // follows, so the change is expected to reach mainTrack at once.
        new MediaControllerCompat(activity, controller().GetMediaSession().d()).d().setRepeatMode(1);

        assertEquals(1, player("mainTrack").m());
    }

    @Test
    public void pausedActivityDropsUnityMessagesUntilResumed() {
        start(ALL, 1, false, 0);

        // While the activity is paused, the pause toggle still runs but its Unity message is not
        // logged. After resuming, the next toggle, back to playing, logs true.
        ExoPlayerServiceManager.SetActivityIsPaused(true);
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        idle(0);
        assertFalse(unityMessages().contains("ObriTecCamera.OnPlayPauseCallback(false)"));

        ExoPlayerServiceManager.SetActivityIsPaused(false);
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        idle(0);
        assertEquals("ObriTecCamera.OnPlayPauseCallback(true)", lastUnityMessage());
    }

    @Test
    public void serviceReleasesOnTaskRemovalAndAgainSafelyOnUnbindAndDestroy() {
        start(ALL, 1, false, 0);
        ExoPlayerService service = service();
        AudioTracksController controller = controller();

        // Task removal releases the notification, session and players and stops the service. The
        // later onUnbind and onDestroy calls must not throw, and no notification comes back.
        service.onTaskRemoved(null);
        idle(0);
        assertNull(notification());
        assertNull(controller.GetMediaSession());
        for (String track : TRACKS) {
            assertNull(((ExoPlayerTrack) field(controller, track)).player);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());

        service.onUnbind(null);
        service.onDestroy();
        assertNull(notification());
    }
}
