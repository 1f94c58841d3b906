/*
 * Checks the rules the jobs rest on: global-to-playlist index conversion, when favourite changes
 * take effect, seek clamping, compact-view action indexes, end-of-tale behaviour in each repeat
 * mode, the one-second skip lock and a failed or dropped connection. Like the job tests, it starts
 * through start and idles the main looper after each call. Some tests reach private objects
 * through field and call their methods directly.
 */
package com.obritec.exoplayerplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ServiceConnection;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules, branches and error paths that the jobs rest on. */
public class PluginRulesTest extends PluginHarness {
    @Test
    public void globalIndexesConvertToPlaylistIndexesByCountingPlayableTalesBefore() {
        // With playable {false, true, true} and a start at global index 2, one playable tale comes
        // before it, matching the 1 asserted for mainTrack.
        start(new boolean[] {false, true, true}, 2, false, 0);
        assertEquals(1, player("mainTrack").N());
        assertEquals(2, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());

        PlaylistNavigationManager navigation = (PlaylistNavigationManager) field(controller(), "playlistNavigationManager");
        boolean[] playable = {true, false, true, true};
        // Counts the playable flags before the global index: with {true, false, true, true},
        // global 3 has two before it, giving 2. Index 9 lies past the array, so all three true
        // flags count, giving 3.
        assertEquals(2, navigation.ConvertGlobalIndexToPlaylistIndex(playable, 3));
        assertEquals(3, navigation.ConvertGlobalIndexToPlaylistIndex(playable, 9));
    }

    @Test
    public void favouriteModeRemovesTheCurrentTaleOnlyAtTheNextTransition() {
        // The favourites {false, false, true} drop global 1 while it plays. The playlist keeps 1
        // and 2 and HouseElf plays on, and only after the tale ends is 1 removed, leaving 2 on
        // both tracks.
        start(new boolean[] {true, true, false}, 1, false, 0);

        ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[] {false, false, true});
        idle(0);
        assertEquals(Arrays.asList(1, 2), playlist(player("mainTrack")));
        assertEquals("HouseElf", player("mainTrack").u().a);

