/*
 * Checks that FitFile.checkFileIntegrity accepts a freshly encoded file and rejects a damaged one
 * or a null stream.
 */
package com.quanotra.miofit.messagecommon;

import com.quanotra.miofit.device.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FitFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checkFileIntegrityFailsOnADamagedFileOrNoStream() throws Exception {
        File file = new File(tmp.getRoot(), "device.fit");
        new Device().encode(file);
        try (InputStream in = new FileInputStream(file)) {
            // A Device file just encoded must pass.
            assertTrue(FitFile.checkFileIntegrity(in));
        }

        byte[] bytes = Files.readAllBytes(file.toPath());
        // XOR with 0x5A flips four bits of the middle byte, which must make the check fail.
        bytes[bytes.length / 2] ^= 0x5A;
        assertFalse(FitFile.checkFileIntegrity(new ByteArrayInputStream(bytes)));
        // A null stream gives false instead of an exception.
        assertFalse(FitFile.checkFileIntegrity(null));
    }
}
