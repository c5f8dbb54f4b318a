/*
 * Checks that downloads DownloadHelper refuses or fails to finish leave neither a file nor an
 * entry in the offline store. The video starts with no stream address, so the first confirmation
 * only shows a preparing message; the test then tries too little free space and a stream that
 * fails to load.
 */
package com.bravinor.multimedia;

import android.app.AlertDialog;
import android.os.Environment;

import com.musicvideotube.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.DownloadHelper;
import unnamed.OfflineStore;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadRulesTest extends AppTest {

    @Test
    public void refusedDownloadsLeaveNothingBehind() throws Exception {
        // The download folder is on external storage, which must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        YoutubeVideo video = new YoutubeVideo();
        video.setDecrypt(false);
        video.setId("KJSZUqQZNRf");
        video.setTitle("The Sundaes - Bubblegum Sky (Official Video)");
        String stream = "https://redirector.googlevideo.com/videoplayback?id=KJSZUqQZNRf&itag=";

        DownloadHelper.showDownloadConfirmation(video);
        // Without a stream address the confirmation shows the preparing message.
        assertEquals(activity.getString(R.string.video_preparing), message());

        // 10 MB free is the margin the task keeps
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 2560, 2560);
        // With ShadowStatFs's 4096-byte blocks, 2560 free blocks come to 10 MB, the margin named
        // above, so the task refuses.
        video.setUrlDownload(stream + "18");
        save(video);
        waitUntil("the refusal", () -> activity.getString(R.string.video_no_space).equals(message()));

        // the stand-in has no 720 stream of this video
        video.setUrlDownload(stream + "22");
        // Loading this stream fails, and the task reports it in a toast.
        save(video);
        waitUntil("the error", () -> activity.getString(R.string.video_save_error).equals(ShadowToast.getTextOfLatestToast()));

        // Neither failure left a partial .mp4 behind.
        assertFalse(new File(AppConstants.FOLDER_DOWNLOAD, video.getId() + ".mp4").exists());
        assertTrue(OfflineStore.getListOffline().isEmpty());
    }

    private static void save(YoutubeVideo video) {
        // Clicking the positive button of the latest dialog starts the download.
        DownloadHelper.showDownloadConfirmation(video);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String message() {
        // String.valueOf turns a null message into "null" instead of throwing in the equals
        // checks.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
