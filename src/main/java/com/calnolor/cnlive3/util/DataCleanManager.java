package com.calnolor.cnlive3.util;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {
    /** Deletes everything inside the folder and keeps the folder; a null or missing one is skipped. */
    public static void cleanDirectory(File directory) {
        File[] children = directory == null ? null : directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                cleanDirectory(child);
            }
            child.delete();
        }
    }
}
