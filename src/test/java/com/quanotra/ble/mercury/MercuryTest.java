package com.quanotra.ble.mercury;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.mercury.file.FileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.band.Band;

/**
 * Drives Mercury, as the app does, against the band stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MercuryTest {
    private Application app;
    private Band band;
    private Mercury mercury;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        band = new Band();
        band.install(app);
        mercury = new Mercury(app);
    }

    @After
    public void tearDown() {
        mercury.onDisconnect();
        band.shutdown();
    }

    /** Waits for the latch, running what the library posts to the main looper meanwhile. */
    private static void await(CountDownLatch latch, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer in " + seconds + " s", System.currentTimeMillis() < end);
        }
    }

    private void connect() throws InterruptedException {
        CountDownLatch connected = new CountDownLatch(1);
        AtomicReference<QuanotraBleDevice> device = new AtomicReference<>();
        mercury.connect(Band.ADDRESS, (peripheral, error) -> {
            device.set(peripheral);
            connected.countDown();
        }, (state, error) -> { });
        await(connected, 5);
        assertEquals(Band.ADDRESS, device.get().mStrMacAddr);
    }

    @Test
    public void scanFindsTheBandAndConnectReachesConnected() throws Exception {
        AtomicReference<Map<BluetoothDevice, Integer>> found = new AtomicReference<>();
        mercury.scan(1000, (error, devices) -> found.set(devices));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Band.ADDRESS, found.get().keySet().iterator().next().getAddress());

        connect();
        assertEquals(Band.NAME, mercury.getQuanotraBluetoothLe().getLastConnectDevice().mStrName);
    }

    @Test
    public void firmwareVersion() throws Exception {
        connect();
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<String> version = new AtomicReference<>();
        mercury.getFirmwareVersion(FirmwareType.MCU_APP, (error, v) -> {
            version.set(v);
            answered.countDown();
        });
        await(answered, 5);
        assertEquals(band.firmwareVersion(FirmwareType.MCU_APP.getValue()), version.get());
    }
}
