/*
 * Permission name constants: one platform storage-read permission and one custom permission in
 * this app's namespace.
 */
package dravotix.stickerapp;

public final class Manifest {

    public static final class permission {
        public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        public static final String content_provider = "dravotix.stickerapp.permission.content_provider";
    }
}
