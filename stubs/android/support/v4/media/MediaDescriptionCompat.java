package android.support.v4.media;

/**
 * Stand-in for the support library's media description (android.support.v4.media
 * .MediaDescriptionCompat), with the minified member names the plug-in calls: a media id and a
 * title.
 */
public final class MediaDescriptionCompat {
    private final String mediaId;
    private final CharSequence title;

    private MediaDescriptionCompat(String mediaId, CharSequence title) {
        this.mediaId = mediaId;
        this.title = title;
    }

    /** Media id, null when none was set. */
    public String h() {
        return mediaId;
    }

    /** Builder. */
    public static final class b_2 {
        private String mediaId;
        private CharSequence title;

        /** Title. */
        public b_2 i(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Media id. */
        public b_2 f(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        /** Build. */
        public MediaDescriptionCompat a() {
            return new MediaDescriptionCompat(mediaId, title);
        }
    }
}
