// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs Google Play services on
// the device: only the members that Store calls. It keeps what it is given and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
