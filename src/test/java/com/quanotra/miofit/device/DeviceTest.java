/*
 * Encodes a Device file with sports, serial number, product name and connectivity flag set,
 * decodes it, and checks that those fields and the DEVICE file type come back.
 */
package com.quanotra.miofit.device;

import com.quanotra.miofit.FileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeviceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deviceRoundTrip() {
        Device device = new Device();
        DeviceData data = device.getDeviceData();
        data.sports = new short[] {1, 2, 11};
        data.connectivitySupported = false;
        data.serialNumber = 123456789L;
        data.productName = "Band";
        File file = new File(tmp.getRoot(), "device.fit");
        device.encode(file);

        DeviceData back = new Device(file).getDeviceData();
        assertEquals(FileType.DEVICE, back.type);
        assertEquals(123456789L, back.serialNumber);
        assertEquals("Band", back.productName);
        assertArrayEquals(new short[] {1, 2, 11}, back.sports);
        // workoutSupported is never set here but must decode as true.
        assertTrue(back.workoutSupported);
        // An explicit false must survive, not be replaced by true.
        assertFalse(back.connectivitySupported);
    }
}
