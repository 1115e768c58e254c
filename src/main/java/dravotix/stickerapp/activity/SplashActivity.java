package dravotix.stickerapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import dravotix.stickerapp.R;
import dravotix.stickerapp.context.ServerResponseContextRecommended;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.StorageHandler;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.wxapi.WXEntryActivity;

/*
This activity will be shown when the user opens the app
 */
public class SplashActivity extends Activity {

    /**
     * Cancelled by the tick that leaves the splash, so no later tick can start the main activity a
     * second time, and at destroy.
     */
    Timer timer;
    /**
     * Counts timer ticks. With pageSwitcher(1) the first three ticks only raise it to 4, and the
     * fourth tick leaves, about four seconds after onCreate.
     */
    int page = 1;
    /**
     * Starts true, so the page count alone decides when to leave unless something sets it to false
     * first. It is written in onPostExecute and read inside runOnUiThread, so both accesses happen
     * on the main thread.
     */
    boolean isLoadingFinished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        pageSwitcher(1);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Stored below as height*width, so an area 1080 wide by 1920 high gives "1920*1080".
        int width = size.x;
        int height = size.y;

        // storing screen resolution in a static context
        UserContext.display_resolution = String.valueOf(height) + "*" + String.valueOf(width);

        // setting user language
        Locale current = getResources().getConfiguration().locale;
        // Only the language code is kept, without the country, so en-US and en-GB both give "en".
        UserContext.locale = current.getLanguage();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left early opens nothing later.
        timer.cancel();
    }

    // the first argument means the number of seconds
    public void pageSwitcher(int seconds) {
        timer = new Timer();
        // Both the first delay and the period are seconds * 1000 ms. With 1, the first tick comes
        // after one second and then every second, on the Timer's own thread.
        timer.scheduleAtFixedRate(new RemindTask(), seconds * 1000, seconds * 1000);
    }

    // Timer to show one page of the slider
    class RemindTask extends TimerTask {

        @Override
        public void run() {
            // The Timer thread may not touch views or start activities, so the check and the
            // switch run on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // leave the splash screen only after the last page and when loading has finished
                    if (page > 3 && isLoadingFinished) {
                        // finally, we need to cancel the timer
                        timer.cancel();
                        // this will be the start of the application
                        Intent mainIntent = new Intent(SplashActivity.this, WXEntryActivity.class);
                        SplashActivity.this.startActivity(mainIntent);
                        // Finishing removes the splash, so Back from the main screen doesn't
                        // return to it.
                        SplashActivity.this.finish();
                    } else
                        page++;
                }

            });
        }
    }

    /**
     * Fetches one recommended sticker group by id and stores it in the shared recommended map
     * under that id.
     */
    private class getRecommendedStickersGroup extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String GroupID = params[0];
            // fetch the recommended sticker group with the given id from the server
            SyncHttpClient client = Util.getHTTPClientWithHeader(SplashActivity.this);
            RequestParams param_request = new RequestParams();
            // SyncHttpClient runs the request on this background thread and calls the handler
            // before get returns, so the map is filled before onPostExecute runs. The URL is the
            // base URL with the group id appended, and no query parameters are sent.
            client.get(getString(R.string.BASE_URL_GET_RECOMMENDED_STICKER_GROUP) + params[0], param_request, new JsonHttpResponseHandler() {
                ServerResponseContextRecommended new_context;

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A null body leaves the map untouched, but the task still finishes and marks
                    // loading finished.
                    if (response != null) {
                        // we have received a new sticker group
                        StorageHandler.get_serverResponseMapRecommended().put(GroupID, ServerResponseContextRecommended.GetServerResponseInstanceMap_FromServer(response, SplashActivity.this));
                    }
                }
            });
            return GroupID;
        }

        @Override
        protected void onPostExecute(String s) {
            // set loading finished
            isLoadingFinished = true;
        }
    }

    /**
     * Fills the recommended map either from the bundled assets or from files kept in app memory.
     */
    private class getRecommendedSticker extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // check, if it is the first launch of the application
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            List<String> group_ids;
            // A missing key counts as a first launch.
            if (prefs.getBoolean(Constants.FIRST_LAUNCH, true)) {
                // on the first launch the recommended sticker groups come from the assets
                group_ids = ServerResponseContextRecommended.SetServerResponseInstanceMapGlobal_fromAssets(SplashActivity.this);
                for (int i = 0; i < group_ids.size(); i++) {
                    // Each group's data is read from "<id>.json", so group "abc" reads "abc.json".
                    String GroupID = group_ids.get(i);
                    // load the json file of each group from the assets
                    StorageHandler.get_serverResponseMapRecommended().put(GroupID, ServerResponseContextRecommended.GetServerResponseInstanceMap_FromAssets(SplashActivity.this, GroupID + ".json"));

                }
            } else {
                // otherwise the groups are restored from the app memory
                group_ids = ServerResponseContextRecommended.SetServerResponseInstanceMapGlobal_fromAppMemory(SplashActivity.this);
                for (int i = 0; i < group_ids.size(); i++) {
                    String GroupID = group_ids.get(i);
                    // load the json file of each group from the app memory and keep only groups that have stickers
                    ServerResponseContextRecommended context = ServerResponseContextRecommended.GetServerResponseInstanceMap_FromAppMemory(SplashActivity.this, GroupID + ".json");
                    // Groups whose file has a null or empty sticker_dictionary_url are left out of
                    // the map. The stored instance comes from reading the same file a second time.
                    if (context.sticker_dictionary_url != null && context.sticker_dictionary_url.size() > 0)
                        StorageHandler.get_serverResponseMapRecommended().put(GroupID, ServerResponseContextRecommended.GetServerResponseInstanceMap_FromAppMemory(SplashActivity.this, GroupID + ".json"));
                }
            }
            // The result is not used by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //  make sure, that the loading was finished
            isLoadingFinished = true;
        }

    }
}
