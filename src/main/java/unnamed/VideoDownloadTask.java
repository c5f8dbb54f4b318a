package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.musicvideotube.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Downloads the URL passed to execute() into targetFile with a progress dialog and a partial wake
 * lock; doInBackground returns "success", "cancel", "space" or "error" and onPostExecute branches
 * on that string.
 */
public class VideoDownloadTask extends AsyncTask<String, Long, String> {
    private static final String TAG = LogUtils.makeLogTag(VideoDownloadTask.class);
    private Context mContext;
    private PowerManager.WakeLock mWakeLock;
    private File targetFile;
    private ProgressDialog mProgressDialog;
    /**
     * Free space in MB, the unit the size check in doInBackground compares against.
     */
    private long freeSpace;
    private YoutubeVideo videoInfo;

    public VideoDownloadTask(Context context, File newFile, YoutubeVideo video, long freeSpace, String title) {
        this.mContext = context;
        this.targetFile = newFile;
        this.freeSpace = freeSpace;
        this.videoInfo = video;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(String.format(MiscUtils.getStringResource(R.string.video_saving), title));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);

        final VideoDownloadTask downloadTask = this;

        // Cancelling the dialog deletes the partial file right away and interrupts the task; the
        // loop also polls isCancelled() so the result becomes "cancel".
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (newFile.exists()) {
                    newFile.delete();
                }
                downloadTask.cancel(true);
                MiscUtils.showMessageDialog(null, MiscUtils.getStringResource(R.string.video_cancel_transfer), 2000, false);
            }
        });

        LogUtils.d(TAG, "Constructor DownloadHelper");
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        BufferedSink output = null;
        Response response = null;
        long downloadedSize = 0;
        String result = "";
        try {
            final Request request = new Request.Builder().url(sUrl[0]).build();
            response = new OkHttpClient().newCall(request).execute();
            LogUtils.d(TAG, "doInBackground code = ", response.code(), "body =", response.body());
            if (response.isSuccessful()) {
                input = response.body().byteStream();
                long contentLength = response.body().contentLength();
                // Integer division, so a 10.9 MB body counts as 10 MB; a missing length gives -1
                // from contentLength and so 0 here.
                long contentLengthMb = contentLength / (1024 * 1024);
                // keep a margin of 10 MB free space
                if (contentLengthMb >= freeSpace - 10) {
                    result = "space";
                } else {
                    // The first update switches the dialog from indeterminate to a bar scaled to
                    // the total size.
                    publishProgress(0L, contentLength);
                    output = Okio.buffer(Okio.sink(targetFile));

                    Source source = Okio.source(input);
                    Buffer sink = new Buffer();
                    long readCount = 0;
                    // Set before the loop so a read that ends normally reports success; an
                    // IOException inside the loop overwrites it with "error".
                    result = "success";
                    // Each read pulls at most 4096 bytes into the Buffer, and write() drains
                    // exactly that count into the file.
                    while ((readCount = source.read(sink, 4096)) != -1) {
                        output.write(sink, readCount);
                        downloadedSize += readCount;
                        publishProgress(downloadedSize, contentLength);
                        if (isCancelled()) {
                            result = "cancel";
                            break;
                        }
                    }
                }
            } else {
                result = "error";
                response.close();
            }
        } catch (IOException ignored) {
            result = "error";
        } finally {
            // A close failure turns the result into "error" even after a complete download.
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
                return "error";
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        mProgressDialog.setIndeterminate(false);
        // Values are narrowed to int before dividing, so sizes above about 2 GB wrap around.
        mProgressDialog.setMax(convertMB(progress[1].intValue()));
        mProgressDialog.setProgress(convertMB(progress[0].intValue()));
    }

    /**
     * The division is integer, so round() has nothing to round: 1.5 MB becomes 1 and anything
     * under 1 MB becomes 0.
     */
    private int convertMB(int value) {
        return Math.round(value / (1024 * 1024));
    }

    @Override
    protected void onCancelled(String result) {
        // onPostExecute is not called after cancel, so the wake lock is released here
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        LogUtils.v(TAG, "DownloadHelper Work Done! PostExecute, result = ", result);
        // Only reached when not cancelled; onCancelled releases the lock otherwise.
        mWakeLock.release();
        mProgressDialog.dismiss();
        // Every failing result deletes the partial file; only "success" records the video offline.
        switch (result) {
            case "cancel":
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                MiscUtils.showMessageDialog(null, MiscUtils.getStringResource(R.string.video_cancel_transfer), 2000, false);
                break;
            case "space":
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                MiscUtils.showMessageDialog(null, MiscUtils.getStringResource(R.string.video_no_space), 2000, false);
                break;
            case "error":
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.video_save_error));
                break;
            case "success":
                OfflineStore.addSongToOffline(videoInfo);
                MiscUtils.showMessageDialog(null, MiscUtils.getStringResource(R.string.video_saved), 2000, false);
                break;
        }
    }
}
