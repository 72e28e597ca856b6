/*
 * Stores positions per key in a file named by the hex SHA-256 of the key. Each write appends one
 * 8-byte long after dropping any partial tail, and read returns the last whole long. Methods lock
 * the instance, but each Session builds its own instance.
 */
package com.quanotec.fixes;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Locale;

public final class ProgressStore {
    private final File directory;

    public ProgressStore(File directory) {
        this.directory = directory;
    }

    public static String movie(String id) {
        return "movie:" + id;
    }

    public static String episode(
            String seriesId, int season, String episodeId) {
        return "series:" + seriesId +
                ":season:" + season + ":episode:" + episodeId;
    }

    private File file(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(key.getBytes("UTF-8"));
        StringBuilder name = new StringBuilder();
        for (byte value : digest)
            name.append(String.format(Locale.US, "%02x", value & 255));
        return new File(directory, name + ".position");
    }

    public synchronized long read(String key) {
        if (key == null) return 0;
        try (RandomAccessFile progress =
                     new RandomAccessFile(file(key), "r")) {
            // Rounding the length down to a multiple of 8 skips a torn tail. For example, 13 bytes
            // gives offset 8, so bytes 0 to 7 are read. Negative values come back as 0.
            long offset = progress.length() / 8 * 8L;
            if (offset < 8) return 0;
            progress.seek(offset - 8);
            return Math.max(0, progress.readLong());
        } catch (Exception ignored) {
            return 0;
        }
    }

    public synchronized void write(String key, long position) throws Exception {
        if (key == null || position < 0) return;
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new IOException("Cannot create progress directory");
        try (RandomAccessFile progress =
                     new RandomAccessFile(file(key), "rw")) {
            // Truncating to whole records before appending keeps every long aligned, so the file
            // grows by 8 bytes per write.
            long offset = progress.length() / 8 * 8L;
            progress.setLength(offset);
            progress.seek(offset);
            progress.writeLong(position);
            // Forces the bytes to storage before returning.
            progress.getFD().sync();
        }
    }
}
