/*
 * Steps through the feature_show_pages string array one entry per button press, keeping the
 * current index in page. showPage draws both the text and the button label from that index, so it
 * must run after every change to page. On the last page the button reads Done, and a press stores
 * false under Constants.FIRST_LAUNCH in the default shared preferences and closes the activity.
 */
package dravotix.stickerapp.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dravotix.stickerapp.R;
import dravotix.stickerapp.other.Constants;

/**
 * The first-launch tour: one page of text a step. Done clears the first launch preference, so
 * WXEntryActivity does not start the tour again.
 */
public class FeatureShow extends AppCompatActivity {

    private String[] pages;
    private int page = 0;
    private TextView featureText;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_show);
        pages = getResources().getStringArray(R.array.feature_show_pages);
        featureText = (TextView) findViewById(R.id.feature_text);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, presses at index 0 and 1 advance to 1 and 2; the press at
                // index 2 fails this test and ends the tour.
                if (page < pages.length - 1) {
                    page++;
                    showPage();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit()
                            .putBoolean(Constants.FIRST_LAUNCH, false)
                            .apply();
                    finish();
                }
            }
        });
        showPage();
    }

    private void showPage() {
        featureText.setText(pages[page]);
        nextButton.setText(page < pages.length - 1 ? R.string.next : R.string.done);
    }
}
