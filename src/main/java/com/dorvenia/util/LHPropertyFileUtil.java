/*
 * An eagerly created singleton that reads one key from a properties file and reloads the file on
 * every call; a missing key yields null.
 */
package com.dorvenia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置文件读取
 *
 */
public class LHPropertyFileUtil {
	private static LHPropertyFileUtil instance = new LHPropertyFileUtil();

	public static LHPropertyFileUtil getInstance() {
		return instance;
	}

	/**
	 * 读取配置文件中的值，文件不存在时抛出异常
	 */
	public String getProperty(String filePath, String key) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(filePath);
		try {
			properties.load(in);
		} finally {
			// Closed in finally so that a load failure does not leave the stream open.
			in.close();
		}
		return properties.getProperty(key);
	}
}
