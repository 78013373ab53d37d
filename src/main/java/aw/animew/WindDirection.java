/*
 * Maps a wind bearing in degrees to one of eight compass labels through fixed, non-overlapping
 * ranges, e.g. 90 falls in 70–109 and gives "E".
 */
package aw.animew;

public class WindDirection {
    /**
     * This field is static and shared by all instances. A degree outside 0–359 matches no range
     * and returns the label left by the last call, which is "N" at first.
     */
    private static String direction = "N";

    String directionFromDegrees(int degrees) {
        if (degrees >= 0 && degrees < 20) {
            direction = "N";
        }
        if (degrees >= 20 && degrees < 70) {
            direction = "NE";
        }
        if (degrees >= 70 && degrees < 110) {
            direction = "E";
        }
        if (degrees >= 110 && degrees < 160) {
            direction = "SE";
        }
        if (degrees >= 160 && degrees < 200) {
            direction = "S";
        }
        if (degrees >= 200 && degrees < 250) {
            direction = "SW";
        }
        if (degrees >= 250 && degrees < 290) {
            direction = "W";
        }
        if (degrees >= 290 && degrees < 340) {
            direction = "NW";
        }
        if (degrees >= 340 && degrees < 360) {
            direction = "N";
        }
        return direction;
    }
}
