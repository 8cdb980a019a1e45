// Stand-in for the Baidu location SDK's BDAbstractLocationListener (not served by any registry).
package com.baidu.location;

/** Receives the fixes a started LocationClient reports. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
