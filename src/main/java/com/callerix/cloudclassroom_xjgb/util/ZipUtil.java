/*
 * Extracts a zip archive into the directory that contains it and then deletes the archive. Entries
 * whose canonical path falls outside that directory are skipped. Directories are created as
 * needed, and files are streamed out in 2 KB chunks.
 */
package com.callerix.cloudclassroom_xjgb.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipUtil {
	public static void unzip(String zipFileName) throws IOException {
		ZipFile zipFile = new ZipFile(zipFileName);
		try {

		Enumeration em = zipFile.getEntries();
		ZipEntry entry = null;

		while (em.hasMoreElements()) {
			entry = (ZipEntry) em.nextElement();

			// Make file name
			String _zipFileName = zipFileName.substring(0,
					zipFileName.lastIndexOf("/"));
			File file = new File(_zipFileName + File.separator + entry.getName());

			// Skip entries that would land outside the target directory
			String destDir = new File(_zipFileName + File.separator).getCanonicalPath();
			// The trailing separator stops a sibling such as "/sdcard/c2/x" from matching the
			// prefix "/sdcard/c".
			if (!destDir.endsWith(File.separator)) {
				destDir += File.separator;
			}
			if (!file.getCanonicalPath().startsWith(destDir)) {
				continue;
			}

			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				File parent = file.getParentFile();
				// The parent is created here because a file entry may come before, or without, its
				// directory entry.
				if (!parent.exists()) {
					parent.mkdirs();
				}

				InputStream in = zipFile.getInputStream(entry);
				try {
				FileOutputStream out = new FileOutputStream(file);
				try {

				byte[] buf = new byte[2048];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				} finally {
					out.close();
				}
				} finally {
					in.close();
				}
			}

		}

		} finally {
			// Closed in finally, so the archive is released even if extraction fails. An exception
			// propagates before the delete below runs, so a failed extraction keeps the zip.
			zipFile.close();
		}

		//Delete zip file
		File zipFileRM = new File(zipFileName);
		// The delete result is ignored.
		zipFileRM.delete();
	}
}
