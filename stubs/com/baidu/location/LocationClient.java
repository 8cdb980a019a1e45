// Stand-in for the Baidu location SDK's LocationClient (not served by any registry). It stands for
// the device: while started it reads the newest last known fix of the GPS and network providers
// every SCAN_SPAN ms, geocodes it with Android's Geocoder and reports it to the registered
// listeners on the main thread. Without a fix it reports nothing; callers handle timeouts.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final long SCAN_SPAN = 2000L;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Handler worker;
    private volatile boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location fix = lastKnownFix();
            if (fix != null) {
                final BDLocation location = new BDLocation(fix, geocode(fix));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            for (BDAbstractLocationListener l : listeners) {
                                l.onReceiveLocation(location);
                            }
                        }
                    }
                });
            }
            worker.postDelayed(this, SCAN_SPAN);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        if (worker == null) {
            HandlerThread thread = new HandlerThread("LocationClient");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        started = true;
        worker.post(scan);
    }

    public synchronized void stop() {
        started = false;
        if (worker != null) {
            worker.removeCallbacks(scan);
        }
    }

    /** The newer of the GPS and network providers' last known fixes, or null. */
    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return null;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider on this device
            }
        }
        return best;
    }

    private android.location.Address geocode(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
