// Stand-in for Fabric io.fabric.sdk.android.Fabric: starting the kits only logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "Initializing " + kit.getIdentifier() + " for " + context.getPackageName());
        return new Fabric();
    }
}
