package com.quanotra.miofit.weight;

import com.quanotra.miofit.FileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class WeightTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void weightRoundTrip() {
        Weight weight = new Weight();
        WeightScaleData reading = new WeightScaleData();
        reading.timestamp = new Date(1500000000000L);
        reading.weight = 72.35f;
        reading.bmi = 23.4f;
        reading.goalWeight = 68.5f;
        reading.basalMet = 1650.5f;
        weight.getWeightData().addWeightScaleData(reading);
        File file = new File(tmp.getRoot(), "weight.fit");
        weight.encode(file);

        WeightData back = new Weight(file).getWeightData();
        assertEquals(FileType.WEIGHT, back.type);
        assertEquals(1, back.weightScaleDataList.size());
        WeightScaleData backReading = back.weightScaleDataList.get(0);
        assertEquals(reading.timestamp, backReading.timestamp);
        assertEquals(72.35f, backReading.weight, 0.001f);
        assertEquals(23.4f, backReading.bmi, 0.01f);
        assertEquals(68.5f, backReading.goalWeight, 0.001f);
        assertEquals(1650.5f, backReading.basalMet, 0.1f);
    }
}
