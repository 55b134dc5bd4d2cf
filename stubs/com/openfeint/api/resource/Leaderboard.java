/*
 * Stand-in for OpenFeint, a game score and sign-in service that no longer exists: a leaderboard
 * by id.
 */
package com.openfeint.api.resource;

public class Leaderboard {

	final String resourceID;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
	}
}
