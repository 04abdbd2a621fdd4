// Stand-in for Google Maps' CameraUpdate: a value holding what CameraUpdateFactory was asked for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomDelta;

    CameraUpdate(LatLng target, float zoom, float zoomDelta) {
        this.target = target;
        this.zoom = zoom;
        this.zoomDelta = zoomDelta;
    }

    /** The new centre, or null if the update keeps the centre. */
    public LatLng getTarget() {
        return target;
    }

    /** The absolute zoom level asked for, or NaN if none. */
    public float getZoom() {
        return zoom;
    }

    /** The relative zoom change asked for (zoomIn: 1), or 0. */
    public float getZoomDelta() {
        return zoomDelta;
    }

    @Override
    public String toString() {
        return "CameraUpdate{target=" + target + ", zoom=" + zoom + ", zoomDelta=" + zoomDelta + "}";
    }
}
