/*
 * Writes a JSON string or an input stream to a file. Errors are printed rather than thrown, so
 * callers cannot tell that a write failed.
 */
package com.belvitro.assistant.util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtil {
	/**
	 * 保存json对象的方法
	 * 
	 * @param path
	 * @param jsonStr
	 */
	public static void saveJSONFile(String path, String jsonStr) {
		File file = new File(path);
		// The path must contain "/". Without one, substring throws here, outside the try block.
		String filePath = path.substring(0, path.lastIndexOf("/"));
		File dirFile = new File(filePath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		RandomAccessFile out = null;
		try {

			out = new RandomAccessFile(file, "rw");
			// drop any older, longer content before writing
			out.setLength(0);

			out.write(jsonStr.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveImage(File file, InputStream is) {
		byte[] bs = new byte[1024];
		int num;
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rw");
			// Copies in 1024-byte chunks until read returns -1. The method also closes the
			// caller's input stream, which it takes ownership of.
			while ((num = is.read(bs)) > 0)

				out.write(bs, 0, num);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}

				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
