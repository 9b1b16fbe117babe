/*
 * Downloads a file with the system DownloadManager into the public Download folder and opens the
 * package installer on it once it succeeds. The constructor registers a completion receiver.
 * execute cancels any earlier download whose id is kept in preferences under apkDownloadId, then
 * enqueues the new one and stores its id. The receiver reacts only to that stored id and
 * unregisters itself when that download finishes. On success it also clears the id and calls
 * install.
 */
package com.renralia.cmcc.number.fra.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.renralia.cmcc.number.util.PreferenceUtils;

import java.io.File;

@SuppressLint("NewApi")
public class ApkDownLoad {
	public static final String APK_DOWNLOAD_ID = "apkDownloadId";
	public static final String DOWNLOAD_FOLDER_NAME = "Download";
	private String notificationTitle, notificationDescription;
	private Context context;
	private DownloadManager downloadManager;
	private String mFileName;
	private CompleteReceiver completeReceiver;
	private String url;

	public ApkDownLoad(Context context, String url, String notificationTitle, String notificationDescription,String fileName) {
		this.context = context;
		this.url = url;
		this.notificationTitle = notificationTitle;
		this.notificationDescription = notificationDescription;
		mFileName = fileName;
		
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// set download receiver
		completeReceiver = new CompleteReceiver();
		// Registered per instance here, not in execute; only the completion of the stored download
		// removes it.
		context.registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void execute() {
		long preRequestId = PreferenceUtils.getLong(context, APK_DOWNLOAD_ID);

		// -1 means no earlier download; otherwise the old one is cancelled and forgotten, so only
		// one download is tracked.
		if (preRequestId != -1) {
			downloadManager.remove(preRequestId);
			PreferenceUtils.removeSharedPreferenceByKey(context, APK_DOWNLOAD_ID);
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(notificationTitle);
		request.setDescription(notificationDescription);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
		if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
		request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
				 mFileName);
		final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);
		// enqueue returns the new id, saved so the receiver and the next execute can find it.
		PreferenceUtils.putLong(context, APK_DOWNLOAD_ID,
					downloadManager.enqueue(request));

	}

	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast for another download, or one lacking the extra (read as 0), fails the id
			// check and is ignored.
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			long preDownloadId = PreferenceUtils.getLong(context, APK_DOWNLOAD_ID);
			if (completeDownloadId == preDownloadId) {
				if (queryDownloadStatus(downloadManager, preDownloadId) == DownloadManager.STATUS_SUCCESSFUL) {
					PreferenceUtils.removeSharedPreferenceByKey(context, APK_DOWNLOAD_ID);
					context.unregisterReceiver(completeReceiver);
					// Rebuilds the path from the external storage root, the Download folder and
					// the file name given to the request.
					String apkFilePath = new StringBuilder(Environment
							.getExternalStorageDirectory().getAbsolutePath())
							.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
							.append(File.separator).append(mFileName)
							.toString();
					install(context, apkFilePath);
				} else {
					context.unregisterReceiver(completeReceiver);
				}
			}
		}

	}

	/**
	 * Returns the download's status, or -1 when no row exists for that id; the cursor is closed
	 * either way.
	 */
	public static int queryDownloadStatus(DownloadManager downloadManager,
			long downloadId) {
		int result = -1;

		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				result = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	public static boolean install(Context context, String filePath) {
		boolean result;
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		if (file == null || file.length() <= 0|| !file.exists() || !file.isFile()) {
			result = false;
		} else {
			i.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");		
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			result = true;
		}
		return result;
	}
}
