// Stand-in for Fabric: not the real library. with() registers the kits it is given in a list
// and logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class Fabric {
    private static final ArrayList<Kit> kits = new ArrayList<>();

    public static synchronized void with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            kits.add(kit);
            Log.i("Fabric", "registered " + kit.getClass().getName() + " for " + context.getPackageName());
        }
    }
}
