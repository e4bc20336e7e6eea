// Stand-in for the ads SDK's interstitial (no ads service can be had here): it never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
	}

	public void setAdListener(AdListener listener)
	{
	}

	/**
	 * Always false here, unlike the SDK, which gives true after an ad has loaded.
	 */
	public boolean isLoaded()
	{
		return false;
	}

	public void show()
	{
	}
}
