// Stand-in for Baidu location's LocationClient (com.baidu.location): start() takes the device's last
// known fix (GPS, else network) and its address from Geocoder, and hands it to the listeners on the
// main thread. No fix, nothing is delivered. With locationNotify set, the device's later GPS fixes
// are handed over the same way, until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions come from Android's LocationManager and Geocoder, not from the SDK's own service.
 * Coordinates stay as the device gives them, with no conversion to the requested coorType,
 * cityCode holds the postal code, and scanSpan is ignored. With no known position nothing is
 * delivered, whereas the SDK still calls the listener, with an error code in getLocType.
 */
public class LocationClient {
    private Context context;
    private LocationClientOption option = new LocationClientOption();
    private List<BDLocationListener> listeners = new ArrayList<>();
    private LocationListener updates;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            if (option.openGps) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (option.locationNotify && updates == null) {
                LocationListener l = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location later) {
                        deliver(later);
                    }
                };
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, l, Looper.getMainLooper());
                updates = l;
            }
        } catch (SecurityException e) {
            // no location permission (yet): no fix, no later fixes
        }
        if (fix != null) {
            deliver(fix);
        }
    }

    public void stop() {
        if (updates != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
            updates = null;
        }
    }

    private void deliver(Location fix) {
        final BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setRadius(fix.getAccuracy());
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    location.setCity(addresses.get(0).getLocality());
                    location.setDistrict(addresses.get(0).getSubLocality());
                    location.setCityCode(addresses.get(0).getPostalCode());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final List<BDLocationListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : targets) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
