// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs Google Play services on
// the device: only the members that Store calls. It keeps what it is given and draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static int initialize(Context context) {
        return 0;
    }
}
