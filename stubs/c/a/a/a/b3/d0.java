package c.a.a.a.b3;

import android.net.Uri;

/**
 * Stand-in for the player library's raw resource data source (minified name d0): the uri that
 * names a raw resource of the app.
 */
public final class d0 {
    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse("rawresource:///" + rawResourceId);
    }
}
