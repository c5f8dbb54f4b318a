/*
 * Locates the download folder, checks for and deletes saved videos, and drives the save flow.
 * showDownloadConfirmation checks whether the file exists and whether a URL is ready before
 * offering a dialog. Saving starts a VideoDownloadTask, and cancelling deletes any existing file.
 * Each video file is named after its id with the path removed plus ".mp4". Existence checks look
 * in both the external-flag folder and the other folder.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.io.File;

public class DownloadHelper {

	/**
	 * Overwritten on every getDirDownload call; it keeps no state between calls.
	 */
	private static File downloadDir = null;

	public static File getDirDownload(final Context context, boolean isExternal) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if(isExternal)
				downloadDir = new File(FileUtils.getFolderDownload());
			else
				downloadDir = new File(AppConstants.FOLDER_DOWNLOAD);
		} else {
			// Without mounted external storage, both values of isExternal give the app's internal
			// files directory.
			downloadDir = context.getFilesDir();
		}
		if (!downloadDir.exists()) {
			// The result of mkdirs is not checked, so the returned directory may still be missing.
			downloadDir.mkdirs();
		}
		return downloadDir;
	}

	public static boolean deleteSongDownload(final String fileName) {
		final File file = new File(getDirDownload(MainActivity.getInstance(),
				true) + File.separator + fileName);
		// The folder chosen with isExternal true is tried first, and at most one copy is deleted.
		// The result reports that a file existed, not whether delete succeeded.
		if(file.exists()){
			file.delete();
			return true;
		}
		else {
			File otherFile = new File(getDirDownload(MainActivity.getInstance(),
					false) + File.separator + fileName);
			if(otherFile.exists()){
				otherFile.delete();
				return true;
			}
			return false;
		}

	}

	public static boolean isSongDownloaded(final String fileName) {
		final File file = new File(getDirDownload(MainActivity.getInstance(),
				true) + File.separator + fileName);
		File otherFile = new File(getDirDownload(MainActivity.getInstance(),
				false) + File.separator + fileName);
		return file.exists()||otherFile.exists();
	}

	private static void processDownloadSong(final YoutubeVideo songInfo) {
		try {
			String fileName = FileUtils.removePathFromFile(songInfo.getId()) + ".mp4";
			long availableSpace = getAvailableStorage();
			// The target always lies in the isExternal true folder; the free space in MB is passed
			// along with the file.
			new VideoDownloadTask(MainActivity.getInstance(), new File(
					getDirDownload(MainActivity.getInstance(), true), fileName), songInfo, availableSpace, songInfo.getTitle())
					.execute(songInfo.getUrlDownload());

		} catch (final Exception e) {
			MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.video_save_error));
		}
	}

	private static void cancelDownloadSong(final YoutubeVideo songInfo) {
		try {
			String fileName = FileUtils.removePathFromFile(songInfo.getId()) + ".mp4";
			// Runs only from the confirmation's cancel button and removes a file only if one is
			// already present.
			if (isSongDownloaded(fileName)) {
				DownloadHelper.deleteSongDownload(fileName);
			}
		} catch (final Exception e) {
			MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.video_save_error));
		}
	}

	public static void showDownloadConfirmation(final YoutubeVideo songInfo) {
		final String fileName = FileUtils.removePathFromFile(songInfo.getId()) + ".mp4";
		// Three cases: the file already exists, the download URL is empty, or the user is asked to
		// confirm.
		if (isSongDownloaded(fileName)) {
			MiscUtils.showMessageDialog(
					null,
					MiscUtils
							.getStringResource(R.string.video_saved),
					2000, false);
		} else if (MiscUtils.isNullOrEmpty(songInfo.getUrlDownload())) {

			MiscUtils.showMessageDialog(
					null,
					MiscUtils
							.getStringResource(R.string.video_preparing),
					2000, false);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.getInstance());
			builder.setTitle(MiscUtils
					.getStringResource(R.string.title_confirm_download));
			builder.setMessage(songInfo.getTitle());
			builder.setPositiveButton(
					MiscUtils.getStringResource(R.string.button_save),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
										   final int id) {
							processDownloadSong(songInfo);
						}
					});
			builder.setNegativeButton(
					MiscUtils.getStringResource(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
										   final int id) {
							cancelDownloadSong(songInfo);
							dialog.cancel();
						}
					});
			builder.show();
		}
	}
	public static long getAvailableStorage() {

		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = statFs.getBlockSizeLong();
		long availableBlocks = statFs.getAvailableBlocksLong();
		// Converts bytes to whole MB with truncation: 1,000,000 free blocks × 4096 bytes =
		// 4,096,000,000 bytes, divided by 1,048,576 gives 3906.
		return (availableBlocks * blockSize) / (1024 * 1024);
	}
}
