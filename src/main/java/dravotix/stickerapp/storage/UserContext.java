/*
 * Static, process-wide fields hold the signed-in user's profile, login state, display values and
 * the last WeChat auth response. Alongside them sit fixed key-name strings and two enums that name
 * login methods. All of these are public statics that any code may read or overwrite.
 */
package dravotix.stickerapp.storage;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.tencent.mm.sdk.openapi.SendAuth;

public class UserContext {
    public static Bitmap user_profile_pic = null;
    /**
     * Starts as an empty string rather than null, as does profile_pic_url, while the other profile
     * strings start null.
     */
    public static String txt_user_alias = "";
    public static String pin_code;
    public static String display_resolution;
    public static String locale;
    public static String phone_number;
    public static String email;
    public static String x_token;
    public static String x_userID;
    public static String country_code;
    public static int DPI;
    public static String profile_pic_url = "";
    public static boolean isConnectedToInternet = false;
    @Nullable
    public static String current_user_login_strategy;
    public static boolean isShowMenu;
    public static SendAuth.Resp weChatResp;
    /**
     * Starts false while weChatResp starts null; nothing here keeps the two fields in step.
     */
    public static boolean isWechatResponseAvailable = false;
    public static String IS_USER_LOGGED_IN = "isUserLoggedIn";
    public static String USER_LOGGED_STRATEGY = "userLoggedInStrategy";
    public static String USER_PROFILE_PIC_URL = "userProfilePicUrl";
    public static String IS_USER_AVATAR_CUSTOMISED = "is_avatar_customised";
    public static String IS_USER_AVATAR_DEFAULT = "is_avatar_default";
    public static String USER_NAME = "userName";
    public static boolean isProfilePicDefault;
    public static boolean isLoggedIn;
    /**
     * Flag to replace user stickers
     */
    public static boolean isReplaceUserStickers;
    /**
     * Below is the flag which directs whether new popular stickers are available
     */
    public static boolean isNewPopularStickersAvailable = false;
    public static String currentDravotixLoginMethod;

    /**
     * Five login providers; the declaration order fixes each value's ordinal.
     */
    public enum userLoginMethod {
        DRAVOTIX,
        FACEBOOK,
        WECHAT,
        TWITTER,
        GOOGLE_PLUS
    }

    public enum DravotixLoginMthod {
        PHONE_NUMBER,
        EMAIL
    }
}
