package dravotix.stickerapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import dravotix.stickerapp.R;
import dravotix.stickerapp.adapter.item.CardTemplate;
import dravotix.stickerapp.adapter.item.CustomCard;
import dravotix.stickerapp.storage.CardsStorageHandler;

/**
 * Shows a card or a card template in a WebView. On a template page the user makes a card; the
 * page's card_made.js then logs {"id", "url", "preview_url"} of the made card. The preview is
 * saved in the app's files, the card is stored and the activity finishes with RESULT_OK.
 * Without extras it starts from the first stored template.
 */
public class CustomCardActivity extends AppCompatActivity {

    static final String KEY_URL = "url";
    static final String KEY_IS_TEMPLATE = "is_template";

    public static Bundle generateBundle(String url, boolean isTemplate) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putBoolean(KEY_IS_TEMPLATE, isTemplate);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_card);

        String url;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString(KEY_URL) != null) {
            url = bundle.getString(KEY_URL);
        } else {
            ArrayList<CardTemplate> cardTemplates = CardsStorageHandler.getInstance(this).getCardTemplates();
            if (cardTemplates.isEmpty()) {
                finish();
                return;
            }
            url = cardTemplates.get(0).getUrl();
        }

        WebView webView = (WebView) findViewById(R.id.custom_card_web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(mWebChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String sourceId = consoleMessage.sourceId();
            if (sourceId != null && sourceId.contains("card_made.js")) {
                try {
                    JSONObject card = new JSONObject(consoleMessage.message());
                    new SaveCardTask().execute(card.getString("id"), card.getString("url"), card.getString("preview_url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return super.onConsoleMessage(consoleMessage);
        }
    };

    /**
     * Downloads the preview into the files dir as id + preview extension and stores the card.
     * Params: id, url, preview url. Gives false when the preview could not be saved.
     */
    private class SaveCardTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String id = params[0];
            String fileName = id + getString(R.string.preview_file_extension);
            try {
                InputStream is = new URL(params[2]).openStream();
                FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            String previewFilePath = getFilesDir().getAbsolutePath() + "/" + fileName;
            CardsStorageHandler.getInstance(CustomCardActivity.this)
                    .storeCustomCard(new CustomCard(id, params[1], "", previewFilePath));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
