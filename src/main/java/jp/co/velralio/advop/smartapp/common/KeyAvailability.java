/*
 * Enables or disables a view and dims it with a zero-length alpha animation, leaving invisible or
 * gone views untouched.
 */
package jp.co.velralio.advop.smartapp.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class KeyAvailability {

	public static void setKeyAvailability(View v, boolean isAvailable) {

		if ((v == null) || (v.getVisibility() == View.INVISIBLE) || (v.getVisibility() == View.GONE))
			return;

		// dont click when disable
		if (v.isPressed() && !isAvailable) {
			v.setPressed(false);
		}
		v.setEnabled(isAvailable);
		// A selected view keeps full opacity even when disabled; only unselected disabled views
		// drop to 0.3.
		if (!isAvailable && !(v.isSelected()))
			setKeyAlpha(v, false);
		else
			setKeyAlpha(v, true);
	}

	public static void setKeyAlpha(View v, boolean isAvailable) {

		// Zero duration with fillAfter keeps the end alpha applied to drawing without changing the
		// view's own alpha property.
		AlphaAnimation anim = new AlphaAnimation((isAvailable) ? 1.0f : 0.3f, (!isAvailable) ? 0.3f : 1.0f);
		anim.setDuration(0);
		anim.setFillBefore(false);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
