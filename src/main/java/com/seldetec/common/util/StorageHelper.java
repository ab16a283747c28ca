/*
 * Chooses writable directories for cache and data files, falling back from external storage to
 * internal locations. getAvailableCacheDir probes each candidate by creating a journal.tmp file
 * and uses the external cache only after refresh has set externalWritable. getStorageFile prefers
 * a subfolder of the public Downloads directory, then of the app's external files directory, then
 * the internal files directory. updateStorageState turns the external storage state into the two
 * flags and logs them.
 */
package com.seldetec.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("all")
public class StorageHelper {

    /**
     * Both flags start false and change only in updateStorageState, so refresh must run before
     * getAvailableCacheDir can pick external storage.
     */
    boolean externalAvailable = false;
    boolean externalWritable = false;

    private Context context;

    /**
     * The context is kept for the helper's lifetime and used for every directory lookup.
     */
    public StorageHelper(Context context) {
        this.context = context;
    }

    public void refresh() {
        updateStorageState();
    }

    /**
     * Tries in order: external cache, internal cache, the database path "wkclient",
     * /data/local/tmp, then files/cache. Each candidate is created if missing and returned as soon
     * as a journal file can be opened in it.
     */
    public File getAvailableCacheDir() {
        File availableFile = null;

        // Skipped entirely when refresh has not been called or external storage is not writable.
        if (externalWritable) {
            availableFile = context.getExternalCacheDir();
            ensureDirExists(availableFile);
            if (canWriteJournal(availableFile)) {
                return availableFile;
            }
            availableFile = null;
        }

        // Each fallback runs only when the previous candidate is null or missing; a candidate
        // that fails the write probe is dropped, so the next step runs.
        if (availableFile == null || !availableFile.exists()) {
            availableFile = context.getCacheDir();
            ensureDirExists(availableFile);
            if (canWriteJournal(availableFile)) {
                return availableFile;
            }
            availableFile = null;
        }

        if (availableFile == null || !availableFile.exists()) {
            availableFile = context.getDatabasePath("wkclient");
            ensureDirExists(availableFile);
            if (canWriteJournal(availableFile)) {
                return availableFile;
            }
            availableFile = null;
        }

        if (availableFile == null || !availableFile.exists()) {
            availableFile = new File("/data/local/tmp");
            ensureDirExists(availableFile);
            if (canWriteJournal(availableFile)) {
                return availableFile;
            }
            availableFile = null;
        }

        // The files/cache candidate is returned whether or not its probe succeeds, so the result
        // is only null when the context supplies nothing.
        if (availableFile == null || !availableFile.exists()) {
            availableFile = new File(context.getFilesDir(), "cache");
            ensureDirExists(availableFile);
            if (canWriteJournal(availableFile)) {

            }
        }

        return availableFile;
    }

    private void ensureDirExists(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Opening the stream creates journal.tmp, or truncates it if present, and leaves it in place;
     * only FileNotFoundException counts as not writable.
     */
    public boolean canWriteJournal(File dir) {
        boolean writable = true;

        File file = new File(dir, "journal.tmp");

        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            writable = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return writable;
    }

    /**
     * Returns a File path without creating it, except in the last fallback, where an empty file is
     * made so the path exists.
     */
    public static File getStorageFile(String subdir, final String fileName, final Context context) {
        File file;
        File dir;
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir = new File(downloadDir, subdir);
        // isWritableDir may create Downloads/subdir as a side effect before deciding.
        if (isWritableDir(dir)) {
            file = new File(dir, fileName);
        } else {
            // getExternalFilesDir returns null when external storage is unavailable; then the
            // baseDir check sends control to the internal fallback.
            File baseDir = context.getExternalFilesDir(null);
            dir = new File(baseDir, subdir);
            if (baseDir != null && isWritableDir(dir)) {
                file = new File(dir, fileName);
            } else {
                // The internal fallback ignores subdir and puts the file directly in the files
                // directory.
                File filesDir = context.getFilesDir();
                file = new File(filesDir, fileName);
                // openFileOutput with MODE_PRIVATE creates the file or truncates it; an
                // IOException is ignored and the path is returned anyway.
                if (!file.exists() || file.length() == 0) {
                    try {
                        context.openFileOutput(fileName, Context.MODE_PRIVATE).close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return file;
    }


    /**
     * A dir that does not exist is created with mkdirs first; a path that exists as a regular file
     * counts as not writable.
     */
    public static boolean isWritableDir(File dir) {
        boolean writable = false;
        if ((dir != null) && (dir.exists() ? dir.isDirectory() : dir.mkdirs())) {
            writable = dir.canWrite();
        }
        return writable;
    }

    /**
     * MEDIA_MOUNTED sets both flags, MEDIA_MOUNTED_READ_ONLY only externalAvailable, and any other
     * state clears both.
     */
    private void updateStorageState() {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalWritable = true;
            externalAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalAvailable = true;
            externalWritable = false;
        } else {
            externalWritable = false;
            externalAvailable = false;
        }

        // A mounted volume can still yield no app-specific directory, so a null or failing
        // getExternalFilesDir clears both flags.
        if (externalWritable) {
            File dir = null;
            try {
                dir = context.getExternalFilesDir(null);
            } catch (Exception e) {
            }
            if (dir == null) {
                externalAvailable = externalWritable = false;
            }
        }

        Log.v("OmniStorage",
                String.format("external storage available: %s, external storage writeable: %s ",
                        externalAvailable, externalWritable));
    }

}
