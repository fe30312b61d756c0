/*
 * Downloads one Item's image or video to its download file on a background thread while a progress
 * dialog is shown, then reports the outcome with a toast, an optional listener callback and an
 * analytics event. startDownload creates a DownloadTask. onPreExecute runs on the UI thread;
 * doInBackground checks storage and network, then streams the HTTPS response to disk while
 * publishing percentages. onPostExecute maps the integer result code to a message. On success the
 * item is put into the object box and the file is sent to the media scanner.
 */
package com.prirarex.fastinstasavor.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.insgot.ins.R;
import com.prirarex.fastinstasavor.Application;
import com.prirarex.fastinstasavor.model.Item;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class MediaDownloader {

    /**
     * Optional callback; it runs on the UI thread from onPostExecute, after the toast has been
     * shown.
     */
    public interface DownloadListener {
        void onSuccess(Item item);
        void onFailure(Item item);
    }

    private static class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        private final Activity activity;
        private final Item item;
        private final DownloadListener listener;
        /**
         * Stays null, or not showing, if building or showing the dialog failed, which is why the
         * progress and post-execute steps check both before touching it.
         */
        private ProgressDialog progressDialog;

        DownloadTask(Activity activity, Item item, DownloadListener listener) {
            this.activity = activity;
            this.item = item;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Showing a dialog can throw, e.g. when the activity is already finishing; the
            // download then proceeds without a visible dialog.
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(activity.getString(R.string.download_progress_dialog_title, item.isVideo ? "video " : "image "));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            }
            // Codes 1 to 4 (no network, incomplete, I/O error, bad HTTP status) all fall to the
            // default network-error toast.
            switch (result) {
                case 0:
                    showToast(R.string.toast_download_success);
                    notifyListener(true);
                    break;
                case 5:
                    showToast(R.string.toast_download_error_no_sdcard);
                    notifyListener(false);
                    break;
                case 6:
                    showToast(R.string.toast_download_error_no_free_space);
                    notifyListener(false);
                    break;
                default:
                    showToast(R.string.toast_download_error_network);
                    notifyListener(false);
                    break;
            }
        }

        private void notifyListener(boolean success) {
            if (listener != null) {
                if (success) {
                    listener.onSuccess(item);
                } else {
                    listener.onFailure(item);
                }
            }
            // The analytics event is logged whether or not a listener was given.
            FirebaseAnalytics.getInstance(this.activity.getApplicationContext())
                    .logEvent(success ? "download_success" : "download_fail", null);
        }

        // Result codes: 0 success, 1 no network, 2 incomplete download, 3 I/O error,
        // 4 bad HTTP status, 5 no sdcard, 6 not enough free space.
        @Override
        protected Integer doInBackground(Void... params) {
            // Storage is checked before connectivity, so with no card mounted the result is 5 even
            // when offline.
            if (StorageUtils.isSdCardMounted()) {
                // FileUtils.ONE_MB is 1,048,576 bytes, so at least 104,857,600 free bytes are
                // required whatever the size of the file itself.
                if (StorageUtils.getAvailableBytes() < 100 * FileUtils.ONE_MB) {
                    return 6;
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    return 1;
                }
            } else {
                return 5;
            }
            // Videos come from videoUrl and images from displayUrl; the destination is the path
            // from the item's getDownloadFile.
            String url = item.isVideo ? item.videoUrl : item.displayUrl;
            final File outputFile = item.getDownloadFile();
            URL u;

            HttpsURLConnection connection = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                u = new URL(url);
                // Requires an https URL: for other schemes the connection is not an
                // HttpsURLConnection and the cast fails instead of raising IOException.
                connection = (HttpsURLConnection) u.openConnection();
                connection.setRequestProperty("User-Agent", UserAgent.getUserAgent());
                // Exceeding the 10 s connect or 30 s read timeout raises IOException, which lands
                // in the catch below and returns 3.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    String contentDisposition = connection.getHeaderField("Content-Disposition");
                    String contentType = connection.getContentType();
                    int contentLength = connection.getContentLength();
                    Logger.debug("Content-Type = " + contentType);
                    Logger.debug("Content-Disposition = " + contentDisposition);
                    Logger.debug("Content-Length = " + contentLength);

                    in = new BufferedInputStream(connection.getInputStream());
                    out = new BufferedOutputStream(new FileOutputStream(outputFile));
                    byte data[] = new byte[4096];
                    int count;
                    long total = 0;
                    while ((count = in.read(data)) != -1) {
                        total += count;
                        out.write(data, 0, count);
                        // total is a long, so total * 100 cannot overflow int range before the
                        // division; e.g. 500,000 of 2,000,000 bytes publishes 25.
                        this.publishProgress((int) (total * 100 / contentLength));
                    }
                    // The file is kept when the byte count equals Content-Length, or when no length
                    // was sent (-1, e.g. chunked). Otherwise it is deleted, the item is not stored,
                    // and 2 is returned.
                    if (contentLength == -1 || total == contentLength) {
                        // Putting the item is what makes it appear in the ItemViewModel query;
                        // through ItemCursor.put it also stores the item's Post if that has no id
                        // yet.
                        saveItem();
                        scanMediaFile(outputFile);
                        return 0;
                    } else {
                        // Deleting matters because Item.isFileDownloaded only checks that the file
                        // exists, so a leftover partial file would look like a finished download.
                        FileUtils.deleteQuietly(outputFile);
                        return 2;
                    }
                } else {
                    Logger.debug("download file http status: " + responseCode);
                    FileUtils.deleteQuietly(outputFile);
                    return 4;
                }
            } catch (IOException e) {
                Logger.error(e, "download file exception");
                FileUtils.deleteQuietly(outputFile);
                return 3;
            } finally {
                // Closing the buffered output stream flushes its remaining bytes into the file;
                // both closes ignore errors and run on every exit from the try.
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void saveItem() {
            Application.getBoxStore().boxFor(Item.class).put(item);
        }

        private void scanMediaFile(File file) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scanner takes only file URIs for this action.
            scanIntent.setData(Uri.fromFile(file));
            activity.sendBroadcast(scanIntent);
        }

        private void showToast(final int resId) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }

    }

    public static void startDownload(Activity activity, Item item, DownloadListener listener) {
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel rather than queue on
        // AsyncTask's serial executor; as with any AsyncTask start, call this on the UI thread.
        new DownloadTask(activity, item, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
