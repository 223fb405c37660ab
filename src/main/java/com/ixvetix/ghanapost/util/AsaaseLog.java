package com.ixvetix.ghanapost.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

/**
 * Usage log: appends each event name with its time to a file in the app's files directory.
 * It never throws.
 */
public class AsaaseLog {

    public static final String FILE_NAME = "usage.log";

    public static void write(Context context, String event) {
        // Append mode keeps earlier lines. Each line is the time, a tab, then the event. Failures
        // are printed, not thrown.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
            writer.write(Utils.getDateTime() + "\t" + event + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
