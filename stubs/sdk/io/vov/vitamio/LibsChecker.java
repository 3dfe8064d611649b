// Stand-in for Vitamio's LibsChecker: Vitamio would first unpack its native players. Playback here goes to
// Android's own MediaPlayer, which needs nothing unpacked, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
