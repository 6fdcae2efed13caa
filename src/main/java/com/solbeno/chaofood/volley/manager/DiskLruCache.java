/*
 * Stores byte arrays as files in one folder, each named by the MD5 hex digest of its key, so any
 * key string becomes a valid file name and the same key always maps to the same file. get reads a
 * file whole and updates its modification time. put writes the file and then trims the folder,
 * deleting the files with the oldest modification times first until the total is no more than
 * maxSize. Modification time is the only record of use, so the class keeps no index, and two
 * instances opened on the same folder see the same entries.
 */
package com.solbeno.chaofood.volley.manager;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A cache of byte values in one folder, a file per key. When the files pass maxSize bytes, the
 * least recently used are removed. Each entry holds one value.
 */
public final class DiskLruCache {
	private final File directory;
	private final long maxSize;

	private DiskLruCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	/**
	 * Only the folder and the size limit are kept, and creating the folder is the one step here
	 * that can fail.
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		return new DiskLruCache(directory, maxSize);
	}

	/**
	 * Returns the value stored under the key, or null.
	 */
	public byte[] get(String key) throws IOException {
		File file = new File(directory, DigestUtils.md5Hex(key));
		if (!file.exists()) {
			return null;
		}
		// The buffer is sized from the file length and filled in a loop, because one read may
		// return fewer bytes than were asked for.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			while (off < data.length) {
				int len = in.read(data, off, data.length - off);
				if (len < 0) {
					break;
				}
				off += len;
			}
		} finally {
			in.close();
		}
		// Touching the file marks it as recently used, so trimToSize removes it after files that
		// were not touched.
		file.setLastModified(System.currentTimeMillis());
		return data;
	}

	public void put(String key, byte[] value) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(directory, DigestUtils.md5Hex(key)));
		try {
			out.write(value);
		} finally {
			out.close();
		}
		trimToSize();
	}

	private void trimToSize() {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		// Oldest first. Example: maxSize is 20 MB and there are files of 2, 5 and 15 MB, oldest
		// first, 22 MB in total. The 2 MB file is deleted, which leaves 20 MB; that is not over
		// the limit, so the loop stops.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && size > maxSize; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	/**
	 * Removes every value and the folder itself.
	 */
	public void delete() throws IOException {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.delete()) {
					throw new IOException("cannot delete " + file);
				}
			}
		}
		if (!directory.delete()) {
			throw new IOException("cannot delete " + directory);
		}
	}
}
