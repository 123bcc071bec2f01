/*
 * Checks that GeoMath.toEcef and toEnu agree with known geometry to within one metre. Axis points
 * on the equator and at the pole should land on the equatorial and polar radii. Small steps north,
 * east and up from a point near 25.188 N, 55.297 E should appear on the matching ENU axis.
 */
package app.ar.geo;

import static org.junit.Assert.assertArrayEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WGS84 to ECEF to ENU on known points (metres; floats hold about half a metre at the earth's radius). */
@RunWith(RobolectricTestRunner.class)
public class GeoMathTest {
    /**
     * The provider name is arbitrary. Only latitude, longitude and altitude feed the conversion.
     */
    private static Location at(double latitude, double longitude, double altitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        return location;
    }

    @Test
    public void ecefOfKnownPoints() {
        // Longitude 90 puts the point on the Y axis, and 100 m of altitude adds directly to the
        // radius. The pole sits on Z at the shorter polar radius.
        assertArrayEquals(new float[] {6378137f, 0f, 0f}, GeoMath.toEcef(at(0, 0, 0)), 1f);
        assertArrayEquals(new float[] {0f, 6378237f, 0f}, GeoMath.toEcef(at(0, 90, 100)), 1f);
        assertArrayEquals(new float[] {0f, 0f, 6356752.3f}, GeoMath.toEcef(at(90, 0, 0)), 1f);
        assertArrayEquals(new float[] {-6378137f, 0f, 0f}, GeoMath.toEcef(at(0, 180, 0)), 1f);
    }

    @Test
    public void enuAroundTheVenue() {
        Location here = at(25.188, 55.297, 0);
        float[] origin = GeoMath.toEcef(here);
        // 0.001 degree north is about 110.7 m at this latitude, 0.001 degree east about 100.8 m
        assertArrayEquals(new float[] {0f, 110.7f, 0f, 1f}, GeoMath.toEnu(here, origin, GeoMath.toEcef(at(25.189, 55.297, 0))), 1f);
        assertArrayEquals(new float[] {100.8f, 0f, 0f, 1f}, GeoMath.toEnu(here, origin, GeoMath.toEcef(at(25.188, 55.298, 0))), 1f);
        assertArrayEquals(new float[] {0f, 0f, 50f, 1f}, GeoMath.toEnu(here, origin, GeoMath.toEcef(at(25.188, 55.297, 50))), 1f);
    }
}
