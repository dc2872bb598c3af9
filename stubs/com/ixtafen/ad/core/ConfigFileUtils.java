/* Replacement for the ad-core library's ConfigFileUtils (not in the project): reads a config as
 * UTF-8 text, or deletes it. */
package com.ixtafen.ad.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ConfigFileUtils {
    public static class Reader {
        /** The file's text, or null when it cannot be read. */
        public static String readFile(File file) {
            try (InputStream in = new FileInputStream(file)) {
                return readStream(in);
            } catch (IOException e) {
                return null;
            }
        }

        public static String readStream(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static void delete(File file) {
        if (file != null) file.delete();
    }
}
