/*
 * Copies each entry of a zip stream into a destination folder, building sub-folders from the entry
 * names; the asset variant opens a bundled asset and feeds the same loop. Streams close through
 * try-with-resources even when extraction stops midway, and any files already written stay in
 * place.
 */
package com.ixvetix.ghanapost.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives (the .vok data files), keeping their sub-folders.
 */
public class ZipUnzip {

    public static void unzipFromAssets(Context context, String assetName, String destDir) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            unzip(in, destDir);
        }
    }

    public static void unzip(InputStream in, String destDir) throws IOException {
        File root = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here too, since an archive need not list its folders
                // as entries.
                target.getParentFile().mkdirs();
                // An existing file at the same path is overwritten.
                try (OutputStream out = new FileOutputStream(target)) {
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that file.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
