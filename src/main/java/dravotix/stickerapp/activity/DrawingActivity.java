/*
 * Shows the bitmap held in BitmapHolder, scaled to keep its aspect ratio, and uploads that
 * bitmap's file to the sticker-make endpoint in a background AsyncTask, then finishes with the
 * outcome. fetchStickers sends the request with a synchronous client, so the handler callbacks
 * have already run when doInBackground reads the result array they fill. Success with stickers,
 * and the no-face status, store the parsed response through ServerResponseContext.set_json and
 * StorageHandler.put under the bitmap's file path, where CustomizeStickerActivity later looks it
 * up. onPostExecute returns the result, httpFailure and message extras and closes the activity.
 */
package dravotix.stickerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dravotix.stickerapp.R;
import dravotix.stickerapp.context.ServerResponseContext;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.BitmapHolder;
import dravotix.stickerapp.storage.StorageHandler;

public class DrawingActivity extends AppCompatActivity {


    /**
     * Kept so onOptionsItemSelected can cancel the upload before leaving.
     */
    AsyncTask fetchStickersAsync;
    float myEyesDistance;
    int numberOfFaceDetected;

    private FaceDetector myFaceDetect;
    private FaceDetector.Face[] myFace;
    private int numberOfFace = 1;

    private int imageHeight;
    private int imageWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);

        ImageView imageview = (ImageView) findViewById(R.id.selected_imageView);
        ViewGroup.LayoutParams lpm = imageview.getLayoutParams();

        //get aspect ratio of both image and layout for both orientatoins

        int height = lpm.height;
        int width = lpm.width;
        int bmHeight = BitmapHolder.getBitmap().getHeight();
        int bmWidth = BitmapHolder.getBitmap().getWidth();
        float vBmAspectRatio = (float) bmHeight / bmWidth;
        float hBmAspectRatio = (float) bmWidth / bmHeight;
        // Square or portrait bitmap: the layout width stays and the height scales by height/width;
        // e.g. width 400 with a 600x800 bitmap gives ratio 1.333 and height 533.
        if (vBmAspectRatio >= 1) {
            lpm.height = (int) (width * vBmAspectRatio);

        } else {
            // Landscape bitmap: the width is widened by half, then height = width /
            // (width/height); e.g. width 400 becomes 600, and an 800x600 bitmap gives height 450.
            lpm.width = (int) (lpm.width * 1.5); //for portrait view, not too squeezed in the center
            lpm.height = (int) (lpm.width / hBmAspectRatio);

        }

        imageview.setLayoutParams(lpm);


        imageview.setImageBitmap(BitmapHolder.getBitmap());


        //go to server
        fetchStickersAsync = new fetchStickers().execute("");

        initAd();

    }


    private void initAd() {


    }


    /**
     * Every menu item, whatever its id, cancels the task and goes back; a cancelled AsyncTask does
     * not call onPostExecute, so no result intent is set from it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (fetchStickersAsync != null)  //cancel an asynctask if still not executed
        {
            fetchStickersAsync.cancel(true);
        }
        onBackPressed();
        return true;

    }



    /**
     * Uploads in doInBackground and reports in onPostExecute; the field result is both the default
     * outcome and the array the callbacks overwrite.
     */
    public class fetchStickers extends AsyncTask<String, String, Boolean[]> {

        final Dialog dialog = new Dialog(DrawingActivity.this);
        /**
         * [0] is returned as "result" and [1] as "httpFailure". An answer no branch below handles
         * (another status code, no code, a failure body that is not JSON) stays a server failure.
         */
        final Boolean[] result = {false, true};
        /**
         * Filled from status.message for a success with an empty sticker list and for the no-face
         * status; otherwise it stays null.
         */
        final String[] status_message = new String[1];


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * The SyncHttpClient blocks until the handler has run, so the local result takes the array
         * the callbacks just set; if anything throws first, the defaults {false, true} are
         * returned.
         */
        protected Boolean[] doInBackground(String... arg0) {

            Boolean[] result;
            try {

                String filename = BitmapHolder.getBitmapFilePath();//path of bitmap in file
                File selectedFile = new File(filename);
                SyncHttpClient client = Util.getHTTPClientWithHeader(DrawingActivity.this);
                RequestParams param_request = new RequestParams();
                param_request.setAutoCloseInputStreams(true);
                try {
                    // setAutoCloseInputStreams(true) makes the client close this stream after
                    // sending.
                    param_request.put("file", new FileInputStream(BitmapHolder.getBitmapFilePath()));
                } catch (FileNotFoundException e) {
                    // the request is sent without the file
                }

                //send this for processing
                //receive the process results
                client.setTimeout(Constants.HTTP_TIMEOUT);
                client.put(getString(R.string.BASE_URL_STICKER_MAKE), param_request, new JsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                        int response_code = 0;
                        // If the task was cancelled during the request, the defaults stay as they
                        // are.
                        if (!fetchStickers.this.isCancelled()) {
                            if (statusCode != 200) {
                                fetchStickers.this.result[0] = false;
                                fetchStickers.this.result[1] = true;//a server exception like server not return or database conneciton error, therefore not client exception
                            } else {
                                if (response != null) {
                                    try {
                                        // If status.code is missing, response_code stays 0, which
                                        // matches no case and leaves the result a server failure.
                                        response_code = response.getJSONObject("status").getInt("code");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only these two codes are handled; any other leaves the
                                    // result a server failure.
                                    switch (response_code) {
                                        case Constants.SERVER_STATUS_CODE_SUCCESSFUL:
                                            try {
                                                JSONArray jArraySticker = response.getJSONArray("sticker");

                                                // An empty sticker array still counts as success,
                                                // with the server's message, but nothing is stored.
                                                if (jArraySticker.length() == 0) {
                                                    status_message[0] = response.getJSONObject("status").getString("message");
                                                    fetchStickers.this.result[0] = true;
                                                    fetchStickers.this.result[1] = false;
                                                } else {

                                                    //add the json parsing to context here..
                                                    fetchStickers.this.result[0] = true;
                                                    fetchStickers.this.result[1] = false;//no error

                                                    if (!fetchStickers.this.isCancelled()) {
                                                        // The cancel check is repeated so a task cancelled
                                                        // while the array was being parsed does not store
                                                        // the response under the bitmap's path.
                                                        ServerResponseContext.set_json(response);
                                                        StorageHandler.put(BitmapHolder.getBitmapFilePath(), ServerResponseContext.getServerResponseInstanceMap(DrawingActivity.this));
                                                    }
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        // No face found: result false and httpFailure false mark
                                        // an answer that is neither a success nor a network
                                        // failure; the response is still stored under the bitmap
                                        // path, and the message is read if present.
                                        case Constants.SERVER_STICKER_CREATE_STATUS_NO_FACE:
                                            try {
                                                JSONArray jArraySticker = response.getJSONArray("sticker");
                                                status_message[0] = response.getJSONObject("status").getString("message");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            fetchStickers.this.result[0] = false;
                                            fetchStickers.this.result[1] = false;//no error
                                            ServerResponseContext.set_json(response);
                                            StorageHandler.put(BitmapHolder.getBitmapFilePath(), ServerResponseContext.getServerResponseInstanceMap(DrawingActivity.this));
                                            break;


                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {


                        // Covers transport errors and failure answers with a JSON body; both flags
                        // true mark a network-side failure.
                        fetchStickers.this.result[1] = true;// client side exception tells client try again time out or network error
                        fetchStickers.this.result[0] = true;

                    }

                });

                result = this.result;

            } catch (Exception e) {

                result = this.result;
            }
            return result;


        }


        @Override
        protected void onPostExecute(Boolean[] result) {

            Bundle conData = new Bundle();

            // These keys match the ones finishAndReturnResult in CustomizeStickerActivity uses,
            // and RESULT_OK is set for every outcome, so callers read the flags in both cases.
            if (result != null) {
                conData.putBoolean("result", result[0]);
                conData.putBoolean("httpFailure", result[1]);
            }
            conData.putString("result_message", status_message[0]);
            Intent intent = new Intent();

            intent.putExtras(conData);
            setResult(RESULT_OK, intent);

            finish();

        }


    }


}
