/*
 * Receives playback-count and service-connection notices from ExoPlayerServiceManager.
 */
package com.obritec.exoplayerplugin;

public interface ExoPlayerServiceCallback {
    void IncrementPlaybackCounter(String taleName);
    void LogOnServiceConnectedError();
    void LogOnServiceDisconnected();
}
