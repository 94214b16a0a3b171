/*
 * Loads an image from a URL off the main thread, through a file cache in external storage under
 * /assistant/image. The constructor chosen sets the display mode: no width shows the bitmap as is,
 * a width alone scales it down, and width, height and a view resize that view first. When loading
 * yields no bitmap, the cache file is deleted so the next run downloads it again.
 */
package com.belvitro.assistant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImgTask extends AsyncTask<Object, Integer, Bitmap> {
	/**
	 * A columnWidth of 0 means no resizing; the non-zero value is reset after scaling.
	 */
	private int columnWidth = 0, columnHeith;
	private ImageView imageView;
	private File file;
	private View view;
	private Context context;
	private RelativeLayout layout;

	public DownloadImgTask(Context context) {
		this.context = context;
	}

	public DownloadImgTask(Context context, int width) {
		this.context = context;
		columnWidth = width;
	}

	public DownloadImgTask(Context context, int width, int high, View v) {
		this.context = context;
		columnWidth = width;
		columnHeith = high;
		view = v;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bitmap = null;
		String url = (String) params[0];
		if (params[1] instanceof ImageView) {
			imageView = (ImageView) params[1];
		} else if (params[1] instanceof RelativeLayout) {
			layout = (RelativeLayout) params[1];
		}
		FileInputStream is;
		try {

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				String path = Environment.getExternalStorageDirectory() + "/assistant/image";

				file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The cache name is the URL's last path segment, so "…/img/a/pic.png" is stored as
				// "/assistant/image/pic.png".
				path = path + "/" + url.substring(url.lastIndexOf("/") + 1);
				file = new File(path);
				if (file.exists()) {
					is = new FileInputStream(file);
					bitmap = readBitMap(is);
				} else {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					// Any status other than 200 leaves bitmap null, and nothing is displayed.
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream content = response.getEntity().getContent();
						FileUtil.saveImage(file, content);
						bitmap = readBitMap(new FileInputStream(file));
					}
				}

			} else {
				Toast.makeText(context, R.string.sdcarderror, Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DownloadImgTask", "Exception: " + Log.getStackTraceString(e));
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null) {
			if (columnWidth != 0) {
				if (view != null) {
					fixView(result);
					view = null;
				} else {
					small(result);
					columnWidth = 0;
				}
			} else {
				if (imageView != null) {
					imageView.setImageBitmap(result);
					imageView = null;
				}
			}
			if (layout != null) {
				// The layout background is handled apart from the width branches above, so a
				// RelativeLayout target always receives the full-size bitmap.
				layout.setBackgroundDrawable(new BitmapDrawable(result));
				layout = null;
			}
		} else {
			if (file != null)
				file.delete();
		}
	}

	private void fixView(Bitmap result) {
		int w = result.getWidth();
		int h = result.getHeight();
		// Only portrait images (width less than height) resize the view, to the stored width and
		// height multiplied by Constant.widthScale.
		if (w < h) {
			ViewGroup.LayoutParams l = view.getLayoutParams();
			l.height = (int) (Constant.widthScale * columnHeith);
			l.width = (int) (Constant.widthScale * columnWidth);
			view.setLayoutParams(l);
		}
		Bitmap resizeBmp = Bitmap.createBitmap(result, 0, 0, w, h);
		if (imageView != null)
			imageView.setImageBitmap(resizeBmp);
	}

	private void small(Bitmap result) {
		float scanleWidth = 1;
		if (result != null && result.getWidth() > columnWidth)
			scanleWidth = (1.0f * columnWidth) / (1.0f * result.getWidth());
		Matrix matrix = new Matrix();
		matrix.postScale(scanleWidth, scanleWidth);
		Bitmap resizeBmp = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
		if (imageView != null)
			imageView.setImageBitmap(resizeBmp);
	}

	private Bitmap readBitMap(InputStream is) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and no alpha, which halves memory compared with
		// ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		is.close();
		return bitmap;
	}
}
