/*
 * Stand-in for the Vitamio player SDK, which cannot be had here: there are no native codec
 * libraries to check, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/**
	 * Vitamio's own check returns false while its native libraries are not yet initialized.
	 */
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
