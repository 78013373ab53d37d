/*
 * Checks how WindDirection maps degrees to eight compass names, and that an out-of-range value
 * returns the previous call's name.
 */
package aw.animew;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WindDirectionTest {
    private final WindDirection windDirection = new WindDirection();

    @Test
    public void degreesFallIntoEightHalfOpenRanges() {
        // Pairs mark each range's first and last degree; N spans 340 through 19.
        int[] degrees = {0, 19, 20, 69, 70, 109, 110, 159, 160, 199, 200, 249, 250, 289, 290, 339, 340, 359};
        String[] names = {"N", "N", "NE", "NE", "E", "E", "SE", "SE", "S", "S", "SW", "SW", "W", "W", "NW", "NW", "N", "N"};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals("at " + degrees[i], names[i], windDirection.directionFromDegrees(degrees[i]));
        }
    }

    @Test
    public void aValueOutsideZeroTo359RepeatsTheLastName() {
        // Sets the remembered name to SW; JUnit 4 builds a fresh instance per test.
        windDirection.directionFromDegrees(200);
        assertEquals("SW", windDirection.directionFromDegrees(360));
        assertEquals("SW", windDirection.directionFromDegrees(-1));
    }
}
