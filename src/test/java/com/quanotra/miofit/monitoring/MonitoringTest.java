package com.quanotra.miofit.monitoring;

import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Manufacturer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class MonitoringTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void monitoringRoundTrip() {
        Monitoring monitoring = new Monitoring();
        MonitoringData data = monitoring.getMonitoringData();
        data.timestamp = new Date(1500000000000L);
        data.goalSteps = 12000L;
        data.goalCalories = 2400;
        data.restingMetabolicRate = 1600;
        data.activityTypeList.add(ActivityType.WALKING);
        MonitorRawData raw = new MonitorRawData();
        raw.timestamp = new Date(1500000060000L);
        raw.calories = 35;
        raw.cycles = 420f;
        raw.activityType = ActivityType.RUNNING;
        data.rawDataList.add(raw);
        File file = new File(tmp.getRoot(), "MON170714.fit");
        monitoring.encode(file);

        MonitoringData back = new Monitoring(file).getMonitoringData();
        assertEquals(FileType.MONITOR, back.type);
        assertEquals(Manufacturer.MIO_MAGELLAN, back.manufacturer);
        assertEquals(data.timestamp, back.timestamp);
        assertEquals(12000L, back.goalSteps);
        assertEquals(2400, back.goalCalories);
        assertEquals(1600, back.restingMetabolicRate);
        assertEquals(ActivityType.WALKING, back.activityTypeList.get(0));
        MonitorRawData backRaw = back.rawDataList.get(0);
        assertEquals(raw.timestamp, backRaw.timestamp);
        assertEquals(35, backRaw.calories);
        assertEquals(420f, backRaw.cycles, 0.01f);
        assertEquals(ActivityType.RUNNING, backRaw.activityType);
    }
}
