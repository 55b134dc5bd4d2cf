/*
 * Lazy singleton whose one HttpNetwork is made with the pool and returned on every call.
 */
package com.welberex.montezumahd.network;

/**
 * Hands out the one network that the app shares.
 */
public class NetworkPool {

	private static NetworkPool instance = null;

	private final INetwork network = new HttpNetwork();

	/**
	 * Synchronized so that racing first calls make only one pool.
	 */
	public static synchronized NetworkPool getInstance() {
		if (instance == null)
			instance = new NetworkPool();
		return instance;
	}

	public INetwork getNetwork() {
		return network;
	}
}
