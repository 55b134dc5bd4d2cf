/*
 * Stand-in for OpenFeint, a game score and sign-in service that no longer exists: the product's
 * name; the keys are not used.
 */
package com.openfeint.api;

public class OpenFeintSettings {

	public final String name;

	public OpenFeintSettings(String name, String key, String secret, String id) {
		this.name = name;
	}
}
