package edu.gallalin.itsc.gliderobject;

/**
 * \class GliderNavigate
 *  Solar position for navigated image pixels.
 *
 */
public class GliderNavigate {

    /**
     * Solar zenith angle of a pixel, from the NOAA solar-position formulas: the declination and
     * the equation of time come from the fractional year, the hour angle from the true solar time
     * at the pixel's longitude.
     *
     * @param lat               pixel latitude in degrees
     * @param lon               pixel longitude in degrees, east positive
     * @param satelliteAltitude satellite altitude in km
     * @param dayOfYear         day of year, 1 on January 1
     * @param scanCentreLat     latitude of the scan centre
     * @param scanCentreLon     longitude of the scan centre
     * @param time              time of the pixel in decimal hours UTC
     * @param sz                solar zenith, not changed: the angle is the return value
     * @param vz                view zenith, not changed
     * @param az                azimuth, not changed
     * @return solar zenith angle in degrees
     */
    public static double calculateAngles(float lat, float lon, float satelliteAltitude, int dayOfYear,
            float scanCentreLat, float scanCentreLon, double time, Double sz, Double vz, Double az) {
        // fractional year in radians
        double gamma = 2.0 * Math.PI / 365.0 * (dayOfYear - 1 + (time - 12.0) / 24.0);
        // equation of time in minutes
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        // declination in radians
        double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        // true solar time in minutes, then the hour angle
        double trueSolarTime = time * 60.0 + eqTime + 4.0 * lon;
        // The hour angle is zero at true solar noon (720 minutes) and moves one degree every 4
        // minutes. For example, trueSolarTime 780 gives 15 degrees.
        double hourAngle = Math.toRadians(trueSolarTime / 4.0 - 180.0);
        double latRad = Math.toRadians(lat);
        // This is the cosine of the zenith from latitude, declination and hour angle. At the
        // equator with zero declination and zero hour angle it is 1, which is a zenith of 0.
        double cosZenith = Math.sin(latRad) * Math.sin(decl) + Math.cos(latRad) * Math.cos(decl) * Math.cos(hourAngle);
        // Rounding can push the cosine just past plus or minus 1, where `acos` returns NaN, so it
        // is clamped first.
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cosZenith))));
    }
}
