package com.seldetec.up.download;

import android.content.Context;
import android.net.Uri;

import com.seldetec.common.lesson.ActionSegment;
import com.seldetec.common.lesson.YogaActionAudio;
import com.seldetec.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * Helper class to write concat config files for ffmpeg
 */
public class FfconcatHelper {
    /**
     * Writes the ffconcat header followed by one "file <path>" line per entry. Any existing file
     * is deleted first. The in-memory buffer is filled but never written; only the sink output
     * ends up in the file. On an IO error the partial file is deleted.
     */
    public static void writeConcatFile(Context context, File file, List<String> urls) {
        if (file.exists()) {
            file.delete();
        }
        Buffer buffer = new Buffer();
        buffer.writeUtf8("ffconcat version 1.0\n");
        for (String url : urls) {
            buffer.writeUtf8("file " + url + "\n");
        }
        Sink sink = null;
        try {
            sink = Okio.sink(file);
            BufferedSink bufferedSink = Okio.buffer(sink);
            bufferedSink.writeUtf8("ffconcat version 1.0\n");
            for (String url : urls) {
                bufferedSink.writeUtf8("file " + url + "\n");
            }
            bufferedSink.flush();
            sink.close();
            buffer.close();
        } catch (IOException e) {
            // buildConcatUri would reuse a partial list
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException ignored) {
                }
            }
            file.delete();
        }
    }

    /**
     * An existing readable file is reused without checking it, so a stale concat list stays in
     * use. The name is built from lessonId and id, so those two must identify a segment
     * uniquely.
     */
    public static Uri buildConcatUri(Context context, ActionSegment segment) {
        String jsonName = "yoga_" + segment.lessonId + "_" + segment.id + ".ffcat";
        File jsonFile = new File(FileUtils.getFilesDirectory(context), jsonName);
        Uri uri;
        if (jsonFile.exists() && jsonFile.canRead()) {
            uri = Uri.parse(jsonFile.getAbsolutePath());
        } else {
            List<String> urlList = new ArrayList<>();
            List<YogaActionAudio> videoElements = segment.getVideoElements();
            for (YogaActionAudio action : videoElements) {
                // Paths come from the hashed cache location, so the videos are expected to be
                // downloaded already.
                File cached = FileUtils.getHashedFile(context, action.url);
                urlList.add(cached.getAbsolutePath());
            }
            writeConcatFile(context, jsonFile, urlList);
            uri = Uri.parse(jsonFile.getAbsolutePath());
        }
        return uri;
    }
}
