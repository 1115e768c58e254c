/*
 * Holds app-wide constants: WeChat endpoint strings, permission and activity request codes, server
 * JSON field names and status codes, storage folder paths, layout fractions and limits. Interface
 * fields are implicitly public, static and final, so any class can read them as Constants.NAME or
 * by implementing the interface.
 */
package dravotix.stickerapp.other;

import dravotix.stickerapp.R;

public interface Constants {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Built by concatenating the app id and secret into the query string, so the URL ends with the
     * secret parameter and any further parameters must be appended starting with '&'.
     */
    public static final String WEHCAT_GETACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WECHAT_APP_ID +"&secret=" + WECHAT_APP_SECRET;
    /**
     * Ends with "access_token=", so the caller appends the token value directly; any later
     * parameters need a leading '&'.
     */
    public static final String WEHCAT_GETUSERDATA_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=";
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 3;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
    public static final int MY_PERMISSIONS_PICK_GALERY_INTENT = 22;
    public static final int MY_PERMISSIONS_PICK_CAMERA_INTENT = 10;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4;
    public static final String ROOT_PATH_ASSETS = "file:///android_asset/";
    /**
     * Keys of server JSON responses: a status value with its code and message, and fields for
     * user, group, image, token, avatar and sticker data.
     */
    public static final String SERVER_RESPONSE_STATUS_IDENTIFIER  = "status";
    public static final String SERVER_RESPONSE_STATUS_CODE_IDENTIFIER  = "code";
    public static final String SERVER_RESPONSE_STATUS_MESSAGE_IDENTIFIER  = "message";
    public static final String SERVER_RESPONSE_AVATAR_URL  = "avatar_url";
    public static final String SERVER_RESPONSE_USER_ID_IDENTIFIER  = "user_id";
    public static final String SERVER_RESPONSE_GROUP_ID_IDENTIFIER  = "group_id";
    public static final String SERVER_RESPONSE_IMAGE_ID_IDENTIFIER  = "image_id";
    public static final String SERVER_RESPONSE_TOKEN_IDENTIFIER  = "token";
    public static final String SERVER_RESPONSE_IMAGE_URL_IDENTIFIER  = "image_url";
    public static final String SERVER_RESPONSE_CARTOON_OBJECT_IDENTIFIER  = "ccartoon.jpg";
    public static final String SERVER_RESPONSE_CARTOON_ARRAY_IDENTIFIER  = "cartoon";
    public static final String SERVER_RESPONSE_STICKER_ARRAY_IDENTIFIER  = "sticker";
    /**
     * Server status codes: 1000 marks success and 1001 marks a sticker creation that found no face
     * in the image.
     */
    public static final int SERVER_STATUS_CODE_SUCCESSFUL = 1000;
    public static final int SERVER_STICKER_CREATE_STATUS_NO_FACE = 1001;
    /**
     * Each relative folder path begins and ends with '/', so a root directory can be prefixed and
     * a file name appended without adding separators.
     */
    public static final String APP_PERSISTANT_STATE_STORE_RELATIVE_PATH = "/dravotix/data/core/";
    public static final String APP_PERSISTANT_STATE_STORAGE_FILE_NAME = "data_root.properties";
    public static final String APP_STICKERS_STORE_RELATIVE_PATH = "/dravotix/data/stickers/";
    public static final String APP_COMPRESSED_IMAGES_RELATIVE_PATH = "/dravotix/data/images/";
    public static final String APP_TEMP_STICKERS_STORE_RELATIVE_PATH = "/dravotix/data/temp_banners/";
    public static final String APP_RECOMMENDED_STICKERS_STORE_RELATIVE_PATH = "/dravotix/data/recommended_stickers/";
    /**
     * Four name suffixes for persisted state entries; any code that reads this array by index
     * depends on this order.
     */
    public static final String[] PERSISTANT_STATE_PROPERTIES_FILENAMES = new String[] {"_sticker_dictionary_url", "_cartoon_dictionary", "_sticker_dictionary_filePath", "_cartoon_dictionary_filePath"};
    public static final int COMPRESSED_IMAGE_HEIGHT = 1000;
    /**
     * Fractions, not percents: 0.25 is one quarter and 0.11 is eleven hundredths.
     */
    public static final double midsection_singlegif_percetage = 0.25;
    public static final double topbar_singlegif_percetage = 0.11;
    public static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    public static final String LOCAL_IMAGE_ID_SIMPLE_NAME = "image_id_simple";
    public static final int WECHAT_THUMB_SIZE = 150;
    public static final int POPUP_SELECT_CAMERA__ACTIVITY_CODE = 8888;
    public static final int POPUP_SELECT_IMAGE_GALLERY_ACTIVITY_CODE = 1234;
    public static final int DRAWING_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE = 555;
    /**
     * Eight drawable ids, at indexes 0 to 7.
     */
    public static final Integer[] loadergifs = new Integer[]{R.drawable.loader_palette1,R.drawable.loader_palette2,R.drawable.loader_palette3,R.drawable.loader_palette4,R.drawable.loader_palette5,R.drawable.loader_palette6,R.drawable.loader_palette7,R.drawable.loader_palette8};
    public static final int CUSTOMIZE_ACTIVITY_RESULT_CALLBACK_ACTIVITY_CODE = 2563;
    public static final String FIRST_LAUNCH = "first_launch";
    public static final int GUEST_USER_STICKER_LIMIT = 10;
    /**
     * The underscore is a digit separator, so the value is 300000.
     */
    public static final int HTTP_TIMEOUT = 300_000;


}
