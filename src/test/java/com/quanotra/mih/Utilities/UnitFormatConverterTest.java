/*
 * Checks UnitFormatConverter's metric and imperial conversions and its pace and duration strings
 * against values worked out by hand.
 */
package com.quanotra.mih.Utilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UnitFormatConverterTest {

    @Test
    public void bodyValuesBetweenMetricAndImperial() {
        // 1.80 m / 0.3048 = 5.905 ft; 72.5 kg × 2.2046 = 159.83 lb; 3 m/s × 3.6 = 10.8 km/h.
        assertEquals(5.905, UnitFormatConverter.getFootFromMeter(1.80), 0.001);
        assertEquals(1.80, UnitFormatConverter.getMeterFromFoot(5.905), 0.001);
        assertEquals(159.83, UnitFormatConverter.getPoundFromKg(72.5), 0.01);
        assertEquals(72.5, UnitFormatConverter.getKgFromPound(159.83), 0.05);
        assertEquals(6.214, UnitFormatConverter.getMileFromKilometer(10), 0.001);
        assertEquals(10.8, UnitFormatConverter.getSpeedKphFromMps(3), 0.001);
        assertEquals(3, UnitFormatConverter.getSpeedMpsFromKph(10.8), 0.001);
    }

    @Test
    public void paceStrings() {
        // 1000 m / 3 m/s = 333.3 s per km, shown as 5:33; a mile is 1609.344 m, giving 536.4 s,
        // shown as 8:56.
        assertEquals("5:33", UnitFormatConverter.getPaceMinPerKmFromMps(3.0));
        assertEquals("8:56", UnitFormatConverter.getPaceMinPerMileFromMps(3.0));
        // 59.7 s rounds up to the next minute rather than showing 4:59
        assertEquals("5:00", UnitFormatConverter.getPaceMinPerKmFromMps(1000 / (60 * 4.995)));
        // Zero speed gives "00:00" instead of a division result.
        assertEquals("00:00", UnitFormatConverter.getPaceMinPerKmFromMps(0));
    }

    @Test
    public void durationStrings() {
        // 3725 s = 1 h 2 min 5 s; the hour is left out when it is zero unless the flag is true.
        assertEquals("1:02:05", UnitFormatConverter.DurationSecondToHourMinSecond(3725, false));
        assertEquals("2:05", UnitFormatConverter.DurationSecondToHourMinSecond(125, false));
        assertEquals("0:02:05", UnitFormatConverter.DurationSecondToHourMinSecond(125, true));
        assertEquals("01:02", UnitFormatConverter.DurationSecondToHourMin(3725));
        // 65.37 s is shown as minutes and seconds with one decimal, giving 1:05.3.
        assertEquals("1:05.3", UnitFormatConverter.DurationFloatToHourMinSecond(65.37f, false));
    }
}
