/*
 * Lets the user type a short caption onto a sticker, renders the caption banner to a PNG, uploads
 * it and returns the outcome to the calling activity. onCreate binds the views, and parseBundle
 * rebuilds the Sticker from the intent extras. initViews then wires a live text preview, a
 * character counter and the submit button. sendImageToServer draws bannerContainer into a bitmap,
 * saves it to a cache temp file and hands it to ApiManager.putNewImage. On success the returned
 * image is downloaded and recorded in the StorageHandler entry keyed by BitmapHolder's file path,
 * app state is persisted and finishAndReturnResult reports the flags and message; on failure input
 * is re-enabled and an error dialog is shown instead.
 */
package dravotix.stickerapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import dravotix.stickerapp.R;
import dravotix.stickerapp.StickerApp;
import dravotix.stickerapp.adapter.item.Sticker;
import dravotix.stickerapp.context.ServerResponseContext;
import dravotix.stickerapp.networking.ApiManager;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.BitmapHolder;
import dravotix.stickerapp.storage.StorageHandler;
import dravotix.stickerapp.widget.gifview.GifViewRound;

public class CustomizeStickerActivity extends AppCompatActivity {


    /**
     * Extra key written by generateBundle and read by parseBundle; both sides must use the same
     * key or the sticker is not restored.
     */
    static final String KEY_STICKER = "sticker";
    /**
     * Maximum caption length, enforced by the LengthFilter in initViews and used as the
     * denominator of the counter text, e.g. "5/32".
     */
    static final int CHARACTER_LIMIT = 32;


    /**
     * Stays null when the intent carries no extras; initViews then wires nothing, so the preview,
     * counter and submit button stay inactive.
     */
    Sticker sticker;

    EditText editText;
    //parent holding recycler view and multiline edit text
    View listContainer;

    //text from editText real-time populated
    TextView messageText;

    RecyclerView.Adapter adapter;

    RecyclerView recyclerView;//shows text color recycler view

    View editTextContainer; //view containing edittext and submit button

    //===================== variables for use in showing result ====================================

    private GifViewRound gifViewResult;
    /**
     * View whose drawing becomes the uploaded PNG; its measured width and height set the bitmap
     * size in sendImageToServer, so it must have been laid out before submit.
     */
    View bannerContainer;

    GifViewRound gifView;

    TextView characterCount;

    Button submitButton;

    ImageView bannerImage;

    private View resultConatiner;
    /**
     * Wait dialog created by showDialog at the start of each upload; the response callbacks
     * dismiss it, so it must exist before any of them runs.
     */
    private Dialog mDialog;
    //==============================================================================================

    private boolean mHandler;
    //other variables

    private Tracker mTracker;
    /**
     * Flags returned by finishAndReturnResult; the failure callbacks set result and httpFailure
     * both true, while success sets result true and httpFailure false.
     */
    boolean result, httpFailure;
    /**
     * One-element array so the anonymous Runnable in the success callback can store the server's
     * status message; it stays null when that message is absent.
     */
    String[] status_message = new String[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_sticker);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        editText = (EditText) findViewById(R.id.editText);
        submitButton = (Button) findViewById(R.id.submit);
        listContainer = findViewById(R.id.listContainer);
        editTextContainer = findViewById(R.id.editTextContainer);
        messageText = (TextView) findViewById(R.id.messageText);
        gifView = (GifViewRound) findViewById(R.id.gifView);
        gifViewResult = (GifViewRound) findViewById(R.id.resultGif);
        bannerContainer = findViewById(R.id.bannerConatiner);
        resultConatiner = findViewById(R.id.resultView);
        characterCount = (TextView) findViewById(R.id.characterCount);
        bannerImage = (ImageView) findViewById(R.id.imageViewBanner);
        // parseBundle must run before initViews, because initViews reads sticker to decide whether
        // to wire anything.
        parseBundle();
        initViews();

