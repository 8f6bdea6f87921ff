// Stand-in for Google Play Services (not the real library): called members only, so the game builds and runs without it.
package com.google.android.gms.common.api;

/** A scope token. */
public final class Scope
{
}
