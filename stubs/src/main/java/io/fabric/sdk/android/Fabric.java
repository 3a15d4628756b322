// Stand-in for Fabric, which starts the crash-report kits: it keeps the kits it started.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    public static final List<Object> sKits = new ArrayList<Object>();

    public static void with(Context context, Object... kits) {
        sKits.addAll(Arrays.asList(kits));
    }
}