        StickerApp application = (StickerApp) getApplication();
        // onResume runs after onCreate, so mTracker is set before the screen view is sent.
        mTracker = application.getDefaultTracker();
    }

    /**
     * Serialises the sticker with Gson into a Bundle that the caller attaches as intent extras;
     * parseBundle reverses it under the same key.
     */
    public static Bundle generateBundle(Sticker sticker) {
        Gson gson = new GsonBuilder().create();
        String stickerString = gson.toJson(sticker);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STICKER, stickerString);
        return bundle;
    }

    private void parseBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String stickerString = bundle.getString(KEY_STICKER, "");
            // Gson rebuilds the Sticker from the JSON string written by generateBundle.
            sticker = new GsonBuilder().create().fromJson(stickerString, Sticker.class);
        }
    }

    private void initViews() {

        if (sticker != null) {
            // Input beyond CHARACTER_LIMIT is rejected, so the counter never shows more than
            // 32/32.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CHARACTER_LIMIT)});
            File diractory = new File(getFilesDir().getAbsolutePath() + "/");
            // Sizes the GIF preview and banner before any text is typed.
            showCurrentPicture();

            // Initial counter reading, e.g. "0/32" for an empty field.
            characterCount.setText(String.format("%d/%d", editText.getEditableText().length(), CHARACTER_LIMIT));
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Mirrors each edit into messageText so the preview follows typing; the batch
                    // edit groups the text change into one update.
                    messageText.beginBatchEdit();
                    messageText.setText(s.toString());
                    messageText.endBatchEdit();


                    // s already respects the length filter, so typing "Hi" shows "2/32".
                    characterCount.setText(String.format("%d/%d", s.length(), CHARACTER_LIMIT));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendImageToServer();
                }
            });



        }
    }


    /**
     * Loads the sticker GIF, keeps the layout's fixed height and sets the width to height times
     * the aspect ratio from Util.getAspectRatio. bannerImage then gets the same width with a
     * 264:62 width-to-height ratio. Example: height 300 and ratio 0.8 give width 240 and banner
     * height (int)(62*240/264) = 56.
     */
    private void showCurrentPicture() {


        gifView.initFile(sticker.getGIFFilePath(), false);
        ViewGroup.LayoutParams lpm = gifView.getLayoutParams();

        ViewGroup.LayoutParams bannerLpm = bannerImage.getLayoutParams();
        int layoutHeight = lpm.height;
        float bitmapAspectRatio = Util.getAspectRatio(sticker.getGIFFilePath());

        lpm.width = (int) (layoutHeight * bitmapAspectRatio);
        lpm.height = layoutHeight;

        gifView.setLayoutParams(lpm);
        int bannerWidth = lpm.width;
        bannerLpm.width = bannerWidth;
        bannerLpm.height = (int) (62f * bannerWidth / 264f);
        bannerImage.setLayoutParams(bannerLpm);

    }


    /**
     * Packs result, httpFailure and the status message under the keys the caller reads, always
     * with RESULT_OK, so callers tell outcomes apart by the flags rather than the result code.
     */
    void finishAndReturnResult() {
        Intent intent = new Intent();
        Bundle conData = new Bundle();
        conData.putBoolean("result", result);
        conData.putBoolean("httpFailure", httpFailure);


        conData.putString("result_message", status_message[0]);
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);

        finish();

    }

    /**
     * Disables input and shows a non-cancelable wait dialog so no second upload starts; only the
     * failure callbacks re-enable input, and success finishes the activity.
     */
    private void sendImageToServer() {

        showDialog();
        editText.setEnabled(false);
        submitButton.setEnabled(false);
        //create a bitmap from the canvas of the bannerContainer


        //convert it to a file




        Bitmap bitmap = Bitmap.createBitmap(bannerContainer.getMeasuredWidth(),
                bannerContainer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is sized from bannerContainer's measured width and height, and the canvas
        // draws into it.
        Canvas c = new Canvas(bitmap);

// To draw the text on the canvas it must be visible.

        bannerContainer.layout(bannerContainer.getLeft(), bannerContainer.getTop(), bannerContainer.getRight(), bannerContainer.getBottom());
        // layout re-applies the view's current bounds so draw renders the banner, including the
        // caption text, at that size into the bitmap.
        bannerContainer.draw(c);

        //store the file in the cache directory
        File pictureFile = getTempFile(getApplicationContext(), String.valueOf(System.currentTimeMillis()));
        // PNG is lossless, so the quality argument of 100 has no effect; a write error is only
        // printed and the upload call below still runs with pictureFile.
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        //now this file is ready for use and can be uploaded
        ApiManager.getInstance(getApplicationContext()).putNewImage(pictureFile, sticker,
                new JsonHttpResponseHandler() {

                    // Runs its work on the UI thread because it touches views and the dialog; it
                    // re-enables input, closes the wait dialog and shows the error dialog, leaving
                    // the activity open so the user can submit again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.d("Sticker creation fail", ":(");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                submitButton.setEnabled(true);
                                editText.setEnabled(true);
                                httpFailure = true;
                                result = true;
                                mDialog.dismiss();
                                showExceptionDialog();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Same handling as the JSON failure above, for a failure whose body is
                        // plain text.
                        Log.d("Sticker creation fail", ":(");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                submitButton.setEnabled(true);
                                editText.setEnabled(true);
                                httpFailure = true;
                                result = true;
                                mDialog.dismiss();
                                showExceptionDialog();
                            }
                        });
                    }

                    // Acts only on a non-null body containing image.image_url and image.image_id;
                    // any other body is handled as a failure.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        if (response != null) {
                            try {
                                final String imageUrl = response.getJSONObject("image")
                                        .getString("image_url");
                                final String imageId = response.getJSONObject("image")
                                        .getString("image_id");
                                // The download runs here, before the switch to the UI thread;
                                // gifPath is null if storeImageFromUrl hits an I/O error.
                                final String gifPath = storeImageFromUrl(imageUrl, imageId);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Takes the context stored under the source bitmap's path
                                        // (DrawingActivity stores it with StorageHandler.put),
                                        // maps the new image id to its URL and local file, writes
                                        // the context back and persists the app state.
                                        ServerResponseContext context = StorageHandler.get_serverResponseMap().get(BitmapHolder.getBitmapFilePath());
                                        context.sticker_dictionary_url.put(imageId, imageUrl);
                                        context.sticker_dictionary_filePath.put(imageId, gifPath);
                                        StorageHandler.replace(BitmapHolder.getBitmapFilePath(), context);
                                        ((StickerApp) getApplicationContext()).persistAppState();
                                        mDialog.dismiss();

                                        try {
                                            // The status message is optional; if it is missing,
                                            // status_message[0] keeps its value and the upload is
                                            // still reported as a success.
                                            status_message[0] = response.getJSONObject("status").getString("message");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        result = true;
                                        httpFailure = false;
                                        finishAndReturnResult();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body without image.image_url or image.image_id is sent to the
                                // JSON onFailure with the same response, so the user sees the
                                // error dialog.
                                onFailure(statusCode, headers, e, response);
                            }
                        } else {
                            // The cast selects the Throwable/JSONObject overload of onFailure for
                            // a null body.
                            onFailure(statusCode, headers, (Throwable) null, response);
                        }
                    }
                });
    }

    /**
     * Creates an empty, uniquely named file in the app cache directory; the prefix is the last
     * path segment of url, here the millisecond timestamp string, and with a null suffix Java
     * appends ".tmp". Returns null if creation throws.
     */
    private File getTempFile(Context context, String url) {
        File file = null;
        try {
            String fileName = Uri.parse(url).getLastPathSegment();
            file = File.createTempFile(fileName, null, context.getCacheDir());
        } catch (IOException e) {
            // Error while creating file
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads the whole response one byte at a time into a growable buffer (initial capacity 5000),
     * then writes it to private app storage under the source bitmap's file name without its
     * extension, plus "_" and the image id. Example: source "/x/photo.jpg" and id "42" give
     * "photo_42" in getFilesDir. Returns that path, or null on any URL or I/O error.
     */
    private String storeImageFromUrl(String imageUrl, String imageId) {

        File appDir = this.getFilesDir();

        try {
            URL url_image = new URL(imageUrl);
            URLConnection uconn = url_image.openConnection();
            InputStream is = uconn.getInputStream();
            BufferedInputStream bufferinstream = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(5000);

            int current = 0;
            while ((current = bufferinstream.read()) != -1) {
                baf.append((byte) current);
            }
            bufferinstream.close();
            File f = new File(BitmapHolder.getBitmapFilePath());
            // Removes only the last extension, e.g. "photo.jpg" becomes "photo" and "a.b.png"
            // becomes "a.b"; a name without a dot is unchanged.
            String filename = f.getName().replaceFirst("[.][^.]+$", "");
            FileOutputStream fos = openFileOutput(filename + "_" + imageId, Context.MODE_PRIVATE);
            fos.write(baf.toByteArray());
            fos.flush();
            fos.close();
            // path of the file just written by openFileOutput
            return appDir.getAbsolutePath() + "/" + filename + "_" + imageId;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Not cancelable, so the back button cannot close it during the upload; only the response
     * callbacks dismiss it.
     */
    private void showDialog() {

        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.wait_dialog_layout);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mDialog.setCancelable(false);
        mDialog.show();
    }


    /**
     * Reuses the exception layout with the fixed cannot-write message and hides the error and tips
     * texts. Both the try-again button and the close icon only dismiss the dialog; the user
     * retries by pressing submit, which the failure callback has re-enabled.
     */
    private void showExceptionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exception_layout);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        TextView error_txt = (TextView) dialog.findViewById(R.id.txtErrorMsg);
        TextView tipsText = (TextView) dialog.findViewById(R.id.textView11);
        TextView message = (TextView) dialog.findViewById(R.id.textView8);
        message.setText(getString(R.string.cannotWriteMessage));
        error_txt.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);

        Button btn = (Button) dialog.findViewById(R.id.btnExceptionTryAgain);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();


            }
        });

        ImageView close = (ImageView) dialog.findViewById(R.id.close_exception);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a screen view on every resume, not only the first time the screen is shown.
        mTracker.setScreenName("Customize emoji");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

}
