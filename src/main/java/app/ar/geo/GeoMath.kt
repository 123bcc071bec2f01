/*
 * Converts in two steps. toEcef turns a Location into earth-centred coordinates. toEnu then
 * rotates the difference of two such points by the current latitude and longitude. Both arrays
 * must come from toEcef, and ecefCurrent must come from the same location passed as current.
 */
package app.ar.geo

import android.location.Location
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * WGS84 geodetic to ECEF (earth-centred, metres), and ECEF to ENU (east, north, up in metres
 * around the current location) as a homogeneous vector for Matrix.multiplyMV.
 */
object GeoMath {
    private const val WGS84_A = 6378137.0
    private const val WGS84_E2 = 0.00669437999014

    @JvmStatic
    fun toEcef(location: Location): FloatArray {
        val lat = Math.toRadians(location.latitude)
        val lon = Math.toRadians(location.longitude)
        // Prime vertical radius: at the equator sin(lat) is 0, so n is 6378137, and a point at lat
        // 0, lon 0 and altitude h gets x = 6378137 + h, y = 0, z = 0.
        val n = WGS84_A / sqrt(1 - WGS84_E2 * sin(lat) * sin(lat))
        val h = location.altitude
        return floatArrayOf(
            ((n + h) * cos(lat) * cos(lon)).toFloat(),
            ((n + h) * cos(lat) * sin(lon)).toFloat(),
            ((n * (1 - WGS84_E2) + h) * sin(lat)).toFloat()
        )
    }

    @JvmStatic
    fun toEnu(current: Location, ecefCurrent: FloatArray, ecefPoint: FloatArray): FloatArray {
        val lat = Math.toRadians(current.latitude)
        val lon = Math.toRadians(current.longitude)
        val dx = (ecefPoint[0] - ecefCurrent[0]).toDouble()
        val dy = (ecefPoint[1] - ecefCurrent[1]).toDouble()
        val dz = (ecefPoint[2] - ecefCurrent[2]).toDouble()
        // At lat 0, lon 0, an offset of +1 on ECEF y comes out as 1 east, +1 on z as 1 north, and
        // +1 on x as 1 up.
        val east = -sin(lon) * dx + cos(lon) * dy
        val north = -sin(lat) * cos(lon) * dx - sin(lat) * sin(lon) * dy + cos(lat) * dz
        val up = cos(lat) * cos(lon) * dx + cos(lat) * sin(lon) * dy + sin(lat) * dz
        return floatArrayOf(east.toFloat(), north.toFloat(), up.toFloat(), 1f)
    }
}
