package dravotix.stickerapp.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Locale;

import dravotix.stickerapp.R;

/**
 * Shows the app's name, its version in the drawer's format and the copyright statement.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String versionName = "";
        int versionCode = 0;

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.about_app_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.about_version))
                .setText(String.format(Locale.US, "V%s(%d)", versionName, versionCode));
        ((TextView) findViewById(R.id.about_copyright)).setText(getString(R.string.copyright_statement));
    }
}
