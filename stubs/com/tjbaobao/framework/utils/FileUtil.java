// Replacement for the tjbaobao framework (not served), written from the project's calls: copying,
// checking and deleting files by path.
package com.tjbaobao.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Writes the stream to path (making its folder) and closes the stream. */
    public static boolean copyFile(InputStream inputStream, String path) {
        if (inputStream == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        if (!exists(fromPath)) {
            return false;
        }
        try {
            return copyFile(new FileInputStream(fromPath), toPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createFolder(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean delFileIfExists(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The extension of a file name, without the dot ("" when there is none). */
    public static String getPrefix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
