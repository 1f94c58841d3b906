package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;

/**
 * Stand-in for the support library's media metadata (android.support.v4.media.MediaMetadataCompat),
 * with the minified member names the plug-in calls. It holds its values in a Bundle, under the
 * platform's keys.
 */
public final class MediaMetadataCompat {
    public static final String METADATA_KEY_MEDIA_ID = MediaMetadata.METADATA_KEY_MEDIA_ID;
    public static final String METADATA_KEY_DISPLAY_TITLE = MediaMetadata.METADATA_KEY_DISPLAY_TITLE;
    public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
    public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
    public static final String METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART;
    public static final String METADATA_KEY_DURATION = MediaMetadata.METADATA_KEY_DURATION;

    private final Bundle bundle;

    private MediaMetadataCompat(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Description: media id, and the display title or else the title. */
    public MediaDescriptionCompat f() {
        String title = bundle.getString(METADATA_KEY_DISPLAY_TITLE);
        if (title == null) {
            title = bundle.getString(METADATA_KEY_TITLE);
        }
        return new MediaDescriptionCompat.b_2()
                .f(bundle.getString(METADATA_KEY_MEDIA_ID))
                .i(title)
                .a();
    }

    /** A long value, 0 when absent. */
    public long g(String key) {
        return bundle.getLong(key, 0);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public Bitmap getBitmap(String key) {
        return bundle.getParcelable(key);
    }

    /** Builder. */
    public static final class b_2 {
        private final Bundle bundle = new Bundle();

        /** A text value. */
        public b_2 e(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        /** A bitmap value. */
        public b_2 b(String key, Bitmap value) {
            bundle.putParcelable(key, value);
            return this;
        }

        /** A long value. */
        public b_2 c(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        /** Build. */
        public MediaMetadataCompat a() {
            return new MediaMetadataCompat(new Bundle(bundle));
        }
    }
}
