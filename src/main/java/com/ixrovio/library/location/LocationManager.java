/*
 * A single shared instance that a screen first sets up with one of the with() methods and then
 * starts with get(); context() and the listener both come from with(), so get() must come after
 * it. Its state lives across calls: the host (exactly one of fragment or activity is set), the
 * listener, the resolve flag, the system service and the pending one-shot listeners. Control runs
 * get() → permission request → onRequestPermissionsResult() → locate() → onLocation() → geocoding
 * on a worker thread → result posted back to the main thread. Each with() call first cancels any
 * lookup still pending.
 */
package com.ixrovio.library.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.StateBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is: asks for the location permission through the host screen, takes the
 * device's location (last known, else one fresh fix within {@link #TIMEOUT_MS}) from Android's
 * LocationManager, and turns it into country / state / city of GlobalCityRepository with Android's
 * Geocoder. Progress and results go to the OnAddressGotListener on the main thread. The host
 * forwards its onRequestPermissionsResult here.
 */
public class LocationManager {
    /**
     * The host must pass this code on through onRequestPermissionsResult, because results with any
     * other code are ignored there.
     */
    public static final int REQUEST_CODE_LOCATION = 1201;
    /**
     * 20000 ms is 20 s. If no provider delivers a fix in that time, onTimeout cancels the requests
     * and reports onFailed.
     */
    private static final long TIMEOUT_MS = 20000;
    /**
     * Either permission is enough: hasPermission and onRequestPermissionsResult both go on as soon
     * as one of them is granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static LocationManager mInstance;

    /**
     * Runs the timeout and brings geocoder results back to the main thread, so every listener
     * callback happens there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Fragment mFragment;
    private Activity mActivity;
    private OnAddressGotListener mListener;
    private boolean mResolveAddress;
    private android.location.LocationManager mSystemManager;
    /**
     * One listener per provider asked in locate(). They are kept so stopUpdates can remove the
     * rest once the first fix or the timeout arrives.
     */
    private final List<LocationListener> mUpdates = new ArrayList<>();
    /**
     * Kept in one field so that removeCallbacks in stopUpdates cancels the same instance that
     * locate() posted.
     */
    private final Runnable mTimeout = this::onTimeout;

