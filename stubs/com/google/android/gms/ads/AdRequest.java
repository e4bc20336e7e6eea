// Stand-in for the ads SDK's AdRequest (no ads service can be had here): a request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
