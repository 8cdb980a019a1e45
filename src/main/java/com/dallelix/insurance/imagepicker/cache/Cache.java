/*
 * Defines a string-keyed file cache stored in one directory; clear deletes that whole directory
 * with FileUtil.deleteDirectory.
 */
package com.dallelix.insurance.imagepicker.cache;

import com.imnjh.imagepicker.util.FileUtil;

import java.io.File;

public abstract class Cache {

    public abstract File getDirectory();

    public abstract boolean deleteCacheItem(String file);

    public abstract boolean exist(String key);

    public abstract String getAbsolutePath(String key);

    public void clear(){
        FileUtil.deleteDirectory(getDirectory());
    }

}
