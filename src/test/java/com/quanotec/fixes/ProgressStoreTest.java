/*
 * Checks that ProgressStore keeps one position per key in a file under its directory and reads
 * back the last whole record. Stray bytes after the last record are ignored on read and gone after
 * the next write. A negative value is refused on write, and reads as 0 when it is the last record.
 */
package com.quanotec.fixes;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgressStoreTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Asserts that the directory holds exactly one file and returns it, so the tests can append to
     * it directly.
     */
    private File only(File directory) {
        File[] files = directory.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test public void lastWholeRecordWinsAndPartialTailIsDropped() throws Exception {
        File directory = new File(folder.getRoot(), "progress");
        ProgressStore store = new ProgressStore(directory);
        String key = ProgressStore.episode("7", 2, "71");
        store.write(key, 10_000);
        store.write(key, 20_000);
        assertEquals(20_000, store.read(key));
        // Only one key has been written so far, so the directory must hold exactly one file.
        File file = only(directory);
        // Appends three bytes, which are too few to form a record, so read must still find 20 000.
        try (FileOutputStream tail = new FileOutputStream(file, true)) { tail.write(new byte[] {1, 2, 3}); }
        assertEquals(20_000, store.read(key));
        store.write(key, 30_000);
        // Three writes and three stray bytes give 24 bytes. With 8-byte records this is 3 × 8, so
        // the stray tail was cut before the third record went on.
        assertEquals(24, file.length());
        assertEquals(30_000, store.read(key));
        // A key that was never written reads as 0.
        assertEquals(0, store.read(ProgressStore.movie("7")));
    }

    @Test public void negativesAreNeitherWrittenNorRead() throws Exception {
        ProgressStore store = new ProgressStore(folder.getRoot());
        String key = ProgressStore.movie("42");
        store.write(key, 5_000);
        // A negative position is dropped, so the earlier 5 000 stays readable.
        store.write(key, -1);
        assertEquals(5_000, store.read(key));
        try (RandomAccessFile file = new RandomAccessFile(only(folder.getRoot()), "rw")) {
            file.seek(file.length());
            // A whole record holding a negative long goes on the end, bypassing the store's own
            // check.
            file.writeLong(-9_000);
        }
        // The last whole record is negative, so read gives 0 rather than falling back to the
        // earlier 5 000.
        assertEquals(0, store.read(key));
    }
}
