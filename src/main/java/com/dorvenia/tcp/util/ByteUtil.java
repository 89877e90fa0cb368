/*
 * Byte helpers used to build frames: a big-endian int encoder and a concatenator that joins arrays
 * in list order.
 */
package com.dorvenia.tcp.util;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 字节工具
 *
 */
public class ByteUtil {
	/**
	 * int转4字节，高位在前
	 */
	public static byte[] toHH(int n) {
		// For 300 this gives 0, 0, 1, 44.
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	/**
	 * 按顺序合并字节数组
	 */
	public static byte[] mergeByteArray(List<byte[]> list) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] bytes : list) {
			out.write(bytes, 0, bytes.length);
		}
		return out.toByteArray();
	}
}
