/*
 * Checks two UnitFormatConverter rules the record screens depend on. Zero seconds formats as all
 * zeros in both the short and the hour form. FIT semicircle angles convert to degrees, with 2^31
 * semicircles equal to 180 degrees.
 */
package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import org.junit.Test;

import static com.quanotra.mih.Utilities.UnitFormatConverter.DurationSecondToHourMinSecond;
import static com.quanotra.mih.Utilities.UnitFormatConverter.SemiCirclesToLatLongDegree;
import static org.junit.Assert.assertEquals;

/**
 * The conversions the record screens rest on beyond UnitFormatConverterTest's pace and duration
 * strings: an empty lap or run, and track points from FIT semicircles.
 */
public class RunningRecordRulesTest {

    @Test
    public void emptyDurationShowsZeros() {
        assertEquals("00:00", DurationSecondToHourMinSecond(0, false));
        assertEquals("00:00:00", DurationSecondToHourMinSecond(0, true));
    }

    @Test
    public void trackPointsFromSemicircles() {
        // 1 << 30 is half of 2^31, so 180 / 2 = 90. The negative 1 << 29 is a quarter, so -180 / 4
        // = -45.
        assertEquals(90.0, SemiCirclesToLatLongDegree(1 << 30), 1e-9);
        assertEquals(-45.0, SemiCirclesToLatLongDegree(-(1 << 29)), 1e-9);
    }
}
