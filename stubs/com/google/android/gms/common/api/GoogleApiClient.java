// Stand-in for Google Play Services (not the real library): called members only, so the game builds and runs without it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** A client that never connects and calls no callback. */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener)
		{
		}

		public <O> Builder addApi(Api<O> api, O options)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient();
		}
	}

	public boolean isConnected()
	{
		// Always false; unlike the real client, connect() never connects.
		return false;
	}

	public void connect()
	{
	}

	public void disconnect()
	{
	}
}
