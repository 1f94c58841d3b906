/*
 * Imitates the player library's playlist player without decoding or playing any audio: the
 * position runs on the uptime clock, and each item's length is read from the WAV header of the raw
 * resource whose id is the last path segment of its uri, so adding an item with any other uri
 * throws, where the library's player accepts it and learns the duration while loading.
 */
package c.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for the player library's playlist player (minified name k2). It keeps the playlist,
 * the position, the play order and the repeat and shuffle modes, and raises the events the plug-in
 * listens to. No sound is played: an item lasts as long as the WAV audio of its raw resource.
 */
public class k2 implements x1 {
    private final Context context;
    private final Handler handler;
    private final Runnable endOfItem = this::onEndOfItem;
    private final List<m1> items = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();
    private final List<Integer> shuffleOrder = new ArrayList<>();
    private final List<x1.e> listeners = new ArrayList<>();
    private final ArrayDeque<Consumer<x1.e>> pendingEvents = new ArrayDeque<>();
    private boolean raisingEvents;

    private int currentIndex;
    private long positionMs;
    private long positionTime;
    private boolean playWhenReady;
    private boolean prepared;
    private int playbackState = 1;
    private int repeatMode;
    private boolean shuffleModeEnabled;
    private boolean pauseAtEndOfMediaItems;
    private float volume = 1f;

    private k2(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Builder. */
    public static class b_2 {
        private final Context context;

        public b_2(Context context) {
            this.context = context;
        }

        public k2 x() {
            return new k2(context);
        }
    }

    // PLAYLIST
    public void c(m1 mediaItem) {
        a(items.size(), mediaItem);
    }

    public void a(int index, m1 mediaItem) {
        items.add(index, mediaItem);
        durations.add(index, readDuration(mediaItem));
        boolean firstItem = items.size() == 1;
        if (!firstItem && index <= currentIndex) {
            currentIndex++;
        }
        reshuffle();
        raise(x1.e::onTimelineChanged);

        if (firstItem) {
            moveTo(0, 0, 3);
        }
    }

    public void X(int index) {
        items.remove(index);
        durations.remove(index);
        boolean currentRemoved = index == currentIndex;
        if (index < currentIndex) {
            currentIndex--;
        }
        reshuffle();
        raise(x1.e::onTimelineChanged);

        if (currentRemoved) {
            if (items.isEmpty()) {
                setPlaybackState(4);
            } else {
                moveTo(currentIndex < items.size() ? currentIndex : 0, 0, 3);
            }
        }
    }

    public int R() {
        return items.size();
    }

    public m1 x(int index) {
        return items.get(index);
    }

    public m1 u() {
        return items.isEmpty() ? null : items.get(currentIndex);
    }

    public int N() {
        return currentIndex;
    }

    // SEEK
    public void o(int index, long ms) {
        if (items.isEmpty()) {
            return;
        }
        int reason = index != currentIndex ? 2 : -1;
        moveTo(index, ms, reason);
    }

    public void Y(long ms) {
        o(currentIndex, ms);
    }

    /** Next item in play order, wrapping only with repeat all. */
    public void V() {
        int position = playOrderPosition();
        if (position + 1 < items.size()) {
            o(playOrder(position + 1), 0);
        } else if (repeatMode == 2 && !items.isEmpty()) {
            o(playOrder(0), 0);
        }
    }

    /** Previous item in play order, wrapping only with repeat all; else the current from 0. */
    public void W() {
        int position = playOrderPosition();
        if (position > 0) {
            o(playOrder(position - 1), 0);
        } else if (repeatMode == 2 && !items.isEmpty()) {
            o(playOrder(items.size() - 1), 0);
        } else {
            Y(0);
        }
    }

    // PLAYBACK
    public void i(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            setPlayWhenReady(playWhenReady, 1);
        }
    }

    public void d() {
        prepared = true;
        // Prepare goes straight to ready (3), or to ended (4) on an empty playlist, without the
        // buffering state (2) that the library's player passes through first.
        setPlaybackState(items.isEmpty() ? 4 : 3);
    }

    public void f(int repeatMode) {
        // Unlike the library's player, which tells its listeners of a new repeat mode, this raises
        // no event.
        this.repeatMode = repeatMode;
    }

    public int m() {
        return repeatMode;
    }

    public void v(boolean shuffleModeEnabled) {
        // No shuffle-mode event is raised here, unlike the library's player.
        this.shuffleModeEnabled = shuffleModeEnabled;
        reshuffle();
    }

    public boolean K() {
        return shuffleModeEnabled;
    }

    public void Z0(boolean pauseAtEndOfMediaItems) {
        this.pauseAtEndOfMediaItems = pauseAtEndOfMediaItems;
    }

