/*
 * Holds the display strings as given and turns the coordinates into a Location once, at
 * construction.
 */
package app.ar.model

import android.location.Location

/**
 * One programme card of the AR view: its place, the distance and walking-time labels, the first
 * category (tag) and the date label (description). The area name is not kept: nothing reads it.
 */
class ArItem(
    val title: String,
    latitude: Double,
    longitude: Double,
    altitude: Double,
    val distance: String,
    val walkingTime: String,
    areaName: String,
    val areaLocation: String,
    val programmeId: String,
    val tag: String,
    val description: String
) {
    /**
     * A Location is the type GeoMath.toEcef takes; the provider string only labels it.
     */
    val location = Location("ArItem").apply {
        this.latitude = latitude
        this.longitude = longitude
        this.altitude = altitude
    }
}
