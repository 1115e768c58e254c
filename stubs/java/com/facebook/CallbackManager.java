// Stand-in for the Facebook SDK's CallbackManager: not the real library. LoginManager and
// ShareDialog register here under their request codes; the activity passes its results on
// through onActivityResult and the matching handler reports to the app's callback.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {
    /** The request codes the real SDK uses (0xface and the next one). */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;

    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<ResultHandler> handlers = new SparseArray<>();

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