    public void c1(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public long getDuration() {
        return items.isEmpty() ? -1 : durations.get(currentIndex);
    }

    public long getCurrentPosition() {
        if (isPlaying()) {
            return Math.min(positionMs + SystemClock.uptimeMillis() - positionTime, getDuration());
        }
        return positionMs;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    // LISTENERS
    public void l(x1.e listener) {
        listeners.add(listener);
    }

    public void A(x1.e listener) {
        listeners.remove(listener);
    }

    public void Q0() {
        handler.removeCallbacks(endOfItem);
        listeners.clear();
    }

    // INTERNALS
    private boolean isPlaying() {
        return playWhenReady && playbackState == 3 && !items.isEmpty();
    }

    /** Keeps the position reached so far, before what decides its advance changes. */
    private void hold() {
        positionMs = getCurrentPosition();
        positionTime = SystemClock.uptimeMillis();
    }

    /** A transition reason of -1 means the item stays: only the position jumps. */
    private void moveTo(int index, long ms, int reason) {
        boolean becomesReady = prepared && playbackState != 3;
        currentIndex = index;
        positionMs = ms;
        positionTime = SystemClock.uptimeMillis();
        if (becomesReady) {
            playbackState = 3;
        }
        scheduleEndOfItem();

        m1 mediaItem = items.get(index);
        if (reason >= 0) {
            raise(listener -> listener.onMediaItemTransition(mediaItem, reason));
        } else {
            raise(x1.e::onPositionDiscontinuity);
        }
        if (becomesReady) {
            raise(listener -> listener.onPlaybackStateChanged(3));
        }
    }

    private void setPlayWhenReady(boolean playWhenReady, int reason) {
        hold();
        this.playWhenReady = playWhenReady;
        scheduleEndOfItem();
        raise(listener -> listener.onPlayWhenReadyChanged(playWhenReady, reason));
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            hold();
            this.playbackState = playbackState;
            scheduleEndOfItem();
            raise(listener -> listener.onPlaybackStateChanged(playbackState));
        }
    }

    private void scheduleEndOfItem() {
        handler.removeCallbacks(endOfItem);
        if (isPlaying()) {
            handler.postDelayed(endOfItem, Math.max(0, getDuration() - getCurrentPosition()));
        }
    }

    private void onEndOfItem() {
        hold();
        if (pauseAtEndOfMediaItems) {
            setPlayWhenReady(false, 5);
        } else if (repeatMode == 1) {
            moveTo(currentIndex, 0, 0);
        } else {
            int position = playOrderPosition();
            if (position + 1 < items.size()) {
                moveTo(playOrder(position + 1), 0, 1);
            } else if (repeatMode == 2) {
                int first = playOrder(0);
                moveTo(first, 0, first == currentIndex ? 0 : 1);
            } else {
                setPlaybackState(4);
            }
        }
    }

    private int playOrder(int position) {
        return shuffleModeEnabled ? shuffleOrder.get(position) : position;
    }

    private int playOrderPosition() {
        return shuffleModeEnabled ? shuffleOrder.indexOf(currentIndex) : currentIndex;
    }

    private void reshuffle() {
        // Every playlist change and shuffle toggle draws a whole new random order here, while the
        // library's default shuffle order keeps the existing order and only places added items
        // among it.
        shuffleOrder.clear();
        for (int index = 0; index < items.size(); index++) {
            shuffleOrder.add(index);
        }
        Collections.shuffle(shuffleOrder);
    }

    /**
     * Events raised while listeners are told of an earlier one wait until that one has reached
     * every listener.
     */
    private void raise(Consumer<x1.e> event) {
        pendingEvents.add(event);
        if (raisingEvents) {
            return;
        }
        raisingEvents = true;
        while (!pendingEvents.isEmpty()) {
            Consumer<x1.e> next = pendingEvents.poll();
            for (x1.e listener : new ArrayList<>(listeners)) {
                next.accept(listener);
            }
        }
        raisingEvents = false;
    }

    /** Length of the WAV audio in the raw resource that the item's uri names. */
    private long readDuration(m1 mediaItem) {
        int resourceId = Integer.parseInt(mediaItem.b.uri.getLastPathSegment());
        try (InputStream stream = context.getResources().openRawResource(resourceId)) {
            DataInputStream wav = new DataInputStream(stream);
            wav.skipBytes(12);
            long byteRate = 0;
            while (true) {
                byte[] chunkId = new byte[4];
                wav.readFully(chunkId);
                int chunkSize = Integer.reverseBytes(wav.readInt());
                String chunk = new String(chunkId, "US-ASCII");
                if (chunk.equals("data")) {
                    return chunkSize * 1000L / byteRate;
                }
                if (chunk.equals("fmt ")) {
                    wav.skipBytes(8);
                    byteRate = Integer.reverseBytes(wav.readInt());
                    chunkSize -= 12;
                }
                wav.skipBytes(chunkSize + (chunkSize & 1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
