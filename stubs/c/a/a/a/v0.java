package c.a.a.a;

/**
 * Stand-in for the player library's default control dispatcher (minified name v0): each control is
 * applied to the player as it is. Play-when-ready, seek, next and previous are members of the
 * player class k2, not of x1.
 */
public class v0 implements u0 {
    @Override
    public boolean dispatchSetPlayWhenReady(x1 player, boolean playWhenReady) {
        ((k2) player).i(playWhenReady);
        return true;
    }

    @Override
    public boolean dispatchSeekTo(x1 player, int windowIndex, long positionMs) {
        ((k2) player).o(windowIndex, positionMs);
        return true;
    }

    @Override
    public boolean dispatchNext(x1 player) {
        ((k2) player).V();
        return true;
    }

    @Override
    public boolean dispatchPrevious(x1 player) {
        ((k2) player).W();
        return true;
    }

    @Override
    public boolean dispatchSetRepeatMode(x1 player, int repeatMode) {
        player.f(repeatMode);
        return true;
    }

    @Override
    public boolean dispatchSetShuffleModeEnabled(x1 player, boolean shuffleModeEnabled) {
        player.v(shuffleModeEnabled);
        return true;
    }
}
