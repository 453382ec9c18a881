/*
 * Downloads one URL into a local file using an OkHttp client. The request runs asynchronously, and
 * it reports progress, success, failure or cancellation through OnDownloadListener. A single
 * shared instance holds the client. One static flag is shared by all downloads: download sets it,
 * cancel clears it, and the copy loop checks it for each chunk. Listener methods run on OkHttp's
 * background thread, not the caller's.
 */
package cn.allezo.dvrlinker.cel.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    /**
     * The instance is created on the first call to get and then reused for every later call.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    /**
     * The flag is volatile so that a cancel from another thread is seen by the running copy loop.
     * Because it is static, cancel stops every download that is in progress.
     */
    private static volatile boolean isDownload;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url 下载连接
     * @param destFileDir 下载的文件储存目录
     * @param destFileName 下载文件名称
     * @param listener 下载监听
     */
    public void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {

        // Setting the flag here also clears any earlier cancel before the new request starts.
        isDownload = true;
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This runs when the request cannot complete, for example a connection error. No
                // file is created in that case.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status (e.g. the file is gone) is a failed download, not a file.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed(new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                File file = new File(destFileDir);
                if (!file.exists()) {
                    // If the folder cannot be created, opening the output stream throws, and the
                    // catch block reports the failure.
                    file.mkdirs();
                }
                // An existing file with this name is overwritten from the start.
                File file2 = new File(file, destFileName);

                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, so progress then stays
                    // 0.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file2);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        // The flag is checked before each chunk is written, so a cancel stops the
                        // copy. Bytes already written stay in the file.
                        if (!isDownload){
                            break;
                        }
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of contentLength written so far. For example, 1024 of 4096 bytes
                        // gives 25. Without a known length it stays 0.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        // This is called once per read of up to 2048 bytes, so the same percentage
                        // can be reported many times.
                        listener.onDownloading(progress);
                    }
                    fos.flush();

                    // The flag is read again here. A cancel that arrives after the last chunk is
                    // still reported as a cancel, not a success.
                    if (!isDownload){
                        listener.onCancelDownload();
                    } else{
                        listener.onDownloadSuccess(file2);
                    }

                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    // Close errors are ignored so that a failing close cannot replace the result
                    // that was already reported.
                    if (is != null){
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * This only clears the flag. The running loop notices it at its next chunk, and any later
     * download sets it again.
     */
    public static void cancel(){
        isDownload = false;
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);
        /**
         * 下载进度
         * @param progress
         */
        void onDownloading(int progress);
        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
        /**
         * 取消下载成功
         */
        void onCancelDownload();
    }
}
