// Stand-in for Google Play services (not served by a registry here): a plain replacement that lets the app run.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Leaderboards Leaderboards = new Leaderboards();

	/** Keeps the best score submitted to each leaderboard. */
	public static class Leaderboards {
		public final Map<String, Long> scores = new HashMap<String, Long>();

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}

		/**
		 * Stays local; Play Games uploads scores to its servers.
		 */
		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = scores.get(leaderboardId);
			if (best == null || score > best) {
				scores.put(leaderboardId, score);
			}
		}
	}
}
