/*
 * Copies every property into the map once, so later put calls, which the tests use, change what
 * the getters answer.
 */
package com.melredor.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * ml_developer_config.properties 中的配置参数，按 ISO-8859-1 读入
 */
public class MLSDKParams extends HashMap<String, String> {

	public MLSDKParams(InputStream in) throws IOException {
		Properties properties = new Properties();
		properties.load(in);
		for (String key : properties.stringPropertyNames()) {
			put(key, properties.getProperty(key));
		}
	}

	public boolean contains(String key) {
		return containsKey(key);
	}

	public String getString(String key) {
		return get(key);
	}

	public int getInt(String key) {
		// Integer.parseInt turns "3" into 3, but a missing value or "abc" throws
		// NumberFormatException.
		return Integer.parseInt(get(key));
	}
}
