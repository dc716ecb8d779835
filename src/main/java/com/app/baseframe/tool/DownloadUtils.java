/*
 * Streams a GET response body to a file through one shared OkHttpClient. The body is copied in 8
 * KB chunks. About every 200 ms, report posts a ProgressInfo holding the total so far, plus the
 * bytes and time since the previous report. After the last chunk come a final report marked
 * finished and then onDownloadSuccess. A failure deletes the file and posts onDownloadFailed.
 */
package com.app.baseframe.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file on an OkHttp worker thread into dirPath/fileName. Progress (percent of 100 and a
 * ProgressInfo with the speed), success and failure reach the listener on the main thread.
 */
public class DownloadUtils {

    private static final DownloadUtils instance = new DownloadUtils();
    /**
     * The minimum number of milliseconds between progress reports. It is measured with
     * elapsedRealtime, so changes to the wall clock do not affect it.
     */
    private static final long REPORT_INTERVAL = 200;

    private final OkHttpClient client = new OkHttpClient();

    public static DownloadUtils getInstance() {
        return instance;
    }

    public void download(String url, String dirPath, String fileName, final OnDownloadListener listener) {
        final File dir = new File(dirPath);
        // fileName is joined to the directory as given, and an existing file with that name is
        // overwritten.
        final File file = new File(dir, fileName);
        final Handler main = new Handler(Looper.getMainLooper());
        // The start time in milliseconds serves as the ProgressInfo id for every report of this
        // download.
        final long id = System.currentTimeMillis();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removes any partly written file before the listener is told of the failure.
                file.delete();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    ResponseBody body = r.body();
                    // A non-2xx status or a missing body is thrown as IOException, so it takes the
                    // same failure path.
                    if (!r.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + r.code());
                    }
                    // The directory is made only after a good answer. If it cannot be made,
                    // opening the FileOutputStream fails and so does the download.
                    dir.mkdirs();
                    // contentLength is -1 when the server sends no length. The value is passed on
                    // as it is.
                    long length = body.contentLength();
                    long done = 0;
                    long eachBytes = 0;
                    long lastReport = SystemClock.elapsedRealtime();
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            eachBytes += n;
                            long now = SystemClock.elapsedRealtime();
                            // Reports at most once per interval. With 200 ms, a chunk read 150 ms
                            // after the last report is only added to eachBytes and is counted in
                            // the next report.
                            if (now - lastReport >= REPORT_INTERVAL) {
                                report(main, listener, id, done, length, eachBytes, now - lastReport, false);
                                // Resets the window, so each report covers the bytes and time
                                // since the one before.
                                eachBytes = 0;
                                lastReport = now;
                            }
                        }
                    }
                    // Passes done as the length, so the last report shows the download complete
                    // even when contentLength was unknown. It carries the bytes and time left over
                    // since the previous report.
                    report(main, listener, id, done, done, eachBytes, SystemClock.elapsedRealtime() - lastReport, true);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (IOException e) {
                    // Read and write errors go through onFailure, which deletes the file.
                    onFailure(call, e);
                }
            }
        });
    }

    private static void report(Handler main, final OnDownloadListener listener, long id, long done, long length,
                               long eachBytes, long interval, boolean finish) {
        final ProgressInfo progress = new ProgressInfo(id);
        progress.setCurrentbytes(done);
        progress.setContentLength(length);
        progress.setEachBytes(eachBytes);
        progress.setIntervalTime(interval);
        progress.setFinish(finish);
        main.post(new Runnable() {
            @Override
            public void run() {
                // The percent comes from ProgressInfo.getPercent, and the maximum is always 100.
                listener.onDownloadingValue(progress.getPercent(), 100);
                listener.onDownloading(progress);
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(ProgressInfo progress);

        void onDownloadingValue(int progress, int maximum);

        void onDownloadFailed();
    }
}
