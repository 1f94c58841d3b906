package c.a.a.a;

/**
 * Stand-in for the player library's player interface (minified name x1): the members that the
 * plug-in and the other stand-ins call on a player.
 */
public interface x1 {
    /** Item at an index of the playlist. */
    m1 x(int index);

    /** Current item, or null when there is none. */
    m1 u();

    /** Index of the current item. */
    int N();

    /** Number of items. */
    int R();

    long getDuration();

    long getCurrentPosition();

    boolean getPlayWhenReady();

    /** 1 idle, 2 buffering, 3 ready, 4 ended. */
    int getPlaybackState();

    /** Repeat mode: 0 off, 1 one, 2 all. */
    void f(int repeatMode);

    /** Shuffle on or off. */
    void v(boolean shuffleModeEnabled);

    void l(e listener);

    void A(e listener);

    /**
     * Player events. Transition reasons: 0 repeat, 1 auto, 2 seek, 3 playlist changed.
     * Play-when-ready reasons: 1 user request, 5 end of media item.
     */
    interface e {
        void onMediaItemTransition(m1 mediaItem, int reason);

        void onPlayWhenReadyChanged(boolean playWhenReady, int reason);

        void onPlaybackStateChanged(int playbackState);

        /** The playlist changed: items were added or removed. */
        default void onTimelineChanged() {
        }

        /** The position jumped: a seek. */
        default void onPositionDiscontinuity() {
        }
    }
}
