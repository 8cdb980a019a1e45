/*
 * Holds a location as strings. The primary constructor sets longitude, latitude and address; only
 * the four-argument constructor sets from, so reading from after the primary constructor alone
 * throws.
 */
package com.dallelix.insurance.webview

class GPSData(Longitude: String, Latitude: String, address: String) {
    constructor(Longitude: String, Latitude: String, address: String,from:String) : this(Longitude, Latitude, address) {
        this.from = from
    }

    lateinit var Longitude: String
    lateinit var Latitude: String
    lateinit var address: String
    lateinit var from :String

    init {
        this.Longitude = Longitude
        this.Latitude = Latitude
        this.address = address
    }
}
