// Stand-in for Google Play Services (not the real library): called members only, so the game builds and runs without it.
package com.google.android.gms.common.api;

/** An API token. */
public final class Api<O>
{
}