    public static synchronized LocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocationManager();
        }
        return mInstance;
    }

    private LocationManager() {
    }

    /**
     * @param resolveAddress true to look up the address after the coordinates
     */
    public LocationManager with(Fragment host, OnAddressGotListener listener, boolean resolveAddress) {
        // Cancels the previous host's pending fix and timeout, since onLocation and onTimeout read
        // mListener and would otherwise report to this new listener.
        stopUpdates();
        mFragment = host;
        mActivity = null;
        mListener = listener;
        mResolveAddress = resolveAddress;
        return this;
    }

    public LocationManager with(Activity host, OnAddressGotListener listener, boolean resolveAddress) {
        stopUpdates();
        mFragment = null;
        mActivity = host;
        mListener = listener;
        mResolveAddress = resolveAddress;
        return this;
    }

    private Context context() {
        // The fragment takes precedence; requireContext throws if the fragment is not attached.
        return mFragment != null ? mFragment.requireContext() : mActivity;
    }

    /** Starts locating, asking for the permission first when it is missing; returns this. */
    public LocationManager get() {
        if (hasPermission()) {
            locate();
        } else if (mFragment != null) {
            mFragment.requestPermissions(PERMISSIONS, REQUEST_CODE_LOCATION);
        } else {
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_CODE_LOCATION);
        }
        return this;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result that arrives before any with() call has set a listener is dropped as well.
        if (requestCode != REQUEST_CODE_LOCATION || mListener == null) {
            return;
        }
        // One granted entry, fine or coarse, starts locating. An empty grantResults, as from a
        // cancelled dialog, falls through to onPermissionsDenied.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                locate();
                return;
            }
        }
        mListener.onPermissionsDenied();
    }

    private boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lint check is suppressed because locate() is reached only after hasPermission() or a
     * granted result.
     */
    @SuppressLint("MissingPermission")
    private void locate() {
        mSystemManager = (android.location.LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The list is copied so that the passive provider can be removed from it. Location then
        // counts as switched on only if a provider such as gps or network is enabled; with only
        // passive enabled, onGPSClosed is reported.
        List<String> providers = new ArrayList<>(mSystemManager.getProviders(true));
        providers.remove(android.location.LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            mListener.onGPSClosed();
            return;
        }
        mListener.onStart();
        // Picks the newest cached fix by getTime across the providers. For example, fixes with
        // times 1000 and 2000 give the one at 2000.
        Location best = null;
        for (String provider : providers) {
            Location last = mSystemManager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        // A cached fix is used at once, and no updates or timeout are started.
        if (best != null) {
            onLocation(best);
            return;
        }
        // Asks each provider for a single update. Whichever arrives first wins, because its
        // onLocationChanged calls stopUpdates, which removes the other listeners and the timeout.
        for (String provider : providers) {
            LocationListener update = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    stopUpdates();
                    onLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mUpdates.add(update);
            // Callbacks are delivered on the main looper, so mUpdates and the handler are only
            // touched from the main thread.
            mSystemManager.requestSingleUpdate(provider, update, Looper.getMainLooper());
        }
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
    }

    private void onTimeout() {
        stopUpdates();
        if (mListener != null) {
            mListener.onFailed();
        }
    }

    private void stopUpdates() {
        mHandler.removeCallbacks(mTimeout);
        for (LocationListener update : mUpdates) {
            // mSystemManager is set in locate() before any listener is added, so it is non-null
            // whenever this loop runs.
            mSystemManager.removeUpdates(update);
        }
        mUpdates.clear();
    }

    private void onLocation(Location location) {
        // The listener is captured so that the geocoder result goes to the one that started this
        // lookup, even if with() replaces mListener in the meantime.
        final OnAddressGotListener listener = mListener;
        final LocationBean bean = new LocationBean();
        bean.setLatitude(String.valueOf(location.getLatitude()));
        bean.setLongitude(String.valueOf(location.getLongitude()));
        listener.onLocationGot(bean);
        // Without address resolution, onLocationGot is the last callback of the lookup.
        if (!mResolveAddress) {
            return;
        }
        if (!Geocoder.isPresent()) {
            listener.onFailed();
            return;
        }
        // An English locale is used so that the address names can be compared with the English
        // names of the city database in fillAddress.
        final Geocoder geocoder = new Geocoder(context().getApplicationContext(), Locale.ENGLISH);
        // getFromLocation blocks, so it runs on a new thread, and only the outcome is posted back
        // through mHandler.
        new Thread(() -> {
            boolean found;
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // Only the first address is used. It counts as found only if its country is in the
                // city database.
                found = addresses != null && !addresses.isEmpty() && fillAddress(bean, addresses.get(0));
            } catch (IOException e) {
                found = false;
            }
            final boolean result = found;
            mHandler.post(() -> {
                if (result) {
                    listener.onAddressGot(bean);
                } else {
                    listener.onFailed();
                }
            });
        }).start();
    }

    /**
     * Puts the address's country, state and city into the bean, as places of the city database;
     * false when the country is not in it. A city not in the database keeps cityId -1 and the
     * address's name.
     */
    private boolean fillAddress(LocationBean bean, Address address) {
        GlobalCityRepository repository = GlobalCityRepository.getInstance();
        CountryBean country = repository.getCountryByIsoCode(address.getCountryCode());
        if (country == null) {
            return false;
        }
        // The country's geo-name id is stored as text. getRegionByName and getCityByName parse it
        // back to a number.
        bean.setCountryCode(String.valueOf(country.getId()));
        bean.setCountryName(country.getName());
        // The geocoder's locality name is kept even if no state matches later; a missing locality
        // becomes "".
        bean.setCityName(TextUtils.isEmpty(address.getLocality()) ? "" : address.getLocality());
        // The state is matched by admin-area name, ignoring case. With no match the result still
        // counts as found, with only the country and city name set.
        StateBean state = repository.getRegionByName(bean.getCountryCode(), address.getAdminArea());
        if (state == null) {
            return true;
        }
        bean.setRegionCode(String.valueOf(state.getId()));
        bean.setStateName(state.getName());
        // The city is looked up only among the cities of the matched state.
        CityBean city = repository.getCityByName(bean.getCountryCode(), bean.getRegionCode(), address.getLocality());
        if (city != null) {
            bean.setCityId(city.getId());
            bean.setCityName(city.getName());
        }
        return true;
    }
}
