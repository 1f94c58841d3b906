package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.SystemClock;

/**
 * Stand-in for the support library's playback state (android.support.v4.media.session
 * .PlaybackStateCompat), with the minified member names the plug-in calls. The constants have the
 * platform's values.
 */
public final class PlaybackStateCompat {
    public static final long ACTION_STOP = PlaybackState.ACTION_STOP;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
    public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
    public static final long ACTION_SEEK_TO = PlaybackState.ACTION_SEEK_TO;
    public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;
    public static final long ACTION_SKIP_TO_QUEUE_ITEM = PlaybackState.ACTION_SKIP_TO_QUEUE_ITEM;
    /** Support library only, no platform constant. */
    public static final long ACTION_SET_SHUFFLE_MODE = 1L << 21;

    public static final int STATE_NONE = PlaybackState.STATE_NONE;
    public static final int STATE_STOPPED = PlaybackState.STATE_STOPPED;
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;
    public static final int STATE_BUFFERING = PlaybackState.STATE_BUFFERING;
    public static final int STATE_SKIPPING_TO_PREVIOUS = PlaybackState.STATE_SKIPPING_TO_PREVIOUS;
    public static final int STATE_SKIPPING_TO_NEXT = PlaybackState.STATE_SKIPPING_TO_NEXT;

    private final int state;
    private final long position;
    private final float speed;
    private final long actions;
    /** SystemClock.elapsedRealtime() when the position was taken. */
    private final long updateTime;

    private PlaybackStateCompat(int state, long position, float speed, long actions, long updateTime) {
        this.state = state;
        this.position = position;
        this.speed = speed;
        this.actions = actions;
        this.updateTime = updateTime;
    }

    /**
     * This state as read at a later time: while playing, the position has moved on at its speed,
     * up to the duration when one is known (above 0).
     */
    PlaybackStateCompat at(long time, long duration) {
        if (state != STATE_PLAYING || position < 0) {
            return this;
        }
        long advanced = position + (long) (speed * (time - updateTime));
        if (duration > 0 && advanced > duration) {
            advanced = duration;
        }
        return new PlaybackStateCompat(state, advanced, speed, actions, time);
    }

    /** State. */
    public int i() {
        return state;
    }

    /** Position in ms. */
    public long h() {
        return position;
    }

    /** Builder. */
    public static final class b_2 {
        private int state;
        private long position;
        private float speed;
        private long actions;

        /** Actions. */
        public b_2 c(long actions) {
            this.actions = actions;
            return this;
        }

        /** State, position in ms and speed. */
        public b_2 h(int state, long position, float speed) {
            this.state = state;
            this.position = position;
            this.speed = speed;
            return this;
        }

        /** Build. */
        public PlaybackStateCompat b() {
            return new PlaybackStateCompat(state, position, speed, actions, SystemClock.elapsedRealtime());
        }
    }
}
