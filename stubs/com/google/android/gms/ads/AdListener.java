// Stand-in for the ad library's listener; the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void c() {
	}
}
