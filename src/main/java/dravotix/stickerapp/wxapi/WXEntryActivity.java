/*
 * Main screen activity. It hosts the stickers and cards fragments behind a toolbar toggle, runs a
 * navigation drawer whose header offers Facebook, Twitter, WeChat and PIN sign-in by email or
 * phone, and receives WeChat SDK callbacks through onResp. Every sign-in path ends the same way:
 * it fills static UserContext fields, calls showLoggedinMenu, writes the session to default
 * SharedPreferences and starts getProfilePicture for the avatar. At startup LoadUserLoggedInStatus
 * replays that saved session, after initView has inflated the headers it writes into. A Google API
 * client connected in onStart supplies location, and a receiver registered in onResume sets the
 * connectivity flag that every drawer login checks first.
 */
package dravotix.stickerapp.wxapi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

import dravotix.stickerapp.R;
import dravotix.stickerapp.StickerApp;
import dravotix.stickerapp.activity.About;
import dravotix.stickerapp.activity.CustomCardActivity;
import dravotix.stickerapp.activity.FeatureShow;
import dravotix.stickerapp.activity.FeedbackActivity;
import dravotix.stickerapp.activity.MyDravotixActivity;
import dravotix.stickerapp.context.ServerResponseContextRecommended;
import dravotix.stickerapp.fragment.main.CardsFragment;
import dravotix.stickerapp.fragment.main.IGuestDialogActionListener;
import dravotix.stickerapp.fragment.main.StickersFragment;
import dravotix.stickerapp.networking.NetworkUtil;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.roundimageview.CircleImageViewNavBar;
import dravotix.stickerapp.storage.DeviceContext;
import dravotix.stickerapp.storage.StorageHandler;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.widget.gifview.GifViewRound;

/**
 * Implements the drawer item listener, the Google API connection callbacks, the WeChat event
 * handler and both fragment listeners itself, so each of those components calls back into this one
 * instance.
 */
