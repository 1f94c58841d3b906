package c.a.a.a;

import android.net.Uri;

/**
 * Stand-in for the player library's media item (minified name m1): a media id and, when a uri was
 * set, its playback properties holding the uri and the tag.
 */
public final class m1 {
    /** Media id, "" when none was set. */
    public final String a;
    /** Playback properties, null when no uri was set. */
    public final PlaybackProperties b;

    private m1(String mediaId, PlaybackProperties playbackProperties) {
        this.a = mediaId;
        this.b = playbackProperties;
    }

    public static final class PlaybackProperties {
        public final Uri uri;
        /** The tag given to the builder. */
        public final Object h;

        private PlaybackProperties(Uri uri, Object tag) {
            this.uri = uri;
            this.h = tag;
        }
    }

    /** Builder. */
    public static final class c_2 {
        private Uri uri;
        private String mediaId = "";
        private Object tag;

        public c_2 s(Uri uri) {
            this.uri = uri;
            return this;
        }

        public c_2 p(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public c_2 r(Object tag) {
            this.tag = tag;
            return this;
        }

        public m1 a() {
            return new m1(mediaId, uri != null ? new PlaybackProperties(uri, tag) : null);
        }
    }
}
