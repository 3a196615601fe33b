package com.selvenex.apns.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writing uploaded files.
 */
public class FileUtil {
    private FileUtil() {}

    /**
     * Writes the bytes to folder + name, making the folder if needed; an existing file is replaced.
     */
    public static void uploadFile(byte[] bytes, String folder, String name) throws IOException {
        Path dir = Files.createDirectories(Path.of(folder));
        Files.write(dir.resolve(name), bytes);
    }
}
