// Replacement for the tjbaobao framework (not served), written from the project's calls: turns a
// Serializable into bytes and back, or reads one from a file.
package com.tjbaobao.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ValueTools {

    /** The object's serialized bytes, or null when it cannot be serialized. */
    public static byte[] toBytes(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes.toByteArray();
    }

    public static Object getObject(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return read(new ByteArrayInputStream(bytes));
    }

    /** The object serialized in the file at path, or null. */
    public static Object getObject(String path) {
        if (!FileUtil.exists(path)) {
            return null;
        }
        try {
            return read(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    private static Object read(InputStream stream) {
        try (ObjectInputStream in = new ObjectInputStream(stream)) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
