package com.quanotra.miofit.sleep;

import com.garmin.fit.DateTime;
import com.garmin.fit.SleepDataMesg;
import com.quanotra.miofit.FileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SleepTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sleepRoundTrip() {
        Sleep sleep = new Sleep();
        SleepData data = sleep.getSleepData();
        data.localTimestamp = new Date(1500036000000L);
        data.goBedTime = new Date(1500000000000L);
        data.wakeupTime = new Date(1500028800000L);
        data.tossTurnsNumber = 12;
        data.quality = 0.85f;
        data.recordInterval = 60;
        SleepDataMesg stages = new SleepDataMesg();
        stages.setTimestamp(new DateTime(data.goBedTime));
        stages.setSleepStage(0, (byte) 0x12);
        stages.setSleepStage(1, (byte) 0x30);
        data.rawDataList.add(new RawData(stages));
        File file = new File(tmp.getRoot(), "SLP170714.fit");
        sleep.encode(file);

        SleepData back = new Sleep(file).getSleepData();
        assertEquals(FileType.SLEEP, back.type);
        assertEquals(data.localTimestamp, back.localTimestamp);
        assertEquals(data.goBedTime, back.goBedTime);
        assertEquals(data.wakeupTime, back.wakeupTime);
        assertEquals(12, back.tossTurnsNumber);
        assertEquals(0.85f, back.quality, 0.001f);
        assertEquals(60, back.recordInterval);
        assertEquals(1, back.rawDataList.size());
        assertEquals(data.goBedTime, back.rawDataList.get(0).timestamp);
        assertArrayEquals(new Byte[] {1, 2, 3, 0}, back.rawDataList.get(0).values);
    }
}
