/*
 * Checked exception that carries either a message, as for error statuses, or a wrapped cause.
 */
package com.welberex.montezumahd.network;

/**
 * The server could not be reached or answered an error status.
 */
public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
