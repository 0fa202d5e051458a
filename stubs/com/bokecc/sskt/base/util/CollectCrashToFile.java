/* Stand-in for the classroom SDK's log file writer (not the real SDK): appends lines to a file in the temp folder. */
package com.bokecc.sskt.base.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class CollectCrashToFile {
    private static final CollectCrashToFile INSTANCE = new CollectCrashToFile();

    public static CollectCrashToFile getInstance() {
        return INSTANCE;
    }

    public synchronized void writeTxtToFile(String fileName, String line) {
        try (Writer writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), fileName), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
