/*
 * Stand-in for OpenFeint, a game score and sign-in service that no longer exists. Keeps the
 * unlocked achievements in memory; a blank achievement id is refused, as the server would.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.HashSet;
import java.util.Set;

public class Achievement {

	public abstract static class UnlockCB {
		public abstract void onSuccess(boolean newUnlock);

		public abstract void onFailure(String exceptionMessage);
	}

	private static final Set<String> unlocked = new HashSet<String>();

	final String resourceID;

	public Achievement(String resourceID) {
		this.resourceID = resourceID;
	}

	public void unlock(final UnlockCB cb) {
		OpenFeint.answer(new Runnable() {
			public void run() {
				// Any non-blank id unlocks here, whereas the real service refused ids not
				// registered for the game.
				if (resourceID == null || resourceID.trim().length() == 0) {
					cb.onFailure("Unknown achievement '" + resourceID + "'");
					return;
				}
				cb.onSuccess(unlocked.add(resourceID));
			}
		});
	}
}
