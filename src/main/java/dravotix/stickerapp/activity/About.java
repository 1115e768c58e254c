package dravotix.stickerapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import dravotix.stickerapp.R;
import dravotix.stickerapp.other.Util;

/**
 * Shows the app's name, its version in the drawer's format and the copyright statement.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, which would otherwise find no views and
        // throw on setText.
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.about_app_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.about_version)).setText(Util.getVersionText(this));
        ((TextView) findViewById(R.id.about_copyright)).setText(getString(R.string.copyright_statement));
    }
}
