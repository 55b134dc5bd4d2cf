/*
 * Stand-in for OpenFeint, a game score and sign-in service that no longer exists. Keeps the best
 * score of each leaderboard in memory; a blank leaderboard id is refused, as the server would.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.HashMap;
import java.util.Map;

public class Score {

	public abstract static class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);

		public abstract void onFailure(String exceptionMessage);
	}

	private static final Map<String, Long> best = new HashMap<String, Long>();

	final long score;
	final String displayText;

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(Leaderboard leaderboard, final SubmitToCB cb) {
		final String id = leaderboard.resourceID;
		OpenFeint.answer(new Runnable() {
			public void run() {
				if (id == null || id.trim().length() == 0) {
					cb.onFailure("Unknown leaderboard '" + id + "'");
					return;
				}
				Long old = best.get(id);
				// Only a strictly higher score replaces the kept best, so higher always wins here,
				// whereas real OpenFeint leaderboards could rank lower scores first.
				boolean newHighScore = old == null || score > old;
				if (newHighScore)
					best.put(id, score);
				cb.onSuccess(newHighScore);
			}
		});
	}
}
