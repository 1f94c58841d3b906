package c.a.a.a.u2.a;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import c.a.a.a.x1;

/**
 * Stand-in for the player library's queue navigator (minified name b_2): describes each playlist
 * item for the session's queue and names the navigation actions. The session connector builds the
 * queue from it.
 */
public abstract class b_2 {
    public b_2(MediaSessionCompat mediaSession) {
    }

    public abstract MediaDescriptionCompat getMediaDescription(x1 player, int windowIndex);

    public abstract long getSupportedQueueNavigatorActions(x1 player);
}
