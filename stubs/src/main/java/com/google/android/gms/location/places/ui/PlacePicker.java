// Stand-in for Google Places' PlacePicker: IntentBuilder makes an Intent with the action
// ACTION_PICK_PLACE (nothing in this app handles it); getPlace reads the picked place from the
// result Intent's extras EXTRA_NAME / EXTRA_ADDRESS (Strings) and EXTRA_LATITUDE /
// EXTRA_LONGITUDE (doubles), so a picking screen or a test can build that result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    private PlacePicker() {
    }

    public static class IntentBuilder {
        public IntentBuilder() {
        }

        /** Never actually throws; the checked exceptions are declared as the real API does. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    /**
     * The place in {@code data}, or null when data is null or lacks EXTRA_LATITUDE or
     * EXTRA_LONGITUDE (must be double extras). A missing name or address gives a null value.
     */
    public static Place getPlace(Intent data, Context context) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0d),
                data.getDoubleExtra(EXTRA_LONGITUDE, 0d));
        return new Place(data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ADDRESS), latLng);
    }
}
