/*
 * Wraps a Google Play Games client for the activity that ActivityHolder returns when the single
 * shared instance is first built. Callers connect, submit scores, unlock achievements and open the
 * achievement and leaderboard screens through that one client. The helper is its own connection
 * callback and failure listener. When a failure has a resolution, it launches the resolution
 * screen with RC_SIGN_IN. The activity must forward onActivityResult so that an OK result
 * reconnects and a cancel clears the connecting flag.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import jp.obverel.ActivityHolder;

public class GooglePlayHelper implements GoogleApiClient.ConnectionCallbacks,
                                            GoogleApiClient.OnConnectionFailedListener{
	
	private GoogleApiClient apiClient;
    /**
     * Set by connect2 and cleared by onConnected, a cancelled sign-in, disconnect or signOut;
     * reported by isConnecting.
     */
    private boolean connecting = false;
    
    static private GooglePlayHelper instance = null;

    Games.GamesOptions gamesOptions = Games.GamesOptions.builder()
    .build();

    public GooglePlayHelper() {
        GoogleApiClient.Builder builder 
            = new GoogleApiClient.Builder(ActivityHolder.getActivity(), this , this);
        builder.addApi(Games.API, gamesOptions);
        builder.addScope(Games.SCOPE_GAMES);
        apiClient = builder.build();
    }
    
    /**
     * Lazy creation: the first call builds the client, so an activity must already be held by
     * then.
     */
    public static GooglePlayHelper getInstance()
    {
    	if(instance == null){
    		instance = new GooglePlayHelper();
    	}
    	return instance;
    }
    
    /**
     * Scores are dropped when not connected. Debuggable builds post to the test leaderboard and
     * others to the hard one.
     */
    public void submitScore(int score) {
        if (isConnected()) {
        	if(jp.obverel.GameRenderer.isDebuggable())
        		Games.Leaderboards.submitScore(apiClient, ActivityHolder.getActivity().getString(R.string.leaderboard_test), score);
        	else
        		Games.Leaderboards.submitScore(apiClient, ActivityHolder.getActivity().getString(R.string.leaderboard_hard), score);

        }
    }
    
    /**
     * Only results carrying RC_SIGN_IN are handled, so the 9002 screens opened below never reach
     * these branches.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            if (responseCode == Activity.RESULT_CANCELED) {
                connecting = false;
            } else if (responseCode == Activity.RESULT_OK) {
                apiClient.connect();
            }
        }
    }
    
    public void unlockAchievement(String achievementId) {
            // The id goes straight to the Games API, with no isConnected check here.
            Games.Achievements.unlock(apiClient, achievementId);
    }

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }
    
    
    public void connect2() {
    	Log.d("libmaple","Maple GooglePlay connect()");
        connecting = true;
        apiClient.connect();
        Log.d("libmaple","Maple GooglePlay connect() out");
    }

    public void disconnect() {
    	
        // The client is only disconnected when connected, but the flag is cleared in every case.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        connecting = false;
    }

    public void signOut() {
        connecting = false;
    	disconnect();
    }


	
	/*
	 * GoogleApiClient.ConnectionCallbacks
	 * */
    @Override
    public void onConnected(Bundle connectionHint) {
        connecting = false;
        Log.d("libmaple","Maple GooglePlay onConnected()");
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reopened at once.
        apiClient.connect();
    }

    /*
     * @see com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	Log.d("libmaple","Maple GooglePlay onConnected()"+"+ErrorCode="+result.getErrorCode());
    	Log.d("libmaple","Maple GooglePlay onConnected()"+"+resolvable="+result.hasResolution());
    	Log.d("libmaple","Maple GooglePlay onConnected()"+"+details="+result.toString());

		// Without a resolution nothing further happens, and connecting keeps its current value.
		if (result.hasResolution()) {
			// This error is recoverable, so try creating an intent to show the 
			// dialog and let the user resolve the problem.  If any problem arises
			// in resolving the error, reconnect to the services in order to get a
			// new error code.
			try {
				result.startResolutionForResult(ActivityHolder.getActivity(), RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, a fresh connect gets a new result.
				apiClient.connect();
			}
		}
    }
    
    public void showAchievements() {
        if (isConnected()) {
        	// Uses request code 9002 rather than RC_SIGN_IN, so onActivityResult ignores what this
        	// screen returns.
        	ActivityHolder.getActivity().startActivityForResult(
                    Games.Achievements.getAchievementsIntent(apiClient), 9002);
        }
    }

    public void showLeaderboards() {
        if (isConnected()) {
        	ActivityHolder.getActivity().startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(apiClient), 9002);
        }
    }

    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 9001;
}
