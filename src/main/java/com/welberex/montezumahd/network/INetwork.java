package com.welberex.montezumahd.network;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Opens HTTP connections for the downloader.
 */
public interface INetwork {

	/**
	 * Sends the request and returns the connection with its response ready to read. timeout is in
	 * ms (0 waits without limit), method null means GET, and body null sends no body.
	 */
	HttpURLConnection openConnection(String url, Map<String, String> headers, int timeout, String method,
			byte[] body) throws NetworkException;
}
