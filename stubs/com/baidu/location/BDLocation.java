// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): a device fix from
// Android's LocationManager, with the address parts Android's Geocoder found for it.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final Address address;
    private final String country;
    private final String countryCode;
    private final String province;
    private final String city;
    private final String district;
    private final String street;
    private final String locationDescribe;

    /** {@code a} is the geocoded address of the fix, or null when none was found. */
    BDLocation(Location fix, android.location.Address a) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        address = new Address(a == null || a.getMaxAddressLineIndex() < 0 ? null : a.getAddressLine(0));
        country = a == null ? null : a.getCountryName();
        countryCode = a == null ? null : a.getCountryCode();
        province = a == null ? null : a.getAdminArea();
        city = a == null ? null : a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        district = a == null ? null : a.getSubLocality();
        street = a == null ? null : a.getThoroughfare();
        locationDescribe = a == null ? null : a.getFeatureName();
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /** Accuracy of the fix in metres. */
    public float getRadius() { return radius; }

    public Address getAddress() { return address; }

    /** The full address line, or null when the fix could not be geocoded. */
    public String getAddrStr() { return address.address; }

    public String getCountry() { return country; }

    public String getCountryCode() { return countryCode; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public String getStreet() { return street; }

    public String getLocationDescribe() { return locationDescribe; }
}
