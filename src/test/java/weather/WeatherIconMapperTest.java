/*
 * Checks that WeatherIconMapper maps 10d and 10n to separate rain drawables, and both an unknown
 * code and an empty string to hz.
 */
package weather;

import org.junit.Test;

import aw.animew.R;

import static org.junit.Assert.assertEquals;

public class WeatherIconMapperTest {
    private final WeatherIconMapper mapper = new WeatherIconMapper();

    @Test
    public void mapsAnIconCodeToItsDrawableAndAnUnknownCodeToHz() {
        assertEquals(R.drawable.rain_day, mapper.getIconResource("10d"));
        assertEquals(R.drawable.rain_night, mapper.getIconResource("10n"));
        assertEquals(R.drawable.hz, mapper.getIconResource("99x"));
        assertEquals(R.drawable.hz, mapper.getIconResource(""));
    }
}
