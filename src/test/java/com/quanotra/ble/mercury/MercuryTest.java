/*
 * Runs Mercury against a Band object installed in the Robolectric application. Each test connects,
 * calls one Mercury operation and compares the callback's result with what band holds or reports.
 * Because results arrive on callbacks, tests keep them in AtomicReference and wait on a
 * CountDownLatch through await, which keeps the main looper running. setUp builds band and Mercury
 * fresh for every test, and tearDown disconnects and shuts band down, so no state passes between
 * tests. Band also offers hooks that stall, damage or silence the next transfer, which the tests
 * use to reach recovery and error paths.
 */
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

import com.quanotra.ble.QuanotraAttributes;
import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.Instantaneous.InstantaneousData;
import com.quanotra.ble.mercury.callback.GetFileCallback;
import com.quanotra.ble.mercury.callback.GetFileListCallback;
import com.quanotra.ble.mercury.ephemeris.GpsEphemerisTime;
import com.quanotra.ble.mercury.file.FileInfo;
import com.quanotra.ble.mercury.file.FileType;
import com.quanotra.ble.mercury.notification.CategoryId;
import com.quanotra.ble.mercury.notification.EventFlag;
import com.quanotra.ble.mercury.notification.EventId;
import com.quanotra.ble.mercury.notification.NotificationContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;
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
        // The Bluetooth permissions are granted before Mercury is built, so scan and connect are
        // not refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        band = new Band();
        // Installed before Mercury is created, so Mercury finds the band from its first call.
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
        // The deadline is checked only after a 10 ms wait fails, so a latch released just before
        // the deadline still passes; a 5 s wait allows about 500 rounds.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            // Callbacks the library posts to the main looper do not run in Robolectric until the
            // looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer in " + seconds + " s", System.currentTimeMillis() < end);
        }
    }

    private void connect() throws InterruptedException {
        CountDownLatch connected = new CountDownLatch(1);
        AtomicReference<QuanotraBleDevice> device = new AtomicReference<>();
        // The connection-state callback is ignored; only the device handed to the first callback
        // is kept.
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
        // Advancing the main looper by one second covers the 1000 ms scan before the result is
        // read, and only the first device found is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Band.ADDRESS, found.get().keySet().iterator().next().getAddress());

        connect();
        // After connecting, the last connected device must carry the band's name as well as its
        // address.
        assertEquals(Band.NAME, mercury.getQuanotraBluetoothLe().getLastConnectDevice().mStrName);
    }

    @Test
    public void disconnectTellsTheCaller() throws Exception {
        connect();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<QuanotraBleDevice> device = new AtomicReference<>();
        mercury.disconnect((d, error) -> {
            // An error here throws inside the callback, which runs while await idles the looper
            // and so fails the test.
            assertNull(error);
            device.set(d);
            done.countDown();
        });
        await(done, 5);
        assertEquals(Band.ADDRESS, device.get().mStrMacAddr);
    }

    @Test
    public void gpsEphemerisTimeWithoutConnectionIsAnError() throws Exception {
        AtomicReference<Error> result = new AtomicReference<>();
        // There is no connect first, and the result is read at once without await, so the error
        // must arrive before getGpsEphemerisTime returns.
        mercury.getGpsEphemerisTime((error, t) -> result.set(error));
        assertEquals(QuanotraError.ERROR_NO_CONNECTION.toString(), result.get().getMessage());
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
        // The expected string is whatever band reports for the MCU_APP code, so the test does not
        // depend on a fixed version.
        assertEquals(band.firmwareVersion(FirmwareType.MCU_APP.getValue()), version.get());
    }

    @Test
    public void serialNumber() throws Exception {
        connect();
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<String> serial = new AtomicReference<>();
        mercury.requestSerialNumber((uuid, error) -> {
            serial.set(uuid);
            answered.countDown();
        });
        await(answered, 5);
        assertEquals(Band.SERIAL, serial.get());
    }

    /**
     * Runs one list request given as a method reference and returns the file names in the order
     * the callback delivers them.
     */
    private List<String> fileList(Consumer<GetFileListCallback> request) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        List<String> names = new ArrayList<>();
        request.accept((error, list) -> {
            assertNull(error);
            for (FileInfo info : list) {
                names.add(info.getFileName());
            }
            answered.countDown();
        });
        await(answered, 10);
        return names;
    }

    @Test
    public void eachFileListNamesTheBandsFiles() throws Exception {
        connect();
        // Each list is compared, in order, with band's names for the type code passed, and the
        // workout list must be empty.
        assertEquals(band.fileNames(0x01), fileList(mercury::getActivityFileList));
        assertEquals(band.fileNames(0x02), fileList(mercury::getMonitoringFileList));
        assertEquals(band.fileNames(0x03), fileList(mercury::getSettingFileList));
        assertEquals(band.fileNames(0x05), fileList(mercury::getSleepFileList));
        assertTrue(fileList(mercury::getWorkoutFileList).isEmpty());
    }

    /** Collects a download: the final stream's bytes, or the error. */
    private static class Download implements GetFileCallback {
        /**
         * started falls on the first callback of any kind, and done falls only on the final one.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        Error error;
        byte[] bytes;

        @Override
        public void didGetFile(Error e, int progress, InputStream stream, long crc) {
            started.countDown();
            // Progress calls carry neither an error nor a stream; the final call carries one of
            // them, such as a CRC error with no stream, or a finished stream with no error.
            if (e != null || stream != null) {
                error = e;
                bytes = e == null ? read(stream) : null;
                done.countDown();
            }
        }

        private static byte[] read(InputStream stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                int b;
                while ((b = stream.read()) != -1) {
                    out.write(b);
                }
            } catch (java.io.IOException e) {
                // A read failure fails the test at once.
                throw new AssertionError(e);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void getFileGivesTheBandsBytes() throws Exception {
        connect();
        Download download = new Download();
        mercury.getActivityFile("A0001", download);
        await(download.done, 10);
        assertNull(download.error);
        // The downloaded bytes must equal band's stored file byte for byte.
        assertArrayEquals(band.file(0x01, "A0001"), download.bytes);
    }

    @Test
    public void stalledDownloadResumesWhereItStopped() throws Exception {
        connect();
        // band stops sending after 10, and the test passes only if the download still completes to
        // the full, identical file within 15 s.
        band.stallNextDownloadAfter(10);
        Download download = new Download();
        mercury.getActivityFile("A0001", download);
        await(download.done, 15);
        assertNull(download.error);
        assertArrayEquals(band.file(0x01, "A0001"), download.bytes);
    }

    @Test
    public void damagedDownloadFailsItsCrc() throws Exception {
        connect();
        // The noise changes the bytes, so the download must end with the CRC error instead of
        // data.
        band.addNoiseToNextDownload();
        Download download = new Download();
        mercury.getActivityFile("A0001", download);
        await(download.done, 10);
        assertEquals(QuanotraError.ERROR_READ_FILE_CRC_FAILED.toString(), download.error.getMessage());
    }

    @Test
    public void abortStopsTheRunningDownload() throws Exception {
        connect();
        // The stall keeps the download running, and waiting on started ensures the abort meets a
        // download already under way.
        band.stallNextDownloadAfter(3);
        Download download = new Download();
        mercury.getActivityFile("A0001", download);
        await(download.started, 10);
        CountDownLatch aborted = new CountDownLatch(1);
        AtomicReference<AsynchronousOperationType> type = new AtomicReference<>();
        mercury.abortOperation((error, t) -> {
            type.set(t);
            aborted.countDown();
        });
        await(aborted, 5);
        // The abort callback reports which operation it stopped.
        assertEquals(AsynchronousOperationType.FILE_DOWNLOAD, type.get());
    }

    /**
     * Writes the content into the app's files directory, because setFile takes a File.
     */
    private File write(String name, byte[] content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private int push(String name, byte[] content, FileType type) throws Exception {
        File file = write(name, content);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Integer> progress = new AtomicReference<>();
        // Calls below 100 without an error are progress and are skipped; the result is 100 on
        // success, or -1 when an error arrives.
        mercury.setFile(file, type, (error, p) -> {
            if (error != null || p >= 100) {
                progress.set(error == null ? p : -1);
                done.countDown();
            }
        });
        await(done, 15);
        return progress.get();
    }

    @Test
    public void pushedFileLandsOnTheBand() throws Exception {
        connect();
        byte[] workout = new byte[150];
        for (int i = 0; i < workout.length; i++) {
            // i * 3 wraps when cast to byte, so i = 86 gives 258, stored as 2, and the content is
            // not a plain ramp.
            workout[i] = (byte) (i * 3);
        }
        assertEquals(100, push("W0001.fit", workout, FileType.FIT_WORKOUT));
        // band stores the pushed file under its name without the .fit extension.
        assertArrayEquals(workout, band.file(0x04, "W0001"));
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        connect();
        CountDownLatch done = new CountDownLatch(1);
        // Starting from a non-null Error proves the callback ran and passed null.
        AtomicReference<Error> result = new AtomicReference<>(new Error("none"));
        mercury.deleteActivityFile("A0002", error -> {
            result.set(error);
            done.countDown();
        });
        await(done, 5);
        assertNull(result.get());
        // After deletion, band holds no file under that name.
        assertEquals(null, band.file(0x01, "A0002"));
    }

    @Test
    public void deleteWithNoAnswerTimesOut() throws Exception {
        connect();
        // A silent band never answers, so only Mercury's own timeout can end the call within the
        // 15 s wait.
        band.setSilent(true);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Error> result = new AtomicReference<>();
        mercury.deleteActivityFile("A0002", error -> {
            result.set(error);
            done.countDown();
        });
        await(done, 15);
        assertEquals(QuanotraError.ERROR_TIMEOUT.toString(), result.get().getMessage());
    }

    @Test
    public void instantaneousDataCarriesTheBandsTotals() throws Exception {
        connect();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<InstantaneousData> data = new AtomicReference<>();
        mercury.setInstantaneousAvailability(true, (error, d) -> {
            data.set(d);
            done.countDown();
        });
        await(done, 5);
        // band's totals come in the order distance, steps, active period and calories, as the four
        // checks below pair them.
        long[] totals = band.activity();
        assertEquals(totals[0], data.get().accumulatedDistance);
        assertEquals(totals[1], data.get().accumulateSteps);
        assertEquals(totals[2], data.get().activePeriod);
        assertEquals(totals[3], data.get().accumulatedCalories);
    }

    @Test
    public void dateTimeSetsTheBandsClock() throws Exception {
        connect();
        // 1700000000000 ms is 1700000000 s after 1970, the figure used in the clock check.
        Date date = new Date(1700000000000L);
        TimeZone zone = TimeZone.getTimeZone("GMT+08:00");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Error> result = new AtomicReference<>(new Error("none"));
        mercury.updateDateTime(date, zone, false, false, error -> {
            result.set(error);
            done.countDown();
        });
        await(done, 5);
        assertNull(result.get());
        // band's clock counts from 1970 minus QuanotraAttributes.TimeIntervalSince1970, with 5 s
        // of slack for the time spent sending.
        assertEquals(1700000000L - QuanotraAttributes.TimeIntervalSince1970, band.clock(), 5);
        // GMT+08:00 must reach band as 28800 seconds.
        assertEquals(8 * 3600, band.timeZoneOffset());
    }

    @Test
    public void epoPushSetsTheEphemerisTime() throws Exception {
        connect();
        // two satellite records (72 bytes) of the six-hour segment from GPS hour 403200 (0x062700)
        byte[] epo = new byte[144];
        for (int i = 0; i < epo.length; i++) {
            // Each record starts with the hour's three bytes, low byte first, and the rest of its
            // 72 bytes come from i ^ 0x5A.
            epo[i] = i % 72 < 3 ? new byte[]{0x00, 0x27, 0x06}[i % 72] : (byte) (i ^ 0x5A);
        }
        assertEquals(100, push("EPO.DAT", epo, FileType.GPS_EPHEMERIS));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<GpsEphemerisTime> time = new AtomicReference<>();
        mercury.getGpsEphemerisTime((error, t) -> {
            time.set(t);
            done.countDown();
        });
        await(done, 5);
        // the data's expiry, in seconds since 2001-01-01 UTC
        assertEquals((403200 + 6) * 3600L + 315964800L - 978307200L, time.get().getUtcInSecond());
        // The EPO file is stored on band exactly as pushed.
        assertArrayEquals(epo, band.file(0x07, "EPO"));
    }

    @Test
    public void interruptedEpoPushResumesFromWhatTheBandHolds() throws Exception {
        connect();
        byte[] epo = new byte[900];
        for (int i = 0; i < epo.length; i++) {
            epo[i] = (byte) (i * 7);
        }
        CountDownLatch sending = new CountDownLatch(1);
        mercury.setFile(write("EPO.DAT", epo), FileType.GPS_EPHEMERIS, (error, p) -> {
            // The latch falls once progress reaches 30, so the abort cuts the push midway; later
            // calls count down a latch already at zero.
            if (p >= 30) {
                sending.countDown();
            }
        });
        await(sending, 10);
        CountDownLatch aborted = new CountDownLatch(1);
        mercury.abortOperation((error, t) -> aborted.countDown());
        await(aborted, 5);
        // An interrupted push leaves no EPO file on band.
        assertNull(band.file(0x07, "EPO"));

        assertEquals(100, push("EPO.DAT", epo, FileType.GPS_EPHEMERIS));
        // The second push of the same bytes must start past offset 0, reusing what band kept, and
        // still end with the whole file.
        assertTrue(band.lastPushOffset() > 0);
        assertArrayEquals(epo, band.file(0x07, "EPO"));
    }

    @Test
    public void notificationReachesTheBand() throws Exception {
        connect();
        NotificationContent content = new NotificationContent("com.example.chat", "Ann", "See you at eight",
                new Date(), EventId.ADD, EventFlag.SILENT, CategoryId.OTHER, (byte) 1, 42);
        // The callback is ignored; the test checks what band received.
        mercury.setNotification(content, error -> { });
        long end = System.currentTimeMillis() + 5000;
        // Unlike await, this loop only sleeps and never idles the main looper, and it gives up
        // after 5 s even if nothing came.
        while (band.notifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // If nothing arrived, get(0) throws and fails the test.
        Band.Notification shown = band.notifications().get(0);
        assertEquals("com.example.chat", shown.appId);
        assertEquals("Ann", shown.title);
        assertEquals("See you at eight", shown.message);
    }
}
