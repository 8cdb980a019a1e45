// Stand-in for the imnjh image picker's FileUtil (not served by any registry).
package com.imnjh.imagepicker.util;

import java.io.File;

public class FileUtil {
    /** Deletes the directory with everything in it; true when it is gone. */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }
}