public class WXEntryActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener
        , GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener
        , IWXAPIEventHandler
        , StickersFragment.OnFragmentInteractionListener
        , CardsFragment.OnFragmentInteractionListener
{
    private static final int MENU_CARDS = 1;
    private static final int MENU_EMOJIS = 3;

	HorizontalScrollView mScrollView;

	Map<Integer, View> _topBarViewMap;

	private int TOP_BAR_ITEM_COUNT = 0;
	private int TOP_BAR_CIRCULAR_COUNTER = 0;

	private View LastView;
	LayoutInflater recommendedBottomRowLayoutInflater;

	NavigationView navigationView;

	boolean loadOnce = true;

	public boolean is_app_state_saved = false;

    /**
     * Header shown while signed out, holding the PIN fields and the social login row. It is
     * inflated once in initNavigationViewItems and swapped with nav_bar_header_after_login, so
     * views found in it keep their listeners across sign-in and sign-out.
     */
    private View nav_bar_header_deafult;
    private View nav_bar_header_after_login;

	TwitterLoginButton twitter_loginButton;

	private CallbackManager callbackManager;

	/**
	 * WeChat API handle created in onCreate; onCreate and onNewIntent pass each arriving intent to
	 * it so WeChat responses reach onResp.
	 */
	IWXAPI api;

	/**
	 * Shared by the drawer and the guest dialog; onActivityResult forwards every result to it so
	 * authorize can complete.
	 */
	final TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();

	private ProfileTracker profileTracker;

	ImageView addButton;

	Uri imageUri;

	private Menu menu;

	/**
	 * Created in setupFacebook and tied to shareCallback through the same callbackManager used for
	 * login.
	 */
	public ShareDialog shareDialog;

	private String TAG;

    private Tracker mTracker;

    private TextView actionbarButton;

    protected Location mLastLocation;
    protected GoogleApiClient mGoogleApiClient;
    private boolean mPicking;
    /**
     * Which section is showing, changed only by the fragment load callbacks; it starts at 0, equal
     * to SECTION_EMOJIS, matching the stickers fragment placed by initView.
     */
    private int currentSection;
    private static final int SECTION_EMOJIS = 0;
    private static final int SECTION_CARDS = 1;
    /**
     * State token of the WeChat sign-in in flight. It is static because the click handler finishes
     * this activity after sending the request, and the response can arrive in a new instance;
     * onResp clears it on the first sign-in response, so each token is accepted at most once.
     */
    private static String pendingWeChatAuthState;

	/**
	 * Share result handler. A cancel shows nothing, an error shows the SDK's message in a dialog,
	 * and a success shows a dialog only when the post id is not null.
	 */
	public FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException error) {
			String title = "Error";
			String alertMessage = error.getMessage();
			showResult(title, alertMessage);
		}

		@Override
		public void onSuccess(Sharer.Result result) {

			if (result.getPostId() != null) {
				String title = "Success";
				String id = result.getPostId();
				String alertMessage = "PostedSuccessfully";
				showResult(title, alertMessage);
			}
		}

		private void showResult(String title, String alertMessage) {
			new AlertDialog.Builder(WXEntryActivity.this)
					.setTitle(title)
					.setMessage(alertMessage)
					.setPositiveButton("OK", null)
					.show();
		}
	};

    Timer timer_getpin = new Timer();
    /**
     * Seconds left in the get-PIN countdown; each TimerElapsedTask tick lowers it by one, and it
     * returns to 60 whenever the countdown ends or is cancelled by typing a PIN.
     */
    int timer_counter = 60;
    /**
     * True while the countdown runs; both get-PIN handlers refuse to request another code until it
     * is false again.
     */
    boolean isTimerRunning = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_entry);

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Scales the screen density by 1.75 and truncates, e.g. density 2.0 gives 3 (3.5
            // truncated) and density 3.0 gives 5 (5.25 truncated).
            UserContext.DPI = (int) (1.75 * getResources().getDisplayMetrics().density);

            // The flag defaults to true, so the feature tour opens on top on the first run and
            // whenever the key was never written; the setup below still runs in both cases.
            if (prefs.getBoolean(Constants.FIRST_LAUNCH, true)) {
                Intent intent = new Intent(this, FeatureShow.class);
                startActivity(intent);
            } else {
                SharedPreferences.Editor editor = prefs.edit();
            }

            // initView must come first: LoadUserLoggedInStatus and showLoggedinMenu use
            // navigationView and the header views it inflates, and would hit null otherwise.
            initView();
            LoadUserLoggedInStatus();

            initAd();

            // Only builds the client; onStart connects it and onStop disconnects it.
            buildGoogleApiClient();

            // Tencent WeChat's API Integration
            api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false);
            // Passing the launching intent lets a WeChat response that started this activity reach
            // onResp straight away.
            api.handleIntent(getIntent(), this);
            api.registerApp(Constants.WECHAT_APP_ID);

            logUser();

            // Obtain the shared Tracker instance.
            StickerApp application = (StickerApp) getApplication();
            mTracker = application.getDefaultTracker();
       } catch (Exception ex) {
            String stacktrace = Log.getStackTraceString(ex);
            Log.e("WXEntryActivity", "onCreate< " + stacktrace);
        }
    }

    /**
     * Attaches a fixed identifier, email and name to Crashlytics reports; none of these values
     * comes from the signed-in user.
     */
    private void logUser() {
        Crashlytics.setUserIdentifier("12345");
        Crashlytics.setUserEmail("user@fabric.io");
        Crashlytics.setUserName("Test User");
    }

    /**
     * Shows the plus icon on the first menu item only when the server response map holds at least
     * one entry; a null or empty map clears the icon, and nothing happens while menu is null.
     */
    private void handleMenuIcon() {
        if (menu != null) {
            if (StorageHandler.get_serverResponseMap() == null) {
                menu.getItem(0).setIcon(null);
            } else if (StorageHandler.get_serverResponseMap().size() == 0) {
                menu.getItem(0).setIcon(null);
             } else {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icn_plus));
            }
        }
    }

    /**
     * Restores a saved session from default SharedPreferences; when IS_USER_LOGGED_IN is false
     * nothing changes and the signed-out header stays. The strategy string is tested with
     * contains, social providers first and then DRAVOTIX, and after either branch showLoggedinMenu
     * swaps in the signed-in header.
     */
    private void LoadUserLoggedInStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if(prefs.getBoolean(UserContext.IS_USER_LOGGED_IN,false)){
            // Keeps the drawer closed when the restored avatar finishes downloading; interactive
            // logins set this flag to true instead, so only they reopen the drawer.
            UserContext.isShowMenu = false;
            String user_loginStrategy = prefs.getString(UserContext.USER_LOGGED_STRATEGY, "");
            UserContext.isLoggedIn = true;
            UserContext.txt_user_alias = prefs.getString(UserContext.USER_NAME ,"");
            UserContext.x_userID = prefs.getString("user_id","");
            UserContext.x_token = prefs.getString("token","");
            String profilePicUrl = prefs.getString(UserContext.USER_PROFILE_PIC_URL,"");

            if(user_loginStrategy.contains(UserContext.userLoginMethod.FACEBOOK.toString())||user_loginStrategy.contains(UserContext.userLoginMethod.TWITTER.toString())
                    ||user_loginStrategy.contains(UserContext.userLoginMethod.WECHAT.toString())){

                // For social logins the stored value is a remote URL unless the user picked a
                // custom avatar, in which case setProfilePic saved a local file path under the
                // same key.
                if(prefs.getBoolean(UserContext.IS_USER_AVATAR_CUSTOMISED,false)==false){
                    try {
                        // An empty or otherwise unparsable stored value throws
                        // MalformedURLException, which is printed and skipped, leaving the avatar
                        // as it was.
                        URL url = new URL(profilePicUrl);
                        new getProfilePicture().execute(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }else if(prefs.getBoolean(UserContext.IS_USER_AVATAR_CUSTOMISED,false)==true){
                    // Decodes the local file saved by setProfilePic and fills the header at once,
                    // without a download.
                    UserContext.user_profile_pic = BitmapFactory.decodeFile(profilePicUrl);
                    CircleImageViewNavBar profile_picture = (CircleImageViewNavBar) nav_bar_header_after_login.findViewById(R.id.imageView_profile_pic);
                    profile_picture.setImageBitmap(UserContext.user_profile_pic);
                    TextView txt = (TextView) nav_bar_header_after_login.findViewById(R.id.txtView_user_name);
                    txt.setText(UserContext.txt_user_alias);
                }

            }else if(user_loginStrategy.contains(UserContext.userLoginMethod.DRAVOTIX.toString())){

                // PIN logins persist IS_USER_AVATAR_DEFAULT from the server reply; a default
                // avatar uses the bundled icon, anything else is downloaded from the stored URL.
                if(prefs.getBoolean(UserContext.IS_USER_AVATAR_DEFAULT,false)==true){
                    UserContext.user_profile_pic = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                }else if(prefs.getBoolean(UserContext.IS_USER_AVATAR_DEFAULT,false)==false){
                    TextView txt = (TextView) nav_bar_header_after_login.findViewById(R.id.txtView_user_name);
                    txt.setText(UserContext.txt_user_alias);
                    try {
                        URL url = new URL(profilePicUrl);
                        new getProfilePicture().execute(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

            }

            // The strategy is read again and passed on, so the logout handler built in
            // showLoggedinMenu signs out of the same provider.
            showLoggedinMenu(prefs.getString(UserContext.USER_LOGGED_STRATEGY, ""));
        }
    }

	/**
	 * Unregisters the receiver that onResume registers, keeping the two calls paired across every
	 * pause and resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Unregister the receiver
		unregisterReceiver(receiver);
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the get-PIN countdown so no further tick posts work to this activity's views after
		// it is destroyed.
		timer_getpin.cancel();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	private void initAd() {
	}

	/**
	 * Builds the toolbar, drawer toggle and version label, registers the Facebook callbacks before
	 * any login button can fire, fills the drawer, and shows the stickers fragment as the first
	 * section.
	 */
	private void initView() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        TextView txt = (TextView) drawer.findViewById(R.id.version);
		txt.setText(Util.getVersionText(this));

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		// Syncs the toolbar's drawer icon with the drawer's current open or closed state.
		toggle.syncState();

		setupFacebook();

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

        initNavigationViewItems();

        actionbarButton = (TextView) toolbar.findViewById(R.id.buttonActionBar);
        setupActionbarButton();

        replaceStickersFragment();
	}

	/**
	 * Labels the toolbar button with the section not on screen and makes a tap open that section.
	 * It runs again from each fragment load callback, so label and target follow currentSection,
	 * e.g. with emojis showing the label reads cards and a tap calls replaceCardsFragment.
	 */
	private void setupActionbarButton() {

        if (actionbarButton != null) {
            if (currentSection == SECTION_EMOJIS) {
                actionbarButton.setText(getString(R.string.cards));
            } else if (currentSection == SECTION_CARDS) {
                actionbarButton.setText(getString(R.string.emojis));
            }

            actionbarButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentSection == SECTION_EMOJIS) {
                        replaceCardsFragment();
                    } else if (currentSection == SECTION_CARDS) {
                        replaceStickersFragment();
                    }
                }
            });
        }
    }

    /**
     * Builds a client for the fused location API with this activity as both the connection
     * callback and the failure listener; connecting is left to onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Reads the last known location only if fine or coarse location is granted; a null result,
     * when no fix is cached, leaves the previous DeviceContext coordinates in place.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                // Coordinates are stored as decimal strings in static DeviceContext fields, so any
                // later reader sees the latest fix.
                DeviceContext.X_Latitude = String.valueOf(mLastLocation.getLatitude());
                DeviceContext.X_Longitude = String.valueOf(mLastLocation.getLongitude());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Asks the client to reconnect as soon as its connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Disconnects only a connected client, pairing with the connect made in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Handles two WeChat response types. A message response whose transaction mentions webpage
     * opens CustomCardActivity whatever its error code; a sign-in response is checked against
     * pendingWeChatAuthState before anything else happens.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendMessageToWX.Resp) {
            if (baseResp.transaction != null && baseResp.transaction.contains("webpage")) {
                Intent shareFailed = new Intent(this, CustomCardActivity.class);
                shareFailed.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                startActivity(shareFailed);
            }
        }

        if (baseResp instanceof SendAuth.Resp) {

            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // The pending token is read and cleared before the comparison, so a second response
            // carrying the same state is rejected, as is any response when no sign-in was started
            // from this app.
            String expectedState = pendingWeChatAuthState;
            pendingWeChatAuthState = null;
            if (expectedState == null || !expectedState.equals(resp.state)) {
                return;
            }
            // Only ERR_OK exchanges the returned code for profile data; other codes skip the
            // exchange but are still recorded below.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    new getWeChatUserData().execute(resp.token);
                    break;
            }

            // Reached for every accepted sign-in response, successful or not, so UserContext holds
            // the last one received.
            UserContext.isWechatResponseAvailable = true;
            UserContext.weChatResp = resp;
        }
    }

    /**
     * Called once the stickers fragment has loaded, so the toolbar label switches to offer cards.
     */
    @Override
    public void onEmojiFragmentLoaded() {
        currentSection = SECTION_EMOJIS;
        setupActionbarButton();
    }

    @Override
    public void onCardsFragmentLoaded() {
        currentSection = SECTION_CARDS;
        setupActionbarButton();
    }

    /**
     * Resolves a fixed host name off the main thread to test that the network reaches the
     * internet; a lookup exception counts as not connected, and the outcome is kept in
     * isConnected.
     */
    private class checkInternet extends AsyncTask<String, String, String> {
        boolean isConnected = false;

        @Override
        protected String doInBackground(String... params) {
            try {

                InetAddress ipadd = InetAddress.getByName("baidu.com");
                isConnected = !ipadd.toString().equals("");

            } catch (Exception e) {
                e.printStackTrace();
                isConnected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Forwards permission results to the fragment in the container, which made the request; it
     * relies on initView having placed a fragment there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        f.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    /**
     * Sizes the top bar at 15% of screen height, truncated, e.g. a 1920-pixel-tall screen gives
     * 288.
     */
    private void initlayoutHeights() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		RelativeLayout rel_layout = (RelativeLayout) findViewById(R.id.topbar_layout_relative);

		rel_layout.getLayoutParams().height = (int) (height * 0.15);
	}

	/**
	 * Inflates both drawer headers once, attaches the signed-out one with the default menu, and
	 * wires every login control on it. showLoggedinMenu and showLogoutMenu reuse these same views,
	 * so the listeners set here survive sign-in and sign-out.
	 */
	private void initNavigationViewItems() {

        // A null tint list keeps menu icons in their own colours instead of the theme tint.
        navigationView.setItemIconTintList(null);

        //Adding default drawer menu
        LayoutInflater inflater = getLayoutInflater();
        nav_bar_header_deafult = inflater.inflate(R.layout.menu_default_content, null);

        TextView textView = (TextView) nav_bar_header_deafult.findViewById(R.id.logo_text);
        // One typeface is loaded from assets and applied to the logo text of both headers.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/RobotoSlab-Bold.ttf");
        textView.setTypeface(custom_font);

        //Adding after login drawer menu
        inflater = getLayoutInflater();
        nav_bar_header_after_login = inflater.inflate(R.layout.nav_header_entry_nav, null);

        TextView textView1 = (TextView) nav_bar_header_after_login.findViewById(R.id.logo_text);
        textView1.setTypeface(custom_font);

        navigationView.addHeaderView(nav_bar_header_deafult);
        navigationView.inflateMenu(R.menu.nav_menu_default);

        RelativeLayout relativeLayout_login = (RelativeLayout) nav_bar_header_deafult.findViewById(R.id.relative_layout_login);
        final Button btn_login = (Button) nav_bar_header_deafult.findViewById(R.id.btnlogin);
        final Button btn_register_login_toggle = (Button) nav_bar_header_deafult.findViewById(R.id.btn_register_login_toggle);
        final Button btn_getpin = (Button) nav_bar_header_deafult.findViewById(R.id.btn_getpin);

        final View layout_login_with = getLayoutInflater().inflate(R.layout.menu_login_layout, null);
        // The social login row starts attached, matching the login tab that is styled as selected
        // just below.
        relativeLayout_login.addView(layout_login_with);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btn_login.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fill_left));
        }
        btn_login.setTextColor(getResources().getColor(R.color.white));

        final Button btn_register = (Button) nav_bar_header_deafult.findViewById(R.id.btnregister);

        btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing everything before re-adding is required: adding layout_login_with while
                // it still has a parent throws IllegalStateException, e.g. when login is tapped
                // twice in a row.
                relativeLayout_login.removeAllViews();
                relativeLayout_login.addView(layout_login_with);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn_login.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fill_left));
                }
                btn_login.setTextColor(getResources().getColor(R.color.white));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn_register.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_stroke_right));
                }
                btn_register.setTextColor(getResources().getColor(R.color.colorPrimary));

                // Only the toggle's label changes; its click handler runs the same
                // authenticateUser request in login and register mode.
                btn_register_login_toggle.setText(getString(R.string.login));
            }
        });

        // Register mode hides the social row and inverts the two tab styles.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout_login.removeAllViews();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn_register.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fil_right));
                }
                btn_register.setTextColor(getResources().getColor(R.color.white));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn_login.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_stroke_left));
                }
                btn_login.setTextColor(getResources().getColor(R.color.colorPrimary));

                btn_register_login_toggle.setText(getString(R.string.register));
            }
        });

        // Offline taps only show a dialog. Otherwise the drawer closes, isShowMenu makes
        // getProfilePicture reopen it once the avatar arrives, and the login result returns
        // through onActivityResult to the callback set up in setupFacebook.
        ImageView login_facebook = (ImageView) layout_login_with.findViewById(R.id.facebook_login_menu);
        login_facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserContext.isConnectedToInternet==false){
                    Util.showDialog(WXEntryActivity.this, getString(R.string.no_internet), getString(R.string.no_internet_message), false, new Util.IStandardDialogListener() {
                        @Override
                        public void onOkListener() {

                        }

                        @Override
                        public void onCancelListener() {

                        }
                    });
                }else {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    UserContext.isShowMenu = true;
                    LoginManager.getInstance().logInWithReadPermissions(WXEntryActivity.this, Arrays.asList("public_profile", "user_friends"));
                }

            }
        });

        ImageView twitter_login_custom = (ImageView) layout_login_with.findViewById(R.id.twitter_login_custom);
        twitter_login_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserContext.isConnectedToInternet==false){
                    Util.showDialog(WXEntryActivity.this, getString(R.string.no_internet), getString(R.string.no_internet_message), false, new Util.IStandardDialogListener() {
                        @Override
                        public void onOkListener() {

                        }

                        @Override
                        public void onCancelListener() {

                        }
                    });
                }else {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    UserContext.isShowMenu = true;
                    // Authorizes, then verifies credentials to fetch the user record; the name,
                    // picture URL and session flags are set and persisted only in that second
                    // success callback, and a failure there changes nothing.
                    mTwitterAuthClient.authorize(WXEntryActivity.this, new Callback<TwitterSession>() {
                        @Override
                        public void success(final com.twitter.sdk.android.core.Result<TwitterSession> twitterSessionResult) {

                            TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
                            twitterApiClient.getAccountService().verifyCredentials(false, false, new Callback<User>() {
                                @Override
                                public void success(com.twitter.sdk.android.core.Result<User> userResult) {
                                    String name = userResult.data.name;
                                    String profileBannerUrl = userResult.data.profileBannerUrl;
                                    // Drops the _normal marker from the image URL, e.g.
                                    // .../photo_normal.jpg becomes .../photo.jpg.
                                    String profileurl = userResult.data.profileImageUrl.replace("_normal", "");

                                    UserContext.txt_user_alias = name;
                                    // The signed-in menu appears before the picture arrives;
                                    // getProfilePicture fills in the image and reopens the drawer
                                    // afterwards.
                                    showLoggedinMenu(UserContext.userLoginMethod.TWITTER.toString());
                                    UserContext.isLoggedIn = true;

                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putBoolean(UserContext.IS_USER_LOGGED_IN, true);
                                    edit.putBoolean(UserContext.IS_USER_AVATAR_CUSTOMISED, false);
                                    edit.putString(UserContext.USER_LOGGED_STRATEGY, UserContext.userLoginMethod.TWITTER.toString());
                                    edit.putString(UserContext.USER_PROFILE_PIC_URL, profileurl);
                                    edit.putString(UserContext.USER_NAME, name);
                                    edit.apply();

                                    try {
                                        URL pic_url = new URL(profileurl);
                                        new getProfilePicture().execute(pic_url);
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure(TwitterException e) {

                                }
                            });
                        }

                        @Override
                        public void failure(TwitterException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        });

        ImageView wechat_login = (ImageView) layout_login_with.findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserContext.isConnectedToInternet==false){
                    Util.showDialog(WXEntryActivity.this, getString(R.string.no_internet), getString(R.string.no_internet_message), false, new Util.IStandardDialogListener() {
                        @Override
                        public void onOkListener() {

                        }

                        @Override
                        public void onCancelListener() {

                        }
                    });
                }else {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    UserContext.isShowMenu = true;

                    // A fresh random state goes into the static pending field before sending, so
                    // onResp can match this response and reject any other.
                    final SendAuth.Req REQ = new SendAuth.Req();
                    REQ.scope = "snsapi_userinfo";
                    REQ.state = UUID.randomUUID().toString();
                    pendingWeChatAuthState = REQ.state;

                    // Registers the app id again and replays the current intent before sending the
                    // request.
                    api.registerApp(Constants.WECHAT_APP_ID);
                    api.handleIntent(getIntent(), WXEntryActivity.this);

                    // Only when sendReq reports the request was handed off does this activity show
                    // the loading toast and finish; the result comes back through onCreate or
                    // onNewIntent, whose handleIntent call routes it to onResp.
                    if (api.sendReq(REQ)) {
                        Toast.makeText(WXEntryActivity.this, R.string.loading, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(WXEntryActivity.this, R.string.error_wechat_not_configured, Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // Submits the PIN using the method chosen by the last get-PIN tap; both fields must be
        // non-empty after trimming, otherwise only a toast appears.
        btn_register_login_toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserContext.isConnectedToInternet==false){
                    Util.showDialog(WXEntryActivity.this, getString(R.string.no_internet), getString(R.string.no_internet_message), false, new Util.IStandardDialogListener() {
                        @Override
                        public void onOkListener() {

                        }

                        @Override
                        public void onCancelListener() {

                        }
                    });
                }else {
                    EditText phone_number = (EditText) nav_bar_header_deafult.findViewById(R.id.txt_phone_number);
                    EditText pin_number = (EditText) nav_bar_header_deafult.findViewById(R.id.txt_pin_code);

                    // The field text goes into phone_number whatever it holds, so after an email
                    // login this is the email address, later shown as the user's name.
                    UserContext.phone_number = phone_number.getText().toString().trim();
                    UserContext.pin_code = pin_number.getText().toString().trim();

                    if (UserContext.phone_number.length() > 0 && UserContext.pin_code.length() > 0) {
                        new authenticateUser().execute(UserContext.currentDravotixLoginMethod);
                    } else {
                        Toast.makeText(WXEntryActivity.this, R.string.enter_correct_pin_phone_number, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Requests a code only while no countdown runs. Email is tested before phone, so text
        // valid as both counts as email; the chosen method is stored for the later submit, and the
        // countdown starts right after the request is queued.
        btn_getpin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserContext.isConnectedToInternet==false){
                    Util.showDialog(WXEntryActivity.this, getString(R.string.no_internet), getString(R.string.no_internet_message), false, new Util.IStandardDialogListener() {
                        @Override
                        public void onOkListener() {

                        }

                        @Override
                        public void onCancelListener() {

                        }
                    });
                }else {
                    EditText phone_number = (EditText) nav_bar_header_deafult.findViewById(R.id.txt_phone_number);
                    if(!isTimerRunning) {
                        String entered_text = phone_number.getText().toString().trim();
                        if (Util.isValidEmail(entered_text)) {
                            UserContext.email = entered_text;
                            UserContext.currentDravotixLoginMethod = UserContext.DravotixLoginMthod.EMAIL.toString();
                            new requestVerificationCode().execute(UserContext.DravotixLoginMthod.EMAIL.toString());
                            startSendingTimer(btn_getpin);
                        } else if (Util.isValidPhone(entered_text)) {

                            // Finds the calling code by matching the SIM country ISO, upper-cased,
                            // against the second part of each code,ISO entry, e.g. entry 44,GB
                            // with SIM iso gb gives +44; with no match the code is just a plus
                            // sign.
                            String CountryZipCode="";
                            TelephonyManager manager = (TelephonyManager)WXEntryActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                            String CountryID= manager.getSimCountryIso().toUpperCase();
                            String[] rl= getResources().getStringArray(R.array.CountryCodes);
                            for(int i=0;i<rl.length;i++){
                                String[] g=rl[i].split(",");
                                if(g[1].trim().equals(CountryID.trim())){
                                    CountryZipCode=g[0];
                                    break;
                                }
                            }

                            String code = "+" + CountryZipCode;
                            UserContext.country_code = code;
                            UserContext.phone_number = entered_text;
                            UserContext.currentDravotixLoginMethod = UserContext.DravotixLoginMthod.PHONE_NUMBER.toString();
                            new requestVerificationCode().execute(UserContext.DravotixLoginMthod.PHONE_NUMBER.toString());
                            startSendingTimer(btn_getpin);
                        } else
                            Toast.makeText(WXEntryActivity.this, R.string.enter_correct_pin_phone_number, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //Adding listeners to the fields
        EditText phone_number = (EditText) nav_bar_header_deafult.findViewById(R.id.txt_phone_number);
        // Tapping the field works out country_code ahead of time, in the same way as the get-PIN
        // handler.
        phone_number.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String CountryZipCode="";
                TelephonyManager manager = (TelephonyManager)WXEntryActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                String CountryID= manager.getSimCountryIso().toUpperCase();
                String[] rl= getResources().getStringArray(R.array.CountryCodes);
                for(int i=0;i<rl.length;i++){
                    String[] g=rl[i].split(",");
                    if(g[1].trim().equals(CountryID.trim())){
                        CountryZipCode=g[0];
                        break;
                    }
                }

                String code = "+" + CountryZipCode;
                UserContext.country_code = code;
            }
        });
        // Colours the get-PIN button primary while the field has text and light grey once its
        // length drops to zero.
        phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.equals(""))
                {
                    btn_getpin.setTextColor(getResources().getColor(R.color.lightgrey));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!s.equals(""))
                {
                    btn_getpin.setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_primarycolor));
                    }
                }

                if(s.toString().length()<1){
                    btn_getpin.setTextColor(getResources().getColor(R.color.lightgrey));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.equals(""))
                {
                    btn_getpin.setTextColor(getResources().getColor(R.color.lightgrey));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }
            }
        });

        EditText pin_number = (EditText) nav_bar_header_deafult.findViewById(R.id.txt_pin_code);
        // Typing a PIN highlights the submit button and ends any countdown, restoring the get-PIN
        // label so another code can be requested at once; clearing the field greys the submit
        // button again.
        pin_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals(""))
                {
                    btn_register_login_toggle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_register_login_toggle.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_primarycolor));
                    }
                    // Cancelling leaves timer_getpin unable to schedule again, which is why
                    // countdown_timer builds a new Timer each time.
                    if(timer_getpin!=null){
                        timer_getpin.cancel();
                        isTimerRunning = false;
                        timer_counter = 60;
                    }
                    btn_getpin.setTextColor(getResources().getColor(R.color.lightgrey));
                    btn_getpin.setText(getResources().getString(R.string.get_pin));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }

                if(s.toString().length()<1){
                    btn_register_login_toggle.setTextColor(getResources().getColor(R.color.lightgrey));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_register_login_toggle.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * setIntent keeps getIntent current for the WeChat click handlers, and handleIntent routes a
     * returning WeChat response to onResp while this instance is reused.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Starts the get-PIN countdown with one-second ticks.
     */
    private void startSendingTimer(Button btn_getpin) {
        countdown_timer(1, btn_getpin);
    }
    /**
     * Cancels and replaces the Timer because a cancelled java.util.Timer throws
     * IllegalStateException on any new schedule. The first tick comes after one period, then ticks
     * repeat at a fixed rate.
     */
    public void countdown_timer(int seconds, Button btn_getpin) {
        timer_getpin.cancel();
        timer_getpin = new Timer();
        timer_getpin.scheduleAtFixedRate(new TimerElapsedTask(btn_getpin), seconds*1000, seconds*1000);
        isTimerRunning = true;
    }

    /**
     * One countdown tick. It runs on the timer thread, so all view and counter changes are posted
     * to the UI thread. From 60 the label reads sending(60) down to sending(1) over 60 ticks; the
     * 61st tick sees 0, cancels the timer and restores the get-PIN label.
     */
    class TimerElapsedTask extends TimerTask {
        Button btn_pin;
        public TimerElapsedTask(Button btn_getpin) {
            btn_pin = btn_getpin;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(timer_counter < 1){
                        timer_getpin.cancel();
                        isTimerRunning = false;
                        timer_counter = 60;
                        btn_pin.setTextColor(getResources().getColor(R.color.lightgrey));
                        btn_pin.setText(getResources().getString(R.string.get_pin));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            btn_pin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                        }
                    } else{
                        btn_pin.setTextColor(getResources().getColor(R.color.lightgrey));
                        btn_pin.setText(getResources().getString(R.string.sending)+"("+timer_counter+")");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            btn_pin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                        }
                        timer_counter--;
                        isTimerRunning = true;
                    }
                }
            });
        }
    }

    private void updateUI_twitter_login(final com.twitter.sdk.android.core.Result<TwitterSession> result) {
    }

	private class getInitRecommendedSticker extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }

    /**
     * One CallbackManager serves both login and sharing, and onActivityResult must forward to it
     * or neither callback fires. Success, cancel and error all call updateUI_facebook_login, which
     * acts only when a token and profile exist; an authorization error shows an alert first.
     */
    private void setupFacebook() {
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {
						updateUI_facebook_login();
					}

					@Override
					public void onCancel() {
						updateUI_facebook_login();
					}

					@Override
					public void onError(final FacebookException exception) {

						if (exception instanceof FacebookAuthorizationException) {
							showAlert();
						}

						updateUI_facebook_login();
					}

					private void showAlert() {
						new AlertDialog.Builder(WXEntryActivity.this)
								.setTitle("cancelled")
								.setMessage("permission not granted")
								.setPositiveButton("ok", null).show();
					}
				});

		shareDialog = new ShareDialog(this);

		shareDialog.registerCallback(callbackManager, shareCallback);
	}


    /**
     * The fragment's load callback, not this method, updates currentSection and the toolbar label.
     */
    private void replaceStickersFragment() {
        StickersFragment stickersFragment = StickersFragment.newInstance("", "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, stickersFragment);
        // The first section is the screen itself, so Back from it leaves instead of emptying it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Always adds a back stack entry, so Back returns to the previous section; each toggle adds
     * one more, e.g. stickers to cards to stickers leaves two entries.
     */
    private void replaceCardsFragment() {
        CardsFragment cardsFragment = CardsFragment.newInstance("", "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, cardsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

	/**
	 * Refreshes UserContext.isConnectedToInternet on each connectivity or Wi-Fi broadcast; every
	 * drawer login button reads that flag before doing anything.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String status = NetworkUtil.getConnectivityStatusString(context);
			// Checking for the internet connectivity
			final boolean isConnected = NetworkUtil.isConnected(context);
			UserContext.isConnectedToInternet = isConnected;

			if (isConnected) {
				//check its able to communicate with Internet
				new checkInternet().execute("");
			}

		}
	};

	/**
	 * Shows the signed-in state only when both an access token and a current profile exist; with
	 * either missing, e.g. after a cancel, nothing changes.
	 */
	private void updateUI_facebook_login() {

		boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
		Profile profile = Profile.getCurrentProfile();

		if (enableButtons && profile != null) {
			UserContext.isLoggedIn = true;
			UserContext.txt_user_alias = profile.getName();
			showLoggedinMenu(UserContext.userLoginMethod.FACEBOOK.toString());

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = prefs.edit();

            try {
                // Requests a 200 by 200 picture URI; preferences are written only if it parses as
                // a URL, and the same URL starts the download.
                URL pic_url = new URL(profile.getProfilePictureUri(200,200).toString());

                edit.putBoolean(UserContext.IS_USER_LOGGED_IN, true);
                edit.putBoolean(UserContext.IS_USER_AVATAR_CUSTOMISED, false);
                edit.putString(UserContext.USER_LOGGED_STRATEGY, UserContext.userLoginMethod.FACEBOOK.toString());
                edit.putString(UserContext.USER_PROFILE_PIC_URL, pic_url.toString());
                edit.putString(UserContext.USER_NAME, profile.getName());
                edit.apply();

                new getProfilePicture().execute(pic_url);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

		}
	}

    /**
     * Replaces the signed-out header and menu with the signed-in ones and fills in the name and
     * current picture, which may still be null until getProfilePicture finishes. The logout
     * handler captures loginMethod, so the provider sign-out matches the login that built this
     * menu.
     */
    private void showLoggedinMenu(String loginMethod) {

        navigationView.removeHeaderView(nav_bar_header_deafult);
        navigationView.addHeaderView(nav_bar_header_after_login);
        navigationView.getMenu().clear();
        // Clearing before inflating keeps the signed-in items from stacking onto the default ones.
        navigationView.inflateMenu(R.menu.nav_menu_after_login);

        //update profile pic if available
        CircleImageViewNavBar profile_picture = (CircleImageViewNavBar) nav_bar_header_after_login.findViewById(R.id.imageView_profile_pic);
        profile_picture.setImageBitmap(UserContext.user_profile_pic);

        //update profile name
        TextView txt = (TextView) nav_bar_header_after_login.findViewById(R.id.txtView_user_name);
        txt.setText(UserContext.txt_user_alias);

        TextView logout_txt = (TextView) navigationView.findViewById(R.id.nav_txt_logout);
        logout_txt.setText(getResources().getString(R.string.log_out));

        logout_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContext.isLoggedIn = false;
                UserContext.txt_user_alias = "";
                UserContext.user_profile_pic = null;

                // Provider-specific sign-out runs first; the strategy string is matched with
                // contains, as in LoadUserLoggedInStatus.
                if(loginMethod.contains(UserContext.userLoginMethod.FACEBOOK.toString())){
                    LoginManager.getInstance().logOut();

                    UserContext.isLoggedIn = false;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean(UserContext.IS_USER_LOGGED_IN, false);
                    edit.apply();
                }else if(loginMethod.contains(UserContext.userLoginMethod.TWITTER.toString())){

                    // The cookie sync manager is created before CookieManager is used, then web
                    // session cookies and the Twitter session are cleared.
                    CookieSyncManager.createInstance(WXEntryActivity.this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeSessionCookie();

                    Twitter.getSessionManager().clearActiveSession();
                    Twitter.logOut();

                    UserContext.isLoggedIn = false;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean(UserContext.IS_USER_LOGGED_IN, false);
                    edit.apply();
                }else if(loginMethod.contains(UserContext.userLoginMethod.DRAVOTIX.toString())){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean(UserContext.IS_USER_LOGGED_IN, false);
                    edit.apply();
                }

                // Shared reset run for every provider. USER_LOGGED_STRATEGY is left in place, but
                // with IS_USER_LOGGED_IN false LoadUserLoggedInStatus never reads it.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(UserContext.IS_USER_LOGGED_IN, false);
                edit.putBoolean(UserContext.IS_USER_AVATAR_CUSTOMISED, false);
                edit.putString(UserContext.USER_PROFILE_PIC_URL, "");
                edit.putString(UserContext.USER_NAME, "");
                edit.apply();

                UserContext.user_profile_pic = null;

                showLogoutMenu();
            }
        });

        TextView copyright_txt = (TextView) navigationView.findViewById(R.id.nav_txt_copyright);
        copyright_txt.setText(getResources().getString(R.string.copyright_statement));

    }

    /**
     * Reverses showLoggedinMenu: restores the signed-out header and menu, blanks the logout label
     * and drops its listener, and empties both input fields.
     */
    private void showLogoutMenu() {
        navigationView.removeHeaderView(nav_bar_header_after_login);
        navigationView.addHeaderView(nav_bar_header_deafult);
        navigationView.getMenu().clear();
        // As in showLoggedinMenu, the menu is cleared first so the default items replace the
        // signed-in ones.
        navigationView.inflateMenu(R.menu.nav_menu_default);

        TextView logout_txt = (TextView) navigationView.findViewById(R.id.nav_txt_logout);
        logout_txt.setText("");
        logout_txt.setOnClickListener(null);

        TextView copyright_txt = (TextView) navigationView.findViewById(R.id.nav_txt_copyright);
        copyright_txt.setText(getResources().getString(R.string.copyright_statement));

        EditText phone_number = (EditText) nav_bar_header_deafult.findViewById(R.id.txt_phone_number);
        EditText pin_number = (EditText) nav_bar_header_deafult.findViewById(R.id.txt_pin_code);
        // Clearing the fields fires their text watchers, which grey out the get-PIN and submit
        // buttons again.
        phone_number.setText("");
        pin_number.setText("");
    }

    /**
     * Registers the connectivity receiver that onPause removes. Both actions are sticky
     * broadcasts, so registering delivers the current state at once and isConnectedToInternet is
     * refreshed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.registerReceiver(receiver, filter);

        // Reapplies UserContext.user_profile_pic so a picture changed while this screen was paused
        // shows on return.
        if (nav_bar_header_after_login != null) {
            CircleImageViewNavBar profile_picture = (CircleImageViewNavBar) nav_bar_header_after_login.findViewById(R.id.imageView_profile_pic);
            profile_picture.setImageBitmap(UserContext.user_profile_pic);
        }

        Log.i(TAG, "Setting screen name: " + "WXEntry");
        // Reports a screen view named WXEntry to the shared tracker on every resume.
        mTracker.setScreenName("WXEntry");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    /**
     * Every result goes to both the Facebook callback manager and the Twitter auth client; their
     * login callbacks fire from here.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Downloads the avatar from the given URL on a background thread into the shared
     * UserContext.user_profile_pic, then refreshes the signed-in header on the UI thread. An
     * IOException leaves the previous bitmap; the drawer opens only when an interactive login set
     * isShowMenu.
     */
    private class getProfilePicture extends AsyncTask<URL, String, String> {

        @Override
        protected String doInBackground(URL... params) {
            try {
                InputStream in = params[0].openConnection().getInputStream();
                // decodeStream gives null for data it cannot decode, and that null then clears the
                // picture in the header.
                UserContext.user_profile_pic = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //update profile pic
            CircleImageViewNavBar profile_picture = (CircleImageViewNavBar) nav_bar_header_after_login.findViewById(R.id.imageView_profile_pic);
            profile_picture.setImageBitmap(UserContext.user_profile_pic);

            //update profile name
            TextView txt = (TextView) nav_bar_header_after_login.findViewById(R.id.txtView_user_name);
            txt.setText(UserContext.txt_user_alias);

            //open drawer
            if(UserContext.isShowMenu)
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        }
    }

	/**
	 * Uses the chosen avatar at once and uploads it. The GIF path wins over the cartoon path; the
	 * local path is saved as USER_PROFILE_PIC_URL with IS_USER_AVATAR_CUSTOMISED true, which makes
	 * LoadUserLoggedInStatus decode it as a file. With neither path set, setAvatarBackend receives
	 * an empty name and cannot open a file.
	 */
	private void setProfilePic(GifViewRound image) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(UserContext.IS_USER_AVATAR_CUSTOMISED, true);

        String filename ="";
        if(image.getGIFFilePath()!=null){
            UserContext.user_profile_pic = BitmapFactory.decodeFile(image.getGIFFilePath());
            filename = image.getGIFFilePath();
            edit.putString(UserContext.USER_PROFILE_PIC_URL, image.getGIFFilePath());
        }else if(image.getCartoonFilePath()!=null){
            UserContext.user_profile_pic = BitmapFactory.decodeFile(image.getCartoonFilePath());
            filename = image.getCartoonFilePath();
            edit.putString(UserContext.USER_PROFILE_PIC_URL, image.getCartoonFilePath());
        }

        edit.apply();
        new setAvatarBackend().execute(filename);
	}

    /**
     * App state is persisted on every Back press, before the drawer check, so it is saved even
     * when Back only closes the drawer.
     */
    @Override
    public void onBackPressed() {

        //Persist the sticker state before handling back
        ((StickerApp)getApplicationContext()).persistAppState();
        //Closing the drawer menu
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Uploads the avatar file and records the server's reply. SyncHttpClient runs the handler
     * before put returns, so result[0], a one-slot array because the anonymous handler cannot
     * assign a local, is set by the time doInBackground returns it.
     */
    private class setAvatarBackend extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            SyncHttpClient client = Util.getHTTPClientWithHeader(WXEntryActivity.this);
            final boolean[] result = {false};

            RequestParams param_request = new RequestParams();
            try {
                // If the file cannot be opened the trace is printed and the request goes out
                // without a file part.
                param_request.put("file", new FileInputStream(params[0]));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            client.put(getString(R.string.BASE_URL_SET_AVATAR), param_request, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        // A non-empty url is downloaded right here on the background thread; an
                        // empty one falls back to the bundled icon and marks the avatar as
                        // default. An exception before result is set leaves it false.
                        if (response.getString("url") != null && !response.getString("url").equals("")) {
                            URL url = new URL(response.getString("url"));
                            UserContext.user_profile_pic = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            UserContext.isProfilePicDefault = false;
                            result[0] = true;
                            UserContext.profile_pic_url = response.getString("url");
                        } else{
                            UserContext.user_profile_pic = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                            UserContext.isProfilePicDefault = true;
                            UserContext.profile_pic_url = "";
                            result[0] = false;
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    result[0] = false;
                }
            });

            return result[0];
        }

        /**
         * Only success updates the picture and opens the drawer, but preferences are written in
         * both cases: the strategy becomes DRAVOTIX and the stored URL takes
         * UserContext.profile_pic_url as it stands.
         */
        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            String result = "";
            if (s) {
                result = getString(R.string.avatar_set_success);
                CircleImageViewNavBar profile_picture = (CircleImageViewNavBar) nav_bar_header_after_login.findViewById(R.id.imageView_profile_pic);
                profile_picture.setImageBitmap(UserContext.user_profile_pic);

                //open drawer
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            } else {
                result = getString(R.string.avatar_set_failed);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = prefs.edit();

            if(UserContext.isProfilePicDefault){
                edit.putBoolean(UserContext.IS_USER_AVATAR_DEFAULT, true);
            } else{
                edit.putBoolean(UserContext.IS_USER_AVATAR_DEFAULT, false);
            }
            edit.putString(UserContext.USER_LOGGED_STRATEGY, UserContext.userLoginMethod.DRAVOTIX.toString());
            edit.putString(UserContext.USER_PROFILE_PIC_URL,UserContext.profile_pic_url);
            edit.apply();

            Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server to send a verification code. The body names the credential, e.g.
     * {"credential_type":"PHONE_NUMBER","credential_id":"5550100","country_code":"+44"}, or type
     * EMAIL with the address and no country code. The reply is not read; the countdown started by
     * the caller runs regardless.
     */
    private class requestVerificationCode extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            SyncHttpClient client = Util.getHTTPClientWithHeader(WXEntryActivity.this);
            StringEntity entity = null;

            JSONObject jsonParams = new JSONObject();

            try {
                if(params[0].contains(UserContext.DravotixLoginMthod.PHONE_NUMBER.toString())){
                    jsonParams.put("credential_type", "PHONE_NUMBER");
                    jsonParams.put("credential_id", UserContext.phone_number);
                    jsonParams.put("country_code", UserContext.country_code);
                }else if(params[0].contains(UserContext.DravotixLoginMthod.EMAIL.toString())){
                    jsonParams.put("credential_type", "EMAIL");
                    jsonParams.put("credential_id", UserContext.email);
                }

                entity = new StringEntity(jsonParams.toString());

            } catch (Exception e) {
            }

            // If building the body threw, entity is still null here and the post goes out without
            // a body.
            client.setTimeout(Constants.HTTP_TIMEOUT);
            client.post(WXEntryActivity.this, getString(R.string.BASE_URL_REQUEST_VERIFICATION_CODE), entity, "application/json", new JsonHttpResponseHandler() {
                ServerResponseContextRecommended new_context;

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                }
            });

            return null;
        }
    }

    /**
     * Sends the credential with the entered PIN and, on success, signs the user in. The body wraps
     * the same credential object used by requestVerificationCode under user_credential beside
     * secret_code. SyncHttpClient completes the handler before post returns, so result[0] is final
     * when returned.
     */
    private class authenticateUser extends AsyncTask<String, String, Boolean>{

        @Override
        protected Boolean doInBackground(String... params) {
            SyncHttpClient client = Util.getHTTPClientWithHeader(WXEntryActivity.this);
            StringEntity entity = null;

            final Boolean[] result = {false};

            try {
                JSONObject json_user_cred = new JSONObject();

                if(params[0].contains(UserContext.DravotixLoginMthod.PHONE_NUMBER.toString())){
                    json_user_cred.put("credential_type", "PHONE_NUMBER");
                    json_user_cred.put("credential_id", UserContext.phone_number);
                    json_user_cred.put("country_code", UserContext.country_code);
                } else if(params[0].contains(UserContext.DravotixLoginMthod.EMAIL.toString())){
                    json_user_cred.put("credential_type", "EMAIL");
                    json_user_cred.put("credential_id", UserContext.email);
                }

                JSONObject wrapper = new JSONObject();
                wrapper.put("user_credential", json_user_cred);
                wrapper.put("secret_code", UserContext.pin_code);
                entity = new StringEntity(wrapper.toString());
            } catch (Exception e) {
            }

            client.setTimeout(Constants.HTTP_TIMEOUT);

            client.post(WXEntryActivity.this, getString(R.string.BASE_URL_USER_AUTHENTICATION), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject response) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    try {
                        if(response != null){
                            // A missing token, user_id or avatar_url throws JSONException, which
                            // is caught and leaves result false, so the login counts as failed.
                            String token_body = response.getString("token");
                            UserContext.txt_user_alias = UserContext.phone_number;
                            UserContext.isLoggedIn = true;
                            UserContext.x_token = response.getString("token");
                            UserContext.x_userID = response.getString("user_id");
                            String avatar_url = response.getString("avatar_url");

                            // A valid avatar URL is downloaded synchronously on this background
                            // thread; otherwise the bundled icon becomes the picture and the
                            // avatar is marked default.
                            if(Util.checkIfValidURL(avatar_url)){
                                URL url = new URL(avatar_url);
                                UserContext.user_profile_pic = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                                UserContext.isProfilePicDefault = false;
                                UserContext.profile_pic_url = response.getString("avatar_url");
                            }else {
                                UserContext.user_profile_pic = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                                UserContext.isProfilePicDefault = true;
                                UserContext.profile_pic_url = "";
                            }
                            // Set here so onPostExecute reopens the drawer after login, including
                            // when the request came from the guest dialog.
                            UserContext.isShowMenu = true;
                            result[0] = true;
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    result[0] = false;
                }
            });

            return result[0];
        }

        /**
         * On success closes the drawer, swaps in the signed-in menu, persists the session
         * including the user_id and token that LoadUserLoggedInStatus reads back, and reopens the
         * drawer; on failure only the incorrect-PIN toast appears.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean){
                Toast.makeText(WXEntryActivity.this, R.string.user_logged_in_successfully, Toast.LENGTH_LONG).show();
                //close the drawer first
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                UserContext.isLoggedIn = true;
                showLoggedinMenu(UserContext.userLoginMethod.DRAVOTIX.toString());

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(UserContext.IS_USER_LOGGED_IN, true);
                if(UserContext.isProfilePicDefault){
                    edit.putBoolean(UserContext.IS_USER_AVATAR_DEFAULT, true);
                } else{
                    edit.putBoolean(UserContext.IS_USER_AVATAR_DEFAULT, false);
                }
                edit.putString(UserContext.USER_LOGGED_STRATEGY, UserContext.userLoginMethod.DRAVOTIX.toString());
                edit.putString(UserContext.USER_PROFILE_PIC_URL,UserContext.profile_pic_url);
                edit.putString("user_id", UserContext.x_userID);
                edit.putString("token",UserContext.x_token);
                edit.putString(UserContext.USER_NAME,UserContext.txt_user_alias);
                edit.apply();

                CircleImageViewNavBar profile_picture = (CircleImageViewNavBar) nav_bar_header_after_login.findViewById(R.id.imageView_profile_pic);
                profile_picture.setImageBitmap(UserContext.user_profile_pic);

                //open drawer
                if(UserContext.isShowMenu)
                    drawer.openDrawer(GravityCompat.START);

            }else {
                Toast.makeText(WXEntryActivity.this, R.string.incorrect_pin_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns the WeChat authorization code into profile data with two chained requests: the code is
     * exchanged for an access token and open id, then those fetch the user's info. The second
     * request runs inside the first one's success handler and both clients are synchronous, so
     * both finish before doInBackground returns.
     */
    private class getWeChatUserData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            SyncHttpClient client = Util.getSyncHttpClient();
            String url = Constants.WEHCAT_GETACCESS_TOKEN_URL + "&code="
                    + params[0] + "&grant_type=authorization_code";

            // The code is appended to the query string; null params mean nothing else is sent in
            // the body.
            client.post(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Exchange the access token for the user's profile
                    SyncHttpClient userInfoClient = Util.getSyncHttpClient();
                    // Util helpers pull the access token and open id out of the first reply and
                    // append them as query parameters.
                    String userInfoUrl = Constants.WEHCAT_GETUSERDATA_URL
                            + Util.getWechatAccessToken(response) + "&openid=" + Util.getWechatOpenID(response);

                    userInfoClient.post(userInfoUrl, null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject userInfo) {
                            try {
                                // Only the nickname and head image URL are kept, and isLoggedIn is
                                // set after both are read, so a missing field leaves it unchanged.
                                UserContext.txt_user_alias = userInfo.getString("nickname");
                                String profileurl = userInfo.getString("headimgurl");
                                UserContext.profile_pic_url = profileurl;
                                UserContext.isLoggedIn = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                }
            });

            return null;
        }

        /**
         * Persists and shows the session only when isLoggedIn is true, then downloads the head
         * image; any exception, e.g. an unparsable image URL, is swallowed after the preferences
         * are already written.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                if (UserContext.isLoggedIn) {
                    showLoggedinMenu(UserContext.userLoginMethod.WECHAT.toString());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean(UserContext.IS_USER_LOGGED_IN, true);
                    edit.putBoolean(UserContext.IS_USER_AVATAR_CUSTOMISED, false);
                    edit.putString(UserContext.USER_LOGGED_STRATEGY, UserContext.userLoginMethod.WECHAT.toString());
                    edit.putString(UserContext.USER_PROFILE_PIC_URL, UserContext.profile_pic_url);
                    edit.putString(UserContext.USER_NAME, UserContext.txt_user_alias);
                    edit.apply();

                    URL pic_url = new URL(UserContext.profile_pic_url);
                    new getProfilePicture().execute(pic_url);

                    Toast.makeText(WXEntryActivity.this, R.string.user_logged_in_successfully, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Modal, non-cancelable sign-in dialog for guests, built from the same kinds of controls as
     * the drawer header. Unlike the drawer it skips the connectivity check and dismisses itself
     * before each login starts. The replace button sets isReplaceUserStickers and hands control
     * back through listener.onNoMoreGuestAction.
     */
    public void showGuestUserDialog(final IGuestDialogActionListener listener) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guest_user_alert_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        RelativeLayout relativeLayout_login = (RelativeLayout) dialog.findViewById(R.id.relative_layout_login);
        final Button btn_login = (Button) dialog.findViewById(R.id.btnlogin);
        final Button btn_register_login_toggle = (Button) dialog.findViewById(R.id.btn_register_login_toggle);
        final Button btn_getpin = (Button) dialog.findViewById(R.id.btn_getpin);

        // The social row is inflated with the dialog's inflater and added to the dialog's layout,
        // not the drawer's.
        final View layout_login_with = dialog.getLayoutInflater().inflate(R.layout.menu_login_layout, null);

        final Button btn_register = (Button) dialog.findViewById(R.id.btnregister);

        relativeLayout_login.addView(layout_login_with);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btn_login.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fill_left));
        }
        btn_login.setTextColor(getResources().getColor(R.color.white));

        btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout_login.removeAllViews();
                relativeLayout_login.addView(layout_login_with);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn_login.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fill_left));
                }
                btn_login.setTextColor(getResources().getColor(R.color.white));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn_register.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_stroke_right));
                }
                btn_register.setTextColor(getResources().getColor(R.color.colorPrimary));

                btn_register_login_toggle.setText(getString(R.string.login));
            }
        });

        btn_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout_login.removeAllViews();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn_register.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fil_right));
                }
                btn_register.setTextColor(getResources().getColor(R.color.white));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn_login.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_stroke_left));
                }
                btn_login.setTextColor(getResources().getColor(R.color.colorPrimary));

                btn_register_login_toggle.setText(getString(R.string.register));
            }
        });

        ImageView close = (ImageView) dialog.findViewById(R.id.imageBtnClose);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView login_facebook = (ImageView) layout_login_with.findViewById(R.id.facebook_login_menu);
        login_facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog and closes the drawer so the picture download can reopen
                // the drawer on its own.
                dialog.dismiss();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                UserContext.isShowMenu = true;
                LoginManager.getInstance().logInWithReadPermissions(WXEntryActivity.this, Arrays.asList("public_profile", "user_friends"));
            }
        });

        ImageView twitter_login_custom = (ImageView) layout_login_with.findViewById(R.id.twitter_login_custom);
        twitter_login_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                UserContext.isShowMenu = true;
                dialog.dismiss();
                // Same two-step authorize and verify flow as the drawer, started after the dialog
                // is dismissed.
                mTwitterAuthClient.authorize(WXEntryActivity.this, new Callback<TwitterSession>() {
                    @Override
                    public void success(final com.twitter.sdk.android.core.Result<TwitterSession> twitterSessionResult) {

                        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
                        twitterApiClient.getAccountService().verifyCredentials(false, false, new Callback<User>() {
                            @Override
                            public void success(com.twitter.sdk.android.core.Result<User> userResult) {
                                String name = userResult.data.name;
                                String profileBannerUrl = userResult.data.profileBannerUrl;
                                String profileurl = userResult.data.profileImageUrl.replace("_normal", "");

                                UserContext.txt_user_alias = name;
                                showLoggedinMenu(UserContext.userLoginMethod.TWITTER.toString());
                                UserContext.isLoggedIn = true;

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putBoolean(UserContext.IS_USER_LOGGED_IN, true);
                                edit.putBoolean(UserContext.IS_USER_AVATAR_CUSTOMISED, false);
                                edit.putString(UserContext.USER_LOGGED_STRATEGY, UserContext.userLoginMethod.TWITTER.toString());
                                edit.putString(UserContext.USER_PROFILE_PIC_URL, profileurl);
                                edit.putString(UserContext.USER_NAME, name);
                                edit.apply();

                                try {
                                    URL pic_url = new URL(profileurl);
                                    new getProfilePicture().execute(pic_url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(TwitterException e) {

                            }
                        });

                    }

                    @Override
                    public void failure(TwitterException e) {
                        e.printStackTrace();
                    }
                });
            }
        });

        ImageView wechat_login = (ImageView) layout_login_with.findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContext.isShowMenu = true;
                final SendAuth.Req REQ = new SendAuth.Req();
                REQ.scope = "snsapi_userinfo";
                REQ.state = UUID.randomUUID().toString();
                pendingWeChatAuthState = REQ.state;

                Toast.makeText(WXEntryActivity.this, R.string.loading, Toast.LENGTH_LONG).show();
                api.registerApp(Constants.WECHAT_APP_ID);
                api.handleIntent(getIntent(), WXEntryActivity.this);

                // Unlike the drawer version, the result of sendReq is not checked: the activity
                // finishes either way, and the pending state stays set for onResp.
                api.sendReq(REQ);

                finish();
            }
        });

        Button btn_replace = (Button) dialog.findViewById(R.id.btn_replace);
        btn_replace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then flags the guest's stickers for replacement and notifies
                // the caller.
                dialog.dismiss();
                UserContext.isReplaceUserStickers = true;
                listener.onNoMoreGuestAction();
            }
        });

        btn_register_login_toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before validation, so with an empty field only the toast
                // remains on screen.
                dialog.dismiss();
                EditText phone_number = (EditText) dialog.findViewById(R.id.txt_phone_number);
                EditText pin_number = (EditText) dialog.findViewById(R.id.txt_pin_code);

                UserContext.phone_number = phone_number.getText().toString().trim();
                UserContext.pin_code = pin_number.getText().toString().trim();

                if (UserContext.phone_number.length() > 0 && UserContext.pin_code.length() > 0) {
                    new authenticateUser().execute(UserContext.currentDravotixLoginMethod);
                } else {
                    Toast.makeText(WXEntryActivity.this, "Enter Correct Phone number or PIN", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same flow as the drawer's get-PIN handler, reading the phone field from the dialog; the
        // countdown fields belong to the activity, so a countdown started in the drawer also
        // blocks this button.
        btn_getpin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText phone_number = (EditText) dialog.findViewById(R.id.txt_phone_number);
                if(!isTimerRunning) {
                    String entered_text = phone_number.getText().toString().trim();
                    if (Util.isValidEmail(entered_text)) {
                        UserContext.email = entered_text;
                        UserContext.currentDravotixLoginMethod = UserContext.DravotixLoginMthod.EMAIL.toString();
                        new requestVerificationCode().execute(UserContext.DravotixLoginMthod.EMAIL.toString());
                        startSendingTimer(btn_getpin);
                    } else if (Util.isValidPhone(entered_text)) {
                        String CountryZipCode = "";
                        TelephonyManager manager = (TelephonyManager) WXEntryActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                        String CountryID = manager.getSimCountryIso().toUpperCase();
                        String[] rl = getResources().getStringArray(R.array.CountryCodes);
                        for (int i = 0; i < rl.length; i++) {
                            String[] g = rl[i].split(",");
                            if (g[1].trim().equals(CountryID.trim())) {
                                CountryZipCode = g[0];
                                break;
                            }
                        }

                        String code = "+" + CountryZipCode;
                        UserContext.country_code = code;
                        UserContext.phone_number = entered_text;
                        UserContext.currentDravotixLoginMethod = UserContext.DravotixLoginMthod.PHONE_NUMBER.toString();
                        new requestVerificationCode().execute(UserContext.DravotixLoginMthod.PHONE_NUMBER.toString());
                        startSendingTimer(btn_getpin);
                    } else
                        Toast.makeText(WXEntryActivity.this, "Enter Correct Phone number or Email", Toast.LENGTH_LONG).show();
                }
            }
        });

        //Adding listeners to the fields
        EditText phone_number = (EditText) dialog.findViewById(R.id.txt_phone_number);
        // Same calling-code lookup as the drawer's phone field, storing the result in
        // UserContext.country_code.
        phone_number.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String CountryZipCode = "";
                TelephonyManager manager = (TelephonyManager) WXEntryActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                String CountryID = manager.getSimCountryIso().toUpperCase();
                String[] rl = getResources().getStringArray(R.array.CountryCodes);
                for (int i = 0; i < rl.length; i++) {
                    String[] g = rl[i].split(",");
                    if (g[1].trim().equals(CountryID.trim())) {
                        CountryZipCode = g[0];
                        break;
                    }
                }

                String code = "+" + CountryZipCode;
                UserContext.country_code = code;
            }
        });
        // Same colouring rules as the drawer's phone field watcher, applied to the dialog's
        // get-PIN button.
        phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.equals(""))
                {
                    btn_getpin.setTextColor(getResources().getColor(R.color.lightgrey));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!s.equals(""))
                {
                    btn_getpin.setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_primarycolor));
                    }
                }

                if(s.toString().length()<1){
                    btn_getpin.setTextColor(getResources().getColor(R.color.lightgrey));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.equals(""))
                {
                    btn_getpin.setTextColor(getResources().getColor(R.color.lightgrey));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }
            }
        });

        EditText pin_number = (EditText) dialog.findViewById(R.id.txt_pin_code);
        // Typing a PIN here also resets the activity-wide countdown shared with the drawer.
        pin_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals(""))
                {
                    btn_register_login_toggle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_register_login_toggle.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_primarycolor));
                    }
                    if(timer_getpin!=null){
                        timer_getpin.cancel();
                        isTimerRunning = false;
                        timer_counter = 60;
                    }
                    btn_getpin.setTextColor(getResources().getColor(R.color.lightgrey));
                    btn_getpin.setText(getResources().getString(R.string.get_pin));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_getpin.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }

                if(s.toString().length()<1){
                    btn_register_login_toggle.setTextColor(getResources().getColor(R.color.lightgrey));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_register_login_toggle.setBackground(getResources().getDrawable(R.drawable.rectangle_drawable_stroke_lightgrey));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
    }

    /**
     * Opens About, MyDravotixActivity or FeedbackActivity for their items; any item, matched or
     * not, closes the drawer, and returning true marks the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_about_us) {
            Intent intent = new Intent(this, About.class);
            startActivity(intent);
        } else if (id == R.id.nav_my_dravotix) {
            Intent intent = new Intent(this, MyDravotixActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_feedback) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
