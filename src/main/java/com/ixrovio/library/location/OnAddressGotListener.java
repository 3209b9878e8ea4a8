package com.ixrovio.library.location;

import com.ixrovio.library.model.LocationBean;

/**
 * Progress of LocationManager.get(); every method is called on the main thread.
 */
public interface OnAddressGotListener {
    /** Locating has begun (permission given, location on). */
    void onStart();

    /** The user refused the location permission. */
    void onPermissionsDenied();

    /** Location services are switched off on the device. */
    void onGPSClosed();

    /** The coordinates are known (latitude/longitude only); the address follows. */
    void onLocationGot(LocationBean bean);

    /** The place of the coordinates: country, state and, if known, city, as in GlobalCityRepository. */
    void onAddressGot(LocationBean bean);

    /** No location or no known address could be found. */
    void onFailed();
}
