/*
 * Parses a comma-separated list of key:value pairs into a map that getValue reads; a null or empty
 * code leaves the map empty.
 */
package com.solravia.api.util;

import android.util.Log;

import java.util.HashMap;

public final class Configuration {

	private HashMap<String, String> entries = new HashMap<String, String>();

	public Configuration(String code) {

		if (code != null && code.length() > 0) {
			String[] split = code.split(",");
			for (int i = 0; i < split.length; i++) {
				// Splits at the first colon, so "a : b:c" gives key "a" and value " b:c"; only
				// keys are trimmed, and a repeated key keeps its last value.
				int headerIndex = split[i].indexOf(":");
				if (headerIndex != -1) {
					String key = split[i].substring(0, headerIndex).trim();
					String value = split[i].substring(headerIndex + 1);
					entries.put(key, value);
				} else {
					Log.w("Configuration", "Unkown args for configuration." + split[i]);
				}
			}
		}
	}

	public final String getValue(String key) {
		return entries.get(key);
	}
}
