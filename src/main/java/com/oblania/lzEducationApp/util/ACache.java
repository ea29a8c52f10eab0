/*
 * Stores Serializable values as files in an "ACache" folder under the app cache directory, one
 * file per key. put writes a value with Java serialization, getAsObject reads it back, and remove
 * deletes the file; all three reach the file through file(key).
 */
package com.oblania.lzEducationApp.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把可序列化对象按key存成缓存目录里的文件
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // The mkdirs result is ignored; if the folder cannot be made, later writes fail and are
        // only logged.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, Serializable value) {
        // Any failure, including a value whose object graph cannot be serialized, is printed and
        // swallowed, so callers get no signal that the write failed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getAsObject(String key) {
        File f = file(key);
        // A missing file returns null, the same as a failed read.
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal, e.g. key "a" is stored in a file named
        // "97"; a null key throws.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
