/*
 * Downloads an image URL into a file under the external storage folder assistant/image, keeping
 * only the last path segment of the name given to the constructor. The view passed in is disabled
 * while the task runs and enabled again afterwards. On success the file is handed to the media
 * scanner and a saved toast is shown; otherwise a failure toast appears.
 */
package com.belvitro.assistant.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MyImgAsyncTask extends AsyncTask<String, Void, Boolean> {

	String savePath;
	private Context context;
	private View v;

	public MyImgAsyncTask(Context context, String savePath, View v) {
		this.context = context;
		String path = Environment.getExternalStorageDirectory()
				+ "/assistant/image";
		this.v = v;
		// For example, ".../pics/a.jpg" becomes "<external>/assistant/image/a.jpg"; an existing
		// file with that name is overwritten when the download opens it.
		this.savePath = path + "/"
				+ savePath.substring(savePath.lastIndexOf("/") + 1);
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		v.setEnabled(false);
	};

	@Override
	protected Boolean doInBackground(String... params) {
		String imageUrl = params[0];
		int currlen = 0;
		byte[] buffer = new byte[50];
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			URLConnection openConnection = url.openConnection();
			is = openConnection.getInputStream();
			fos = new FileOutputStream(savePath);
			// Bytes are copied in chunks of up to 50 until read returns -1 at end of stream.
			while (true) {
				int len = is.read(buffer);
				if (-1 == len) {
					break;
				}
				fos.write(buffer, 0, len);
				currlen += len;
			}
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		// Reached after a MalformedURLException, so a bad URL reports failure just as an I/O error
		// does.
		return false;

	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			Toast.makeText(context, "已保存", Toast.LENGTH_SHORT).show();
			MediaScannerConnection.scanFile(context, new String[] { savePath },
					null, null);
		} else {
			Toast.makeText(context, "保存失败请重新保存", Toast.LENGTH_SHORT).show();

		}
		v.setEnabled(true);
	};

}