        idle(6000);
        assertEquals(Collections.singletonList(2), playlist(player("mainTrack")));
        assertEquals(Collections.singletonList(2), playlist(player("additionalTrack")));
        assertEquals("Lul11CloseYourEyes", player("mainTrack").u().a);
    }

    @Test
    public void aPlayingTaleFavouredAgainStaysWhenTalesBeforeItAreAddedOrRemoved() throws InterruptedException {
        start(new boolean[] {false, true, true}, 2, false, 0);
        // The first change drops the playing global 2 and the second restores every tale. After
        // the skip, both playlists hold 0, 1 and 2 once each, in order.
        ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[] {false, true, false});
        ExoPlayerServiceManager.SetFavouriteMode(true, ALL);
        ExoPlayerServiceManager.ExoPlayerNextTale();
        idle(0);
        assertEquals(Arrays.asList(0, 1, 2), playlist(player("mainTrack")));
        assertEquals(Arrays.asList(0, 1, 2), playlist(player("additionalTrack")));

        // Stop, then wait out the lock set by the skip above, so the new run's skip is not
        // ignored.
        ExoPlayerServiceManager.StopExoPlayerService();
        awaitTapsUnblocked();
        start(ALL, 2, false, 0);
        // The first change drops the playing global 2. The second brings it back and removes
        // global 0 before it, leaving 1 and 2, and the skip then plays HouseElf.
        ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[] {true, true, false});
        ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[] {false, true, true});
        ExoPlayerServiceManager.ExoPlayerNextTale();
        idle(0);
        assertEquals(Arrays.asList(1, 2), playlist(player("mainTrack")));
        assertEquals("HouseElf", player("mainTrack").u().a);
    }

    @Test
    public void seekAtOrPastTheEndGoesToTheLastMillisecond() {
        start(ALL, 1, false, 0);

        // 13000 ms lies past the 6000 ms tale, so the voice goes to 5999 and the music to 1999.
        ExoPlayerServiceManager.SeekTale(13000);
        idle(0);

        assertEquals(5999, player("mainTrack").getCurrentPosition());
        assertEquals(1999, player("additionalTrack").getCurrentPosition());
    }

    @Test
    public void compactViewShowsPlayPauseMatchingTheGlobalStateAndNext() {
        start(ALL, 1, false, 0);
        MultipleTracksNotificationManager notificationManager = (MultipleTracksNotificationManager)
                field(field(controller(), "exoPlayerNotificationManager"), "playerNotificationManager");
        // The action lists come from the notification manager reached by reflection, and the
        // compact indexes come from the list passed together with the global play state.
        List<String> playing = notificationManager.getActions(null);
        assertArrayEquals(new int[] {1, 2}, notificationManager.getActionIndicesForCompactView(playing, null));

        ExoPlayerServiceManager.ExoPlayerPauseTale();
        idle(0);
        List<String> paused = notificationManager.getActions(null);
        assertEquals("com.google.android.exoplayer.play", paused.get(1));
        assertArrayEquals(new int[] {1, 2}, notificationManager.getActionIndicesForCompactView(paused, null));
        // After pausing, the paused list gives {1, 2}. The list built while playing gives only
        // {2}, because its play/pause slot no longer matches the global state. A one-element list
        // holding play gives {0}.
        assertArrayEquals(new int[] {2}, notificationManager.getActionIndicesForCompactView(playing, null));
        assertArrayEquals(new int[] {0}, notificationManager.getActionIndicesForCompactView(paused.subList(1, 2), null));
    }

    @Test
    public void repeatOneRestartsTheTaleAndCountsIt() {
        // Repeat mode 1 at global index 1: after 6000 ms mainTrack is at position 0 with N() still
        // 1, the music is 200 ms in, and HouseElf is counted once.
        start(ALL, 1, false, 1);

        idle(6000);

        assertEquals(1, player("mainTrack").N());
        assertEquals(0, player("mainTrack").getCurrentPosition());
        assertEquals(200, player("additionalTrack").getCurrentPosition());
        assertEquals(Arrays.asList("IncrementPlaybackCounter HouseElf"), callbackCalls);
    }

    @Test
    public void oneOffPausesAtTheEndOfTheTaleAndRewinds() {
        // Mode 3 at the tale's end: the global state is not playing, Unity is told false, the
        // voice is rewound to 0 on the same tale, and white noise pauses too.
        start(ALL, 1, false, 3);

        idle(6000);

        assertFalse(ExoPlayerServiceManager.IsGlobalPlaying());
        assertEquals("ObriTecCamera.OnPlayPauseCallback(false)", lastUnityMessage());
        assertEquals(1, player("mainTrack").N());
        assertEquals(0, player("mainTrack").getCurrentPosition());
        assertFalse(player("whiteNoise1Track").getPlayWhenReady());
    }

    @Test
    public void listOffPausesAtTheEndOfTheListAndRewinds() {
        // Mode 2 at the last tale: playback stops with mainTrack rewound to 0 at N() 2, and no
        // tale starts again, so no callback is made.
        start(ALL, 2, false, 2);

        idle(6000);

        assertFalse(ExoPlayerServiceManager.IsGlobalPlaying());
        assertEquals(2, player("mainTrack").N());
        assertEquals(0, player("mainTrack").getCurrentPosition());
        assertFalse(player("mainTrack").getPlayWhenReady());
        assertTrue(callbackCalls.isEmpty());
    }

    @Test
    public void playAfterPauseLeavesASwitchedOffTrackPaused() {
        start(ALL, 1, false, 0);
        // Track 3 is switched off before a pause-play pair. Resuming leaves whiteNoise1Track
        // paused while whiteNoise2Track plays, so play respects each track's on flag.
        ExoPlayerServiceManager.SetTrackOnOff(3, false);

        ExoPlayerServiceManager.ExoPlayerPauseTale();
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        idle(0);

        assertFalse(player("whiteNoise1Track").getPlayWhenReady());
        assertTrue(player("whiteNoise2Track").getPlayWhenReady());
    }

    @Test
    public void aSecondSkipWithinOneSecondIsIgnored() throws InterruptedException {
        start(ALL, 0, false, 0);

        // Three skips with no wait: only the first takes effect, so mainTrack ends at N() 1 and
        // the last Unity message is 1-1. After the lock clears, a skip works again.
        ExoPlayerServiceManager.ExoPlayerNextTale();
        ExoPlayerServiceManager.ExoPlayerNextTale();
        ExoPlayerServiceManager.ExoPlayerPreviousTale();
        idle(0);
        assertEquals(1, player("mainTrack").N());
        assertEquals(Collections.singletonList("ObriTecCamera.onPlaySelectedTaleCallback(1-1)"),
                unityMessages().subList(unityMessages().size() - 1, unityMessages().size()));

        awaitTapsUnblocked();
        ExoPlayerServiceManager.ExoPlayerNextTale();
        idle(0);
        assertEquals(2, player("mainTrack").N());
    }

    @Test
    public void failedOrDroppedConnectionIsLoggedAndControlsSendNothing() {
        start(ALL, 1, false, 0);
        ServiceConnection connection = (ServiceConnection) field(ExoPlayerServiceManager.class, "serviceConnection");
        Object binder = field(ExoPlayerServiceManager.class, "playerServiceBinder");
        // The service is released first. Replaying onServiceConnected with the old binder then
        // reports LogOnServiceConnectedError, and onServiceDisconnected reports
        // LogOnServiceDisconnected.
        service().onTaskRemoved(null);

        connection.onServiceConnected(null, (ExoPlayerService.PlayerServiceBinder) binder);
        assertEquals(Collections.singletonList("LogOnServiceConnectedError"), callbackCalls);
        connection.onServiceDisconnected(null);
        assertEquals(Arrays.asList("LogOnServiceConnectedError", "LogOnServiceDisconnected"), callbackCalls);

        // The count is taken before the controls, so the final idle shows none of them posted a
        // Unity message. Each control returns false and the queries return -1, 0 and -1.
        int messages = unityMessages().size();
        assertFalse(ExoPlayerServiceManager.ExoPlayerPauseTale());
        assertFalse(ExoPlayerServiceManager.ExoPlayerNextTale());
        assertFalse(ExoPlayerServiceManager.ExoPlayerPreviousTale());
        assertFalse(ExoPlayerServiceManager.SeekTale(1000));
        assertFalse(ExoPlayerServiceManager.SetRepeatMode(1));
        assertFalse(ExoPlayerServiceManager.SetShuffleMode(1));
        assertFalse(ExoPlayerServiceManager.SetFavouriteMode(true, ALL));
        assertFalse(ExoPlayerServiceManager.SetTrackOnOff(1, false));
        assertFalse(ExoPlayerServiceManager.SetTrackVolume(1, 0f));
        assertEquals(-1, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        assertEquals(0, ExoPlayerServiceManager.GetCurrentTalePosition());
        assertEquals(-1, ExoPlayerServiceManager.GetCurrentTaleDuration());
        idle(0);
        assertEquals(messages, unityMessages().size());
    }
}
