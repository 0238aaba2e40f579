package com.quanotra.miofit.settings;

import com.quanotra.miofit.Bool;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Gender;
import com.quanotra.miofit.Sport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void settingsRoundTrip() {
        Settings settings = new Settings();
        SettingsData data = settings.getSettingsData();
        data.friendlyName = "Ann";
        data.lastName = "Lee";
        data.birthday = 1990;
        data.infoPrivacy = Bool.FALSE;
        data.gender = Gender.FEMALE;
        data.height = 1.65f;
        data.weight = 58.5f;
        data.activityClass = 50;
        data.hrmEnabled = Bool.TRUE;
        data.maxHeartRate = 185;
        data.sport = Sport.RUNNING;
        data.heartRateZoneMap.put("Zone3", (short) 82);
        File file = new File(tmp.getRoot(), "settings.fit");
        settings.encode(file);

        SettingsData back = new Settings(file).getSettingsData();
        assertEquals(FileType.SETTINGS, back.type);
        assertEquals("Ann", back.friendlyName);
        assertEquals("Lee", back.lastName);
        assertEquals(1990, back.birthday);
        assertEquals(Bool.FALSE, back.infoPrivacy);
        assertEquals(Gender.FEMALE, back.gender);
        assertEquals(1.65f, back.height, 0.001f);
        assertEquals(58.5f, back.weight, 0.01f);
        assertEquals(50, back.activityClass);
        assertEquals(Bool.TRUE, back.hrmEnabled);
        assertEquals(185, back.maxHeartRate);
        assertEquals(Sport.RUNNING, back.sport);
        assertEquals(data.heartRateZoneMap, back.heartRateZoneMap);
    }
}
