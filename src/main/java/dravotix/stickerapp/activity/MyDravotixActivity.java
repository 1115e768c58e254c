/*
 * Shows the signed-in user's name and picture above a grid of sticker GIFs, and lets the user
 * switch the grid between a history source and a popular source, both read from StorageHandler
 * maps. Each switch starts a load task that clears the shared adapter on the UI thread, gathers
 * file paths and URLs in the background, then hands both lists to the adapter and rebinds the
 * grid. Tapping a cell opens a share dialog that copies that cell's GIF data and offers Messenger,
 * Facebook, WeChat chat, WeChat Moments, Twitter and the system chooser. Facebook share results
 * come back through the callback wired up in setupFacebook. A separate avatar task uploads an
 * image file, updates UserContext and saves the outcome in shared preferences.
 */
package dravotix.stickerapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import dravotix.stickerapp.R;
import dravotix.stickerapp.context.ServerResponseContext;
import dravotix.stickerapp.context.ServerResponseContextRecommended;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.StorageHandler;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.widget.gifview.GifViewRound;

public class MyDravotixActivity extends AppCompatActivity {

    /**
     * Both load tasks use this one adapter rather than the one passed to their constructors, so
     * each load replaces what the other one showed.
     */
    ImageAdapter myImageAdapter;
    GridView gridview = null;
    LinearLayout scroll_layout;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Read by onFacebookMessengerButtonClicked to choose between finishing a Messenger reply flow
     * and starting a new share.
     */
    private boolean mPicking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dravotix);

        gridview = (GridView) findViewById(R.id.gridview);
        myImageAdapter = new ImageAdapter(this);

        // Must run before any share button can be tapped, because the Facebook handler calls
        // shareDialog.show and the dialog needs its callback registered first.
        setupFacebook();

        initUserDetails();
        initButtons();

        // The first load is history, which matches initButtons drawing the history button as the
        // filled, selected one.
        AsyncTaskLoadHistory   myAsyncTaskLoadHistory = new AsyncTaskLoadHistory(myImageAdapter);
        myAsyncTaskLoadHistory.execute();

        // set up banner ads
        initAd();
    }

    private void initAd() {
    }

    /**
     * Swaps the filled and outlined styles between the two buttons and starts a new load on each
     * tap. A running load is not cancelled, so the grid shows the lists of whichever task finishes
     * last.
     */
    private void initButtons() {
        final Button btnHistory = (Button) findViewById(R.id.btnhistory);
        final Button btnPopular = (Button) findViewById(R.id.btnpopular);

        btnHistory.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fill_left));
        btnHistory.setTextColor(getResources().getColor(R.color.white));

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnHistory.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fill_left));
                btnHistory.setTextColor(getResources().getColor(R.color.white));
                btnPopular.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_stroke_right));
                btnPopular.setTextColor(getResources().getColor(R.color.colorPrimary));

                AsyncTaskLoadHistory   myAsyncTaskLoadHistory = new AsyncTaskLoadHistory(myImageAdapter);
                myAsyncTaskLoadHistory.execute();
            }
        });

        btnPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPopular.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_fil_right));
                btnPopular.setTextColor(getResources().getColor(R.color.white));
                btnHistory.setBackground(getResources().getDrawable(R.drawable.button_round_drawable_stroke_left));
                btnHistory.setTextColor(getResources().getColor(R.color.colorPrimary));

                AsyncTaskLoadPopular   myAsyncTaskLoadPopular = new AsyncTaskLoadPopular(myImageAdapter);
                myAsyncTaskLoadPopular.execute();
            }
        });
    }

    /**
     * Flattens every sticker of every response in the history map into two parallel lists. getView
     * reads the URL at the same index as the path, so each response's path and URL dictionaries
     * must be the same size and iterate in the same order. Otherwise paths get the wrong URLs, or
     * url.get throws when the URL list is shorter.
     */
    public class AsyncTaskLoadHistory extends AsyncTask<Void, String, Void> {

        // Filled in the background; the adapter takes them on the UI thread.
        final ArrayList<String> gif_filePath_list = new ArrayList<>();
        final ArrayList<String> gif_url_list = new ArrayList<>();

        public AsyncTaskLoadHistory(ImageAdapter imgAdapter)
        {
        }

        /**
         * Runs on the UI thread before doInBackground, so the grid empties at once while the new
         * lists are built.
         */
        protected void onPreExecute() {

            // clear the adapter
            myImageAdapter.clear();
            super.onPreExecute();
        }

        protected Void doInBackground(Void... voids) {

            // A null map leaves both lists empty, and the grid ends up with no cells.
            if (StorageHandler.get_serverResponseMap() != null) {

                for (Map.Entry<String, ServerResponseContext> entry : StorageHandler.get_serverResponseMap().entrySet()) {

                    for (Map.Entry<String, String> entry_inside : entry.getValue().sticker_dictionary_filePath.entrySet()) {
                        gif_filePath_list.add(entry_inside.getValue());
                    }

                    // collect the urls
                    for (Map.Entry<String, String> entry_inside_url : entry.getValue().sticker_dictionary_url.entrySet()) {
                        gif_url_list.add(entry_inside_url.getValue());
                    }

                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            // set keeps a reference to this task's list instead of copying it, and it does not
            // notify the grid; the setAdapter call below makes the grid query the new data.
            myImageAdapter.set(gif_filePath_list);
            myImageAdapter.setUrl(gif_url_list);
            gridview.setAdapter(myImageAdapter);

            super.onPostExecute(result);
        }
    }

    /**
     * Works exactly like AsyncTaskLoadHistory, but reads the recommended response map, which backs
     * the popular tab.
     */
    public class AsyncTaskLoadPopular extends AsyncTask<Void, String, Void> {

        // Filled in the background; the adapter takes them on the UI thread.
        final ArrayList<String> gif_filePath_list = new ArrayList<>();
        final ArrayList<String> gif_url_list = new ArrayList<>();

        public AsyncTaskLoadPopular(ImageAdapter imgAdapter)
        {
        }

        protected void onPreExecute() {

            // clear the adapter
            myImageAdapter.clear();
            super.onPreExecute();
        }

        protected Void doInBackground(Void... voids) {

            if (StorageHandler.get_serverResponseMapRecommended() != null) {

                for (Map.Entry<String, ServerResponseContextRecommended> entry : StorageHandler.get_serverResponseMapRecommended().entrySet()) {

                    for (Map.Entry<String, String> entry_inside : entry.getValue().sticker_dictionary_filePath.entrySet()) {
                        gif_filePath_list.add(entry_inside.getValue());
                    }

                    // collect the urls
                    for (Map.Entry<String, String> entry_inside_url : entry.getValue().sticker_dictionary_url.entrySet()) {
                        gif_url_list.add(entry_inside_url.getValue());
                    }

                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            myImageAdapter.set(gif_filePath_list);
            myImageAdapter.setUrl(gif_url_list);
            gridview.setAdapter(myImageAdapter);

            super.onPostExecute(result);
        }
    }


    /**
     * Fills the header from the static UserContext fields. When no profile picture is loaded, the
     * image the layout defines is left in place.
     */
    private void initUserDetails() {

        TextView user_name = (TextView)findViewById(R.id.txt_user_alias_mypicartio);
        user_name.setText(UserContext.txt_user_alias);

        ImageView imageView = (ImageView)findViewById(R.id.image_view_mypicartio);
        if(UserContext.user_profile_pic != null)
        {
            imageView.setImageBitmap(UserContext.user_profile_pic);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Every menu item, including the toolbar's up arrow, acts as back and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();

        return true;
    }

    /**
     * Opens only when the tapped cell has both a file path and a URL; otherwise the tap does
     * nothing. The cell's fields are copied onto a fresh GifViewRound inside the dialog, and every
     * share handler reads from that copy. Because the dialog is not cancelable, the back key does
     * not close it, and only the close icon dismisses it.
     */
    private void showShareDialog(final GifViewRound gifView) {

        if(gifView.getGIFFilePath() != null && gifView.getGIFUrl() != null) {

            final Dialog dialog = new Dialog(MyDravotixActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.share_dialog_layout);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

            final GifViewRound image = (GifViewRound)dialog.findViewById(R.id.GIFSingle);
            image.initFile(gifView.getGIFFilePath(), false);
            image.setGIFFilePath(gifView.getGIFFilePath());
            image.setGIFUrl(gifView.getGIFUrl());
            image.setCartoonFilePath(gifView.getCartoonFilePath());
            image.setImageID(gifView.getImageID());
            image.setIsDeletable(gifView.getIsDeletable());

            final Button mMessengerButton = (Button)dialog.findViewById(R.id.fbMSSendBtn);

            mMessengerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFacebookMessengerButtonClicked(image.getGIFFilePath());
                }
            });

            // fb share
            Button BtnshareFB = (Button)dialog.findViewById(R.id.fbShare);

            BtnshareFB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Prefers the Facebook share dialog. If it cannot be shown, it falls back to
                    // posting straight through ShareApi, but only for a logged-in profile that
                    // holds publish permission; when neither applies, the tap does nothing.
                    boolean canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
                    AccessToken.getCurrentAccessToken();

                    Profile profile = Profile.getCurrentProfile();
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(getString(R.string.facebook_share_content_title))
                            .setContentDescription(getString(R.string.facebook_share_content_description))
                            .setContentUrl(Uri.parse(image.getGIFUrl()))
                            .build();

                    if (canPresentShareDialog) {
                        shareDialog.show(linkContent);
                    } else if (profile != null && hasPublishPermission()) {
                        ShareApi.share(linkContent, shareCallback);
                    }

                }
            });

            // wechat share
            Button btnShareWechat = (Button)dialog.findViewById(R.id.WechatShare);

            btnShareWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the GIF bytes as an emoji to a WeChat chat, since WXSceneSession is
                    // the one-to-one conversation scene.
                    IWXAPI api = WXAPIFactory.createWXAPI(MyDravotixActivity.this, Constants.WECHAT_APP_ID);
                    api.registerApp(Constants.WECHAT_APP_ID);

                    String EMOJI_FILE_PATH = image.getGIFFilePath();

                    WXEmojiObject emoji = new WXEmojiObject();

                    File file = new File(EMOJI_FILE_PATH);

                    FileProvider.getUriForFile(MyDravotixActivity.this, "dravotix.stickerapp.fileprovider", file);
                    try {
                        // openFileInput opens the file by name in this app's private files
                        // directory, so the GIF must be stored there under that name. If the read
                        // fails, the trace is printed and the message is still sent without emoji
                        // data.
                        FileInputStream fis = openFileInput(file.getName());

                        byte[] arr = new byte[(int)file.length()];
                        fis.read(arr);
                        fis.close();
                        emoji.emojiData = arr;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    WXMediaMessage msg = new WXMediaMessage(emoji);
                    msg.title = "Emoji Title";
                    msg.description = "Emoji Description";

                    // When a cartoon image exists, it supplies the thumbnail, scaled from its
                    // decoded size: a 400 by 500 bitmap gives 80% of the height, 400, and 70% of
                    // the width, 280. Otherwise the GIF file itself is decoded for the thumbnail.
                    if(image.getCartoonFilePath()!=null) {

                        String EMOJI_FILE_THUMB_PATH = image.getCartoonFilePath();
                        Bitmap b =  BitmapFactory.decodeFile(EMOJI_FILE_THUMB_PATH);

                        msg.thumbData = Util.bmpToByteArray( Util.extractThumbNail(EMOJI_FILE_THUMB_PATH, (int)(b.getHeight() * 0.8), (int)(b.getWidth() *0.7), true), true );

                    } else {

                        msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeFile(EMOJI_FILE_PATH), true);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction string is built from the "emoji" tag so this request can be
                    // told apart from the image shares below.
                    req.transaction = Util.buildTransaction("emoji");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                }
            });

            // wechat moments share
            Button wechatMomentsShare = (Button)dialog.findViewById(R.id.weChatMommentShare);

            wechatMomentsShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moments sharing posts only the still cartoon image as a picture. Without a
                    // cartoon path the tap does nothing.
                    if(image.getCartoonFilePath() !=null) {
                        IWXAPI api = WXAPIFactory.createWXAPI(MyDravotixActivity.this, Constants.WECHAT_APP_ID);
                        api.registerApp(Constants.WECHAT_APP_ID);

                        String path = image.getCartoonFilePath();
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        WXImageObject imgObj = new WXImageObject(bmp);

                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;

                        // The thumbnail is scaled to a square of WECHAT_THUMB_SIZE on each side,
                        // whatever the source's aspect ratio.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, Constants.WECHAT_THUMB_SIZE, Constants.WECHAT_THUMB_SIZE, true);
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = Util.buildTransaction("img");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;

                        api.sendReq(req);

                        // Recycled only after sendReq and after the thumbnail copy is made, so
                        // nothing in this handler touches the bitmap afterwards.
                        bmp.recycle();
                    }
                }
            });

            // tweet share
            Button btnShareTwitter = (Button)dialog.findViewById(R.id.tweetShareBtn);
            btnShareTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TwitterAuthConfig authConfig =  new TwitterAuthConfig( "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
                    // Fabric is initialised with the Twitter kits on every tap, right before the
                    // composer is built.
                    Fabric.with(MyDravotixActivity.this, new TwitterCore(authConfig), new TweetComposer());

                    File file = new File(image.getGIFFilePath());
                    // FileProvider turns the private path into a content URI that other apps may
                    // read. The authority string must match a provider declared for this app, or
                    // getUriForFile throws.
                    Uri outputFileUri = FileProvider.getUriForFile(MyDravotixActivity.this, "dravotix.stickerapp.fileprovider", file);

                    TweetComposer.Builder builder = new TweetComposer.Builder(MyDravotixActivity.this)
                            .text(getString(R.string.twitter_share_msg))
                            .image(outputFileUri);
                    builder.show();

                }
            });

            // others

            Button btnShareAll = (Button)dialog.findViewById(R.id.shareAllBtn);
            btnShareAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    File file = new File(image.getGIFFilePath());
                    Uri outputFileUri = FileProvider.getUriForFile(MyDravotixActivity.this, "dravotix.stickerapp.fileprovider", file);
                    // Hands the GIF to any app that accepts image sends, through the system
                    // chooser.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                    startActivity(Intent.createChooser(sharingIntent, "Subject"));
                }
            });

            ImageView closeBtn = (ImageView)dialog.findViewById(R.id.imageBtnClose);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

        /**
         * True only when a current token exists and its granted permissions include
         * publish_actions.
         */
        private boolean hasPublishPermission() {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            return accessToken != null && accessToken.getPermissions().contains("publish_actions");
        }

    /**
     * Shares the GIF file to Messenger as image/gif with fixed JSON metadata. When mPicking is
     * true it answers a reply flow through finishShareToMessenger; otherwise it launches Messenger
     * with REQUEST_CODE_SHARE_TO_MESSENGER.
     */
    public void onFacebookMessengerButtonClicked(String gifPath) {

        File file = new File(gifPath);
        Uri outputFileUri = FileProvider.getUriForFile(MyDravotixActivity.this, "dravotix.stickerapp.fileprovider", file);

        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(outputFileUri, "image/gif")
                        .setMetaData("{ \"image\" : \"tree\" }")
                        .build();

        if (mPicking) {
            MessengerUtils.finishShareToMessenger(this, shareToMessengerParams);
        } else {
            MessengerUtils.shareToMessenger(
                    this,
                    Constants.REQUEST_CODE_SHARE_TO_MESSENGER,
                    shareToMessengerParams);
        }
    }

    /**
     * callbackManager is created before the dialog registers shareCallback on it. shareCallback is
     * a field initialised when the activity is constructed, so it already exists by the time
     * onCreate calls this.
     */
    private void setupFacebook() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
    }


    /**
     * Holds sticker file paths in itemList and their share URLs in url, matched by position. Each
     * cell is a GifViewRound sized from the screen width, and tapping it opens the share dialog.
     */
    private class ImageAdapter extends BaseAdapter {

        ArrayList<String> itemList = new ArrayList<String>();
        private ArrayList<String> url = new ArrayList<String>();
        private final Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        void add(String path) {
            itemList.add(path);
        }

        /**
         * Unlike set, clear notifies the grid so it redraws empty straight away.
         */
        void clear() {
            itemList.clear();
            notifyDataSetChanged();
        }

        void set(ArrayList<String> list)
        {
            itemList = list;
        }

        void remove(int index) {
            itemList.remove(index);
        }

        @Override
        public int getCount() {
            return itemList.size();
        }


        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        /**
         * The position doubles as the id, so ids are not stable when the list changes.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled view when one is given and creates a GifViewRound only when it is
         * null. The layout params from creation are always replaced below, so only the newly
         * created view's scale type carries over.
         */
        @Override
        public View getView(int i, View view,ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(view == null) {

                view = new GifViewRound(mContext);

                int dstWidth = (int)(Util.getDeviceWidth(mContext) * 0.245);
                int dstHeight = (int)(dstWidth * 1.1);
                view.setLayoutParams(new GridView.LayoutParams(dstWidth, dstHeight));
                ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);

            }

            // The width is 24.5% of the device width and the height comes from the file's aspect
            // ratio. For example, a 1080 pixel screen gives 264, and a ratio of 1.2 then gives a
            // height of 220.
            int dstWidth = (int)(Util.getDeviceWidth(mContext) * 0.245);

            float ratio = Util.getAspectRatio(itemList.get(i));
            int dstHeight = (int) (dstWidth /ratio);
            view.setLayoutParams(new GridView.LayoutParams(dstWidth, dstHeight));

            view.setPadding(2, 3, 2, 3);
            ((GifViewRound)view).initFile(itemList.get(i), false);
            ((GifViewRound)view).setGIFFilePath(itemList.get(i));
            ((GifViewRound)view).setGIFUrl(url.get(i));

            // A final copy is needed because the click listener captures the view, and the
            // parameter is reassigned above.
            final GifViewRound temp = (GifViewRound)view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareDialog(temp);
                }
            });

            ((GifViewRound)view).setIsDeletable(false);

            return view;
        }

        /**
         * Replaces the URL list by reference, and like set it does not notify the grid.
         */
        public void setUrl(ArrayList<String> url) {
            this.url = url;
        }
    }

    /**
     * Share outcomes from both the share dialog and ShareApi land here. A cancel is silent, an
     * error shows the exception message, and a success shows an alert only when Facebook returns a
     * post id.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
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
                String alertMessage = "PostedSuccessfully";
                showResult(title, alertMessage);
            }
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(MyDravotixActivity.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton("OK", null)
                    .show();
        }
    };

    /**
     * Uploads the image at params[0] as a "file" form part to the avatar endpoint. It returns true
     * only when the server answers with a non-empty "url" and that image downloads.
     */
    private class setAvatarBackend extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            // SyncHttpClient runs the request and its handler on this background thread before put
            // returns, which is why the one-element array already holds the handler's answer at
            // the return.
            SyncHttpClient myClient = Util.getHTTPClientWithHeader(MyDravotixActivity.this);
            final boolean[] result = new boolean[1];

            RequestParams param_request = new RequestParams();
            try {

                // If the file is missing, the trace is printed and the request goes out without
                // the file part.
                param_request.put("file", new FileInputStream(params[0]));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            myClient.put(getString(R.string.BASE_URL_SET_AVATAR), param_request,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {

                                // getString throws when "url" is absent, and the empty catch below
                                // then leaves result false and UserContext untouched. The picture
                                // is also downloaded on this thread, so a failed download skips
                                // the flag and URL updates that follow it.
                                if (response.getString("url") != null && !response.getString("url").isEmpty()) {
                                    URL profile_pic_url = new URL(response.getString("url"));
                                    UserContext.user_profile_pic = BitmapFactory.decodeStream(profile_pic_url.openConnection().getInputStream());

                                    UserContext.isProfilePicDefault = false;
                                    result[0] = true;
                                    UserContext.profile_pic_url = response.getString("url");

                                } else {

                                    // An empty URL resets UserContext to the bundled icon and
                                    // marks the avatar as the default.
                                    UserContext.user_profile_pic = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                                    UserContext.isProfilePicDefault = true;
                                    UserContext.profile_pic_url = "";
                                    result[0] = false;
                                }

                            } catch (Exception ex) {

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

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);

            String result = "";

            if (s == true) {

                result = getString(R.string.avatar_set_success);

                ImageView imageView = (ImageView) findViewById(R.id.image_view_mypicartio);
                if (UserContext.user_profile_pic != null) {
                    imageView.setImageBitmap(UserContext.user_profile_pic);
                }
            } else {
                result = getString(R.string.avatar_set_failed);
            }

            // store the avatar to local shared pref
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = prefs.edit();

            if (UserContext.isProfilePicDefault) {
                edit.putBoolean(UserContext.IS_USER_AVATAR_DEFAULT, true);
            } else {
                edit.putBoolean(UserContext.IS_USER_AVATAR_DEFAULT, false);
            }

            edit.putString(UserContext.USER_LOGGED_STRATEGY, UserContext.userLoginMethod.DRAVOTIX.toString());
            edit.putString(UserContext.USER_PROFILE_PIC_URL, UserContext.profile_pic_url);
            // apply commits the edits to memory at once and writes them to disk in the background.
            edit.apply();

            Toast.makeText(MyDravotixActivity.this, result, Toast.LENGTH_LONG).show();
        }
    }


}
