// Stand-in for Google Play Services (not the real library): called members only, so the game builds and runs without it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/** Play Games tokens and calls; the game reaches the calls only when connected, which the stand-in never is. */
public final class Games
{
	public static final Api<GamesOptions> API = new Api<GamesOptions>();
	public static final Scope SCOPE_GAMES = new Scope();

	public static final class GamesOptions
	{
		public static Builder builder()
		{
			return new Builder();
		}

		public static final class Builder
		{
			public GamesOptions build()
			{
				return new GamesOptions();
			}
		}
	}

	public static final class Leaderboards
	{
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client)
		{
			// An empty Intent, unlike Play Games, whose intent opens the leaderboards.
			return new Intent();
		}
	}

	public static final class Achievements
	{
		public static void unlock(GoogleApiClient client, String achievementId)
		{
		}

		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent();
		}
	}
}
