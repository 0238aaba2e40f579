package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import org.junit.Test;

import static com.quanotra.mih.Utilities.UnitFormatConverter.DurationSecondToHourMin;
import static com.quanotra.mih.Utilities.UnitFormatConverter.DurationSecondToHourMinSecond;
import static com.quanotra.mih.Utilities.UnitFormatConverter.SemiCirclesToLatLongDegree;
import static com.quanotra.mih.Utilities.UnitFormatConverter.getPaceMinPerKmFromMps;
import static com.quanotra.mih.Utilities.UnitFormatConverter.getPaceMinPerMileFromMps;
import static org.junit.Assert.assertEquals;

/** The conversions the record screens show their laps, paces and track with. */
public class RunningRecordRulesTest {

    @Test
    public void paceFromSpeed() {
        assertEquals("5:33", getPaceMinPerKmFromMps(3.0));
        assertEquals("8:56", getPaceMinPerMileFromMps(3.0));
        // 2:59.98 per km rolls over to the next minute instead of showing 2:59
        assertEquals("3:00", getPaceMinPerKmFromMps(5.556));
        // below 1 mm/s there is no pace
        assertEquals("00:00", getPaceMinPerKmFromMps(0.0009));
        assertEquals("00:00", getPaceMinPerMileFromMps(0));
    }

    @Test
    public void lapAndDayDurations() {
        assertEquals("5:33", DurationSecondToHourMinSecond(333, false));
        assertEquals("1:02:05", DurationSecondToHourMinSecond(3725, false));
        assertEquals("0:13:43", DurationSecondToHourMinSecond(823, true));
        assertEquals("00:00", DurationSecondToHourMinSecond(0, false));
        assertEquals("00:00:00", DurationSecondToHourMinSecond(0, true));
        assertEquals("01:15", DurationSecondToHourMin(4500));
    }

    @Test
    public void trackPointsFromSemicircles() {
        assertEquals(90.0, SemiCirclesToLatLongDegree(1 << 30), 1e-9);
        assertEquals(-45.0, SemiCirclesToLatLongDegree(-(1 << 29)), 1e-9);
    }
}
