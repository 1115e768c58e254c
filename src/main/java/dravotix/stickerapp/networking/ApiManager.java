/*
 * Wraps the app's two server calls behind one shared instance. putNewImage builds a multipart PUT
 * and sends it with a blocking client on an AsyncTask background thread, while getCardsTemplates
 * issues a non-blocking GET. Both read their URLs from string resources through the stored Context
 * and report results through the caller's JsonHttpResponseHandler.
 */
package dravotix.stickerapp.networking;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import java.io.File;

import dravotix.stickerapp.R;
import dravotix.stickerapp.adapter.item.Sticker;
import dravotix.stickerapp.other.Util;

public class ApiManager {

    private Context mContext;
    /**
     * Created on the first getInstance call; later calls return it and ignore their Context
     * argument, so the first Context passed in is the one kept.
     */
    private static ApiManager sInstance;

    private ApiManager(Context context) {
        this.mContext = context;
    }

    public static ApiManager getInstance(Context mContext) {
        if (sInstance == null) {
            sInstance = new ApiManager(mContext);
        }
        return sInstance;
    }

    public void putNewImage(final File file, final Sticker sticker, final JsonHttpResponseHandler jsonHttpResponseHandler) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A blocking client fits here because doInBackground already runs off the main
                // thread, and the request finishes before this method returns.
                SyncHttpClient client = Util.getHTTPClientWithHeader(mContext);
                // The template id is the middle part of an image id like "x.<template>.y"
                String[] subStrings = sticker.getImageID().split("\\.");
                // Fallback used when the id has fewer than three dot-separated parts: "a.c2-3.b"
                // gives "c2-3", while "abc" keeps "c1-1".
                String templateId = "c1-1";
                if (subStrings.length >= 3) {
                    templateId = subStrings[1];
                }

                JsonArray jsonTemplateIds = new JsonArray();
                jsonTemplateIds.add(new JsonPrimitive(templateId));

                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntityBuilder.addBinaryBody("file", file);
                multipartEntityBuilder.addTextBody("imageUrl", sticker.getGIFUrl());
                // With exactly one element, JsonArray.getAsString returns that element's string,
                // so the bare id, such as "c2-3", is sent rather than a JSON array.
                multipartEntityBuilder.addTextBody("templateIds", jsonTemplateIds.getAsString());


                HttpEntity entity = multipartEntityBuilder.build();

                String url = mContext.getString(R.string.BASE_URL_V2_CREATE_CUSTOM_STICKER);
                client.put(mContext, url, entity, null, jsonHttpResponseHandler);
                return null;
            }
        }.execute();
    }

    public void getCardsTemplates(JsonHttpResponseHandler jsonHttpResponseHandler) {
        AsyncHttpClient client = Util.getAsyncHTTPClientWithHeader(mContext);
        String url = mContext.getString(R.string.BASE_URL_V2_GET_CARD_TEMPLATES);
        client.get(mContext, url, jsonHttpResponseHandler);
    }

}
