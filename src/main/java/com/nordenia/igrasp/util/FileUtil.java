/*
 * File helpers for the SD-card SQL log directory, copying, deleting, zipping, Base64 decoding, and
 * exporting or importing the igraspAppConfig preferences. Failures are reported by a return code
 * or a printed stack trace, except in decoderBase64File, which throws. Byte copying goes through
 * copyStream, and each stream is closed in finally through closeQuietly, so an error while closing
 * is printed and not thrown.
 */
package com.nordenia.igrasp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import com.nordenia.igrasp.common.GSharePreferenceService;
import com.nordenia.igrasp.db.SqlliteDAO;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件操作：SD 卡上的 SQL 日志目录、备份文件的拷贝与删除、压缩、Base64 文件，
 * 以及配置（SharedPreferences 文件 igraspAppConfig）的导出和导入。
 */
public class FileUtil {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * 清掉 SD 卡上的 SQL 日志目录（/com.nordenia.igrasp/sqlLog/），重置或重新安装后旧的日志不再有效；
	 * 备份目录不动。SD 卡不存在时什么也不做
	 */
	public static void ResetSDCard() {
		// Returns without doing anything when external storage is removed, unmounted or shared.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		File sqlLogDir = new File(Environment.getExternalStorageDirectory().getPath()
				+ SqlliteDAO.SqlLogDirector);
		// Removes the directory itself as well as its contents.
		deleteTree(sqlLogDir);
	}

	private static void deleteTree(File file) {
		// Children are deleted first, because File.delete fails on a non-empty directory. If
		// listFiles returns null, the directory's own delete fails without a report.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteTree(child);
				}
			}
		}
		// The result is ignored, and a missing file is simply not deleted.
		file.delete();
	}

	/**
	 * 拷贝文件，目标已存在时覆盖，目标目录不存在时先建好。
	 * 成功返回 0，源文件不存在或读写出错返回 -1
	 */
	public static int copyFile(String fromFile, String toFile) {
		File from = new File(fromFile);
		// isFile rejects both missing paths and directories.
		if (!from.isFile()) {
			return -1;
		}
		File to = new File(toFile);
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is not checked. If it fails, opening the output throws and the
			// method returns -1.
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			// Truncates an existing target before writing.
			out = new FileOutputStream(to);
			copyStream(in, out);
			// finally still closes both streams before this value is returned.
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 删除文件。成功返回 0，文件不存在或删不掉返回 -1
	 */
	public static int DeleteFile(String path) {
		File file = new File(path);
		// A missing file gives -1 without calling delete, and so does a non-empty directory that
		// delete refuses.
		if (file.exists() && file.delete()) {
			return 0;
		}
		return -1;
	}

	/**
	 * 把文件 srcPath 压成 zipPath，压缩包里只有一项，名字是源文件名
	 */
	public static void doZip(String srcPath, String zipPath) {
		File src = new File(srcPath);
		InputStream in = null;
		ZipOutputStream zip = null;
		try {
			in = new FileInputStream(src);
			zip = new ZipOutputStream(new FileOutputStream(zipPath));
			// Example: "/a/b/x.db" is stored in the zip as "x.db", with no directory part.
			zip.putNextEntry(new ZipEntry(src.getName()));
			copyStream(in, zip);
			zip.closeEntry();
		} catch (IOException e) {
			// After an I/O error the zip file may be left partly written.
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(zip);
		}
	}

	/**
	 * 把 Base64 文本解码后写成文件 path（覆盖），目录不存在时先建好
	 */
	public static void decoderBase64File(String base64Code, String path) throws Exception {
		// DEFAULT accepts line breaks. Invalid Base64 throws IllegalArgumentException before any
		// file or directory is created.
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(buffer);
		} finally {
			out.close();
		}
	}

	/**
	 * 把配置 igraspAppConfig 的全部键值写到文件 dst（覆盖）
	 */
	public static void saveSharedPreferencesToFile(Context context, File dst) {
		SharedPreferences sp = context.getSharedPreferences(GSharePreferenceService.APPCONFIG,
				Context.MODE_PRIVATE);
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(dst));
			// Copying into a HashMap gives writeObject a Serializable map and leaves the map from
			// getAll unmodified.
			out.writeObject(new HashMap<String, Object>(sp.getAll()));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * 用 saveSharedPreferencesToFile 写出的文件替换配置 igraspAppConfig 的全部键值；
	 * 文件读不出时配置不变
	 */
	@SuppressWarnings("unchecked")
	public static void loadSharedPreferencesFromFile(Context context, File src) {
		ObjectInputStream in = null;
		Map<String, ?> entries;
		try {
			in = new ObjectInputStream(new FileInputStream(src));
			// Covers a missing file, an unknown class and a stored object that is not a Map.
			// Returning here leaves the config unchanged.
			entries = (Map<String, ?>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			closeQuietly(in);
		}
		SharedPreferences.Editor edit = context.getSharedPreferences(
				GSharePreferenceService.APPCONFIG, Context.MODE_PRIVATE).edit();
		// Removes keys that are absent from the file. The editor applies clear before the puts,
		// whatever order they were called in.
		edit.clear();
		for (Map.Entry<String, ?> entry : entries.entrySet()) {
			Object value = entry.getValue();
			String key = entry.getKey();
			// Values of any other type are dropped. A Set is stored as a string set.
			if (value instanceof Boolean) {
				edit.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				edit.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				edit.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				edit.putFloat(key, (Float) value);
			} else if (value instanceof String) {
				edit.putString(key, (String) value);
			} else if (value instanceof Set) {
				edit.putStringSet(key, (Set<String>) value);
			}
		}
		// Writes synchronously; the boolean result is ignored.
		edit.commit();
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
