// Stand-in for the Baidu location SDK's Address (not served by any registry).
package com.baidu.location;

/** The geocoded address of a fix; {@code address} is null when the device could not geocode it. */
public class Address {
    public final String address;

    public Address(String address) {
        this.address = address;
    }
}
