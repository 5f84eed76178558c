/*
 * Checks that FileBase64Encoder returns a file as Base64 chunks, one per encode() call, each
 * decodable on its own, and then null once the file is used up.
 */
package com.sydebex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

public class FileBase64EncoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chunksDecodeToTheWholeFileThenNull() throws Exception {
        byte[] data = new byte[60000];
        // Seed 1 gives the same 60000 bytes on every run, so a failure repeats.
        new Random(1).nextBytes(data);
        File file = folder.newFile();
        Files.write(file.toPath(), data);
        FileBase64Encoder encoder = new FileBase64Encoder();
        encoder.setInputFile(file);
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        int chunks = 0;
        // chunks++ runs in the update clause, so only non-null parts are counted; each part is
        // decoded separately, so it must hold whole Base64 groups.
        for (byte[] part = encoder.encode(); part != null; part = encoder.encode(), chunks++) {
            decoded.write(Base64.getMimeDecoder().decode(part));
        }
        assertEquals(3, chunks);
        assertArrayEquals(data, decoded.toByteArray());
    }
}
