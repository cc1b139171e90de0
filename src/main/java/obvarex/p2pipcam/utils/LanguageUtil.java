/*
 * Gives screens a French check made on the language code alone, so fr-FR and fr-CA both match.
 */
package obvarex.p2pipcam.utils;

import android.content.Context;

public class LanguageUtil {

	/** True when the configuration's locale is French. */
	public static boolean isFr(Context context) {
		return "fr".equals(context.getResources().getConfiguration().locale.getLanguage());
	}
}
