/*
 * Collects a host, a path and query parameters through chained setters. getUrl joins host and
 * path, and the deprecated getFullUrl also appends the parameters UTF-8 encoded as a query string.
 * A new builder starts at Define.REQUEST_BASEURL, and getMap returns the builder's own map rather
 * than a copy, so changes made through either side are shared.
 */
package com.melrerex.base.utils;

import com.melrerex.base.define.Define;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 构建URL
 */
public class UrlBuilder {

	private String hostUrl;

	/**
	 * Stays null until setPath is called, in which case the string concatenation in getUrl appends
	 * the text "null".
	 */
	private String pathUrl;
	
	/**
	 * Being a HashMap, it gives getFullUrl no insertion order, and adding a name again replaces
	 * the earlier value.
	 */
	private HashMap<String, String> params;

	public UrlBuilder() {
		params = new HashMap<String, String>();
		hostUrl = Define.REQUEST_BASEURL;
	}

	public UrlBuilder setHost(String host) {
		hostUrl = host;
		return this;
	}

	public UrlBuilder setPath(String path) {
		this.pathUrl = path;
		return this;
	}

	public UrlBuilder setCursor(String cursor) {
		params.put("cursor", cursor);
		return this;
	}

	public UrlBuilder setCount(int count) {
		// Stored as text, e.g. 20 becomes "20".
		params.put("count", "" + count);
		return this;
	}

	public UrlBuilder addParam(String name, String value) {
		params.put(name, value);
		return this;
	}
	
	public HashMap<String, String> getMap() {
		return params;
	}

	/**
	 * Returns the same instance; nothing is validated, copied or frozen.
	 */
	public UrlBuilder build() {
		return this;
	}

	public String getUrl() {
		return hostUrl + pathUrl;
	}

	@Deprecated
	public String getFullUrl() {
		StringBuilder fullUrl = new StringBuilder();
		fullUrl.append(hostUrl);
		fullUrl.append(pathUrl);
		fullUrl.append("?");

		// index counts every entry, so only the first one is written without a leading '&'.
		int index = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry != null) {
				String value = "";
				try {
					// Only values are encoded; keys are appended exactly as given.
					value = URLEncoder.encode(entry.getValue(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (index == 0) {
					fullUrl.append((entry.getKey() + "=" + value));
				} else {
					fullUrl.append(("&" + entry.getKey() + "=" + value));
				}
			}
			index++;
		}
		// With no parameters the trailing '?' is removed, so host "h/" and path "p" give "h/p".
		if (fullUrl.toString().endsWith("?")) {
			fullUrl.deleteCharAt(fullUrl.length() - 1);
		}
		return fullUrl.toString();
	}
}
