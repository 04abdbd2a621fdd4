// Stand-in for Google Maps' CameraUpdate: the map draws nothing, so an update carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
