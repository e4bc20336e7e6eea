// Stand-in for the ads SDK's AdListener (no ads service can be had here): the callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}
}
