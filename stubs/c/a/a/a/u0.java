package c.a.a.a;

/**
 * Stand-in for the player library's control dispatcher interface (minified name u0): how the
 * session connector and the notification apply controls to a player. Each returns whether it was
 * dispatched.
 */
public interface u0 {
    boolean dispatchSetPlayWhenReady(x1 player, boolean playWhenReady);

    boolean dispatchSeekTo(x1 player, int windowIndex, long positionMs);

    boolean dispatchNext(x1 player);

    boolean dispatchPrevious(x1 player);

    boolean dispatchSetRepeatMode(x1 player, int repeatMode);

    boolean dispatchSetShuffleModeEnabled(x1 player, boolean shuffleModeEnabled);
}
