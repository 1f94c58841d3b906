package com.obritec.exoplayerplugin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Plays the Unity host's part, which is not rebuilt: starts the plug-in as a Unity game does and
 * prints every Unity message and callback call. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playsLikeTheUnityGame() {
        ShadowLog.stream = System.out;
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new ExoPlayerServiceManager(unityActivity, new ExoPlayerServiceCallback() {
            public void IncrementPlaybackCounter(String taleName) { System.out.println("Callback: IncrementPlaybackCounter(" + taleName + ")"); }
            public void LogOnServiceConnectedError() { System.out.println("Callback: LogOnServiceConnectedError()"); }
            public void LogOnServiceDisconnected() { System.out.println("Callback: LogOnServiceDisconnected()"); }
        });

        // Moths, House Elf and the lullaby Close Your Eyes; all tracks on; starts at House Elf.
        ExoPlayerServiceManager.StartExoPlayerService(new int[] {0, 9, 16}, new boolean[] {true, true, true},
                new float[] {1f, 0.8f, 0.5f, 0.5f}, new boolean[] {true, true, true, true, true}, 1, false, 0, 0);
        ShadowLooper.idleMainLooper();

        // Past the end of the current tale: the next one starts by itself.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        ExoPlayerServiceManager.ExoPlayerNextTale();
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        ShadowLooper.idleMainLooper();
        System.out.println("GetCurrentTaleGlobalIndex: " + ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        System.out.println("GetCurrentTalePosition: " + ExoPlayerServiceManager.GetCurrentTalePosition());
        System.out.println("GetCurrentTaleDuration: " + ExoPlayerServiceManager.GetCurrentTaleDuration());

        ExoPlayerServiceManager.StopExoPlayerService();
        ShadowLooper.idleMainLooper();
    }
}
