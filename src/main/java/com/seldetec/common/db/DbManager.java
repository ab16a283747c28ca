/*
 * Tracks whether the database is usable. open initializes the holder and opens the database once,
 * setting the flag only if that succeeds, and close closes the database and clears the flag.
 */
package com.seldetec.common.db;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class DbManager {

    private static AtomicBoolean opened = new AtomicBoolean(false);

    public static boolean isOpened() {
        return opened.get();
    }

    public static void open(Context context) {
        try {
            DbContextHolder.init(context);
            // The result of getDB() is not used; an exception here leaves opened false.
            DbContextHolder.getInstance().getSugarContext().getDB();
            opened.set(true);
        } catch (Exception e) {
            Log.v("Database", "Failed to open database", e);
        }
    }

    public static void close() {
        DbContextHolder.terminate();
        // The flag is cleared even when no holder was ever created.
        opened.set(false);
    }

}
