package dravotix.stickerapp;

public final class BuildConfig {
    public static final String APPLICATION_ID = "dravotix.stickerapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "fat";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 50;
    public static final String VERSION_NAME = "1.1.21";
}
