// Stand-in for Google Maps' MapView: a plain View; no map is drawn. It owns one GoogleMap that
// only records markers and camera moves.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Like the real map, the callback never runs inside this call: it is posted to the main
     * looper and gets this view's GoogleMap when that looper next runs (under Robolectric's
     * paused looper: on the next idle, e.g. shadowOf(getMainLooper()).idle()).
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** For tests: the GoogleMap that getMapAsync hands over. */
    public GoogleMap getMap() {
        return map;
    }
}
