/*
 * Streams a zip archive, read from a file path or from an app asset, entry by entry into a
 * destination folder. Both public methods open the source stream, pass it to extract and close it
 * in a finally block, so the stream is released even when extraction throws. extract makes folders
 * for directory entries and parent folders for file entries. It copies each file's bytes through
 * one 8 KB buffer.
 */
package com.milatro.maps.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file, or a zip among the app's assets, into a folder; entry paths are kept
 * relative to it.
 */
public class ZipUtil {

    public static void unzip(String zipPath, String destDir) throws IOException {
        InputStream in = new FileInputStream(zipPath);
        try {
            extract(in, destDir, true);
        } finally {
            in.close();
        }
    }

    public static void unAssetsZip(Context context, String assetName, String destDir, boolean overwrite) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            extract(in, destDir, overwrite);
        } finally {
            in.close();
        }
    }

    private static void extract(InputStream in, String destDir, boolean overwrite) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(destDir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // With overwrite false, a file that is already present is left as it is; unzip always
            // passes true, so it replaces existing files.
            if (file.exists() && !overwrite) {
                continue;
            }
            // A file entry can name a nested path whose directory entry is absent, so the parent
            // folders are made first.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                int count;
                // ZipInputStream's read returns -1 at the end of the current entry, not of the
                // archive, so each file gets only its own bytes.
                while ((count = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        }
    }
}
