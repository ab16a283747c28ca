/*
 * Streams a successful response body into a given file, posting progress while writing, then
 * success with the file or an error. The bytes pass through a ProgressSink, which counts them,
 * then a HashingSink, which computes their MD5, and finally into the file. Once writing ends, the
 * hash is compared with expectedMd5 when one was given. A cancelled call posts nothing. A non-2xx
 * response posts its HTTP code before any sink is opened on the file.
 */
package com.seldetec.common.http.callback;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.HashingSink;
import okio.Okio;
import okio.Sink;

public abstract class FileCallback extends ApiCallback<File> {
    protected File file;
    /**
     * Null or empty disables the check. Otherwise it must equal the hex digest exactly: hex()
     * produces lowercase and equals is case-sensitive.
     */
    protected String expectedMd5;

    public FileCallback(File file) {
        this.file = file;
    }

    public FileCallback(File file, String expectedMd5) {
        this.file = file;
        this.expectedMd5 = expectedMd5;
    }

    /**
     * onResponse运行在IO线程
     *
     * @param call     call
     * @param response response
     * @throws IOException io exception
     */
    @Override
    public final void onResponse(Call call, final Response response) throws IOException {
        if (!call.isCanceled()) {
            if (response == null) {
                postError(404, new IOException("empty response"));
                return;
            }
            if (!response.isSuccessful()) {
                //成功的业务请求, 返回的Response的code应该为200-299(即response.isSuccessful()==true)
                //其他情况均认为失败. eg: 重定向3xx，请求错误4xx，服务器错误5xx
                postError(response.code(), new IOException("unexpected response code"));
                return;
            }
            // 下载成功，计算md5值
            HashingSink hashingSink = HashingSink.md5(Okio.sink(file));
            BufferedSink realSink = Okio.buffer(new ProgressSink(hashingSink, new ProgressSink.ProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength) {
                    // Progress is cumulative bytes over the content length, so after 512 of 2048
                    // bytes it posts 0.25. One Runnable is posted for each write that reaches this
                    // sink.
                    postProgress((float) bytesRead / contentLength);
                }
            }, response.body().contentLength()));
            // Writes the body directly into file, replacing any earlier content; on an IOException
            // the partial file is removed and the error posted, unless the call was cancelled.
            try {
                realSink.writeAll(response.body().source());
                realSink.close();
            } catch (IOException e) {
                try {
                    realSink.close();
                } catch (IOException ignored) {
                }
                response.close();
                file.delete();
                if (!call.isCanceled()) {
                    postError(404, e);
                }
                return;
            }
            // The digest covers exactly the bytes written to the file, because the hashing sink
            // sits between the progress sink and the file.
            String actualMd5 = hashingSink.hash().hex();
            // 校验md5码
            if (TextUtils.isEmpty(expectedMd5)) {
                postSuccess(file);
            } else {
                if (actualMd5.equals(expectedMd5)) {
                    postSuccess(file);
                } else {
                    // On a mismatch the downloaded file is deleted and the error is reported with
                    // code 600, which sets it apart from network and HTTP errors.
                    file.delete();
                    postError(600, new IOException("wrong md5"));
                }
            }
        }
    }

    protected static final class ProgressSink extends ForwardingSink {
        private ProgressListener listener;
        private long contentLength;
        private long bytesWritten = 0;

        public ProgressSink(Sink delegate, ProgressListener listener, long contentLength) {
            super(delegate);
            this.listener = listener;
            this.contentLength = contentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counting after the delegate write means a write that throws does not advance
            // bytesWritten.
            bytesWritten += byteCount;
            listener.update(bytesWritten, contentLength);
        }

        public interface ProgressListener {
            void update(long bytesWritten, long contentLength);
        }
    }
}
