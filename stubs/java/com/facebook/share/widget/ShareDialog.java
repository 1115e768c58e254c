// Stand-in for the Facebook SDK's ShareDialog: not the real library. show() hands the link to the
// Facebook app the way Android does (ACTION_SEND, for a result under
// CallbackManager.SHARE_REQUEST_CODE); that result reaches the registered callback: RESULT_OK is
// onSuccess with the post id the result carries (if any), anything else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String PACKAGE_NAME = "com.facebook.katana";
    public static final String EXTRA_POST_ID = "com.facebook.platform.extra.POST_ID";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        ShareLinkContent link = (ShareLinkContent) content;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(PACKAGE_NAME)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, String.valueOf(link.getContentUrl()));
        if (link.getContentTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, link.getContentTitle());
        }
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
