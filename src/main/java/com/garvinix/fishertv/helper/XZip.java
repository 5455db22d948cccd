/*
 * Opens a zip file and returns the stream positioned at its first non-directory entry. Reading
 * that stream then yields only that entry's bytes.
 */
package com.garvinix.fishertv.helper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class XZip {

	/**
	 * 打开 zip 文件，返回其中第一个文件的内容流（由调用者关闭）
	 */
	public static InputStream UpZip(String zipFileString) throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileString));
		ZipEntry zipEntry;
		while ((zipEntry = inZip.getNextEntry()) != null) {
			if (!zipEntry.isDirectory())
				return inZip;
		}
		// Reached only when the archive holds no file. The stream is closed before the exception
		// is thrown.
		inZip.close();
		throw new FileNotFoundException("no file in " + zipFileString);
	}
}
