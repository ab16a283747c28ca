/*
 * Static helpers for hashing, app-private directories, package version lookup, free-space queries,
 * stream copying and toasts. None of them keeps state, so they can be called in any order from
 * anywhere that has a Context. getHashedFile builds a stable per-URL file name by combining md5
 * with getFilesDirectory. The clear methods pass the files or cache directory to
 * deleteRecursively. md5OfFile opens the file and hands the stream to md5Stream, which reads it
 * fully and closes it.
 */
package com.seldetec.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("all")
public class FileUtils {

    /**
     * Hashes the string's bytes in the platform default charset and formats each digest byte as
     * two lowercase hex digits, giving 32 characters. The masking with 0xff keeps negative bytes
     * from widening into a sign-extended int; for example, byte -93 becomes 163 and prints as
     * "a3". If MD5 is unavailable, the exception is swallowed and the empty string is returned.
     */
    public static String md5(String text) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            final byte[] digestBytes = md.digest();

            final StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            digest = sb.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }

    /**
     * Maps a URL to a file inside the app files directory whose name is the URL's md5, so the same
     * URL always resolves to the same path.
     */
    @Nullable
    public static File getHashedFile(Context context, String url) {
        // Returns null on a null context, an empty URL or a URL with no dot anywhere, so callers
        // must handle a null result.
        if (context == null || TextUtils.isEmpty(url) || !url.contains(".")) {
            return null;
        }
        File hashedFile;
        // The extension comes from the last path segment, without the query.
        String name = Uri.parse(url).getLastPathSegment();
        String fileName = md5(url) + (name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
        hashedFile = new File(getFilesDirectory(context), fileName);
        return hashedFile;
    }

    /**
     * 获取应用文件目录
     */
    public static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * A null context is ignored; otherwise deleteRecursively empties the files directory.
     */
    public static void clearFilesDir(Context context) {
        if (context != null) {
            FileUtils.deleteRecursively(getFilesDirectory(context));
        }
    }

    /**
     * 获取应用缓存目录
     */
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    public static void clearCacheDir(Context context) {
        if (context != null) {
            FileUtils.deleteRecursively(getCacheDirectory(context));
        }
    }

    /**
     * 递归删除目录下所有文件
     */
    public static void deleteRecursively(File folder) {
        // Does nothing for a null, missing or non-directory argument.
        if (folder == null || !folder.exists() || !folder.isDirectory()) {
            return;
        }
        // Plain files are deleted at every depth, but the directories themselves are only
        // descended into, never deleted, so the folder tree stays in place.
        for (File file : folder.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteRecursively(file);
            }
        }
    }

    /**
     * 将一个本地文件转换成MD5值.
     */
    public static String md5OfFile(File file) throws Exception {
        // Fails fast with a generic Exception for a missing file instead of letting
        // FileInputStream throw.
        if (!file.exists()) {
            throw new Exception("file not found");
        }
        InputStream input = new FileInputStream(file);
        return md5Stream(input);
    }

    /**
     * Returns the MD5 of everything left in the stream as 32 lowercase hex characters and closes
     * the stream after reading; a null stream yields "".
     */
    public static String md5Stream(InputStream input) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.reset();
        if (null != input) {
            byte[] buffer = new byte[2048];
            int len = 0;
            // Reads 2048-byte chunks until read returns 0 or -1, feeding only the bytes actually
            // read into the digest.
            while ((len = input.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            input.close();
            byte[] md5Bytes = messageDigest.digest();
            StringBuilder md5 = new StringBuilder("");
            if (md5Bytes != null && md5Bytes.length > 0) {
                for (int i = 0; i < md5Bytes.length; i++) {
                    // The shift binds tighter than the mask, so this is the high nibble: byte -93
                    // (0xa3) gives (-93 >> 4) & 0xF = 0xA, so "a", and the next line gives 0x3, so
                    // "3".
                    md5.append(Integer.toHexString(0xF & md5Bytes[i] >> 4));
                    md5.append(Integer.toHexString(0xF & md5Bytes[i]));
                }
            } else {
                return "";
            }
            return md5.toString();
        } else {
            return "";
        }
    }

    /**
     * 获取应用版本号.
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the context is null or the package lookup fails, so 0 means "unknown" to
        // callers.
        int versionCode = 0;
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (null != pi) {
                versionCode = pi.versionCode;
            }
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Any failure, including a null context, leaves "Unknown" in place.
        String versionName = "Unknown";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @return 存储器剩余可用的空间
     */
    public static long getAvailableStorage() {
        // Measures free space on the data partition, where the app's private storage lives, not on
        // external storage.
        File dataDirectory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDirectory.getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getAvailableBlocks();
        // Both factors are already long, so the product is computed in 64 bits; for example,
        // 4096-byte blocks with 1000 available gives 4,096,000 bytes.
        return blockSize * blockCount;
    }

    /**
     * Copies the stream into the file and closes both; true once every byte is written.
     */
    public static boolean copyStreamToFile(InputStream input, File file) throws IOException {
        // FileOutputStream creates or truncates the target, and an IOException propagates to the
        // caller after both streams are closed, so false is never returned.
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, len);
            }
            return true;
        }
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastResId(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
