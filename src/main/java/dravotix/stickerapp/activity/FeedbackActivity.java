/*
 * Builds an ACTION_SENDTO intent when Send is pressed. The recipient comes from the feedback_email
 * resource, the subject from feedback_subject filled with the app name and the installed version
 * name, and the body from the text field as it reads at press time. If no app can take the mailto:
 * intent, a short toast says so and the screen stays open.
 */
package dravotix.stickerapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dravotix.stickerapp.R;

/**
 * The user writes feedback, and Send hands it to the device's mail app as a mailto: message.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        final EditText feedbackText = (EditText) findViewById(R.id.feedback_text);
        Button sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts empty so the subject can still be built when the package lookup fails.
                String versionName = "";
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name), versionName));
                intent.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString());
                try {
                    // Throws ActivityNotFoundException when no installed app handles mailto:,
                    // which the catch below turns into a toast.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.no_mail_app), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
