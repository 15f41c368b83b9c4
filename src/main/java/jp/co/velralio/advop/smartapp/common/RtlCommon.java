/*
 * Aligns an EditText or TextView to its end edge and swaps its start and end margins, then
 * reapplies the layout params.
 */
package jp.co.velralio.advop.smartapp.common;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class RtlCommon {
	public static void convertLayoutToLTRAndAlignRightForRTL(EditText v) {

		if (v != null) {
			v.setGravity(Gravity.END);
			v.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
			convertMarginStartAndEnd(v);
		}
	}

	public static void convertLayoutToLTRAndAlignRightForRTL(TextView v) {

		if (v != null) {
			v.setGravity(Gravity.END);
			v.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
			convertMarginStartAndEnd(v);
		}
	}

	private static void convertMarginStartAndEnd(View v) {
		// The cast requires MarginLayoutParams, otherwise ClassCastException is thrown. A start
		// margin of 8 and end of 0 become start 0 and end 8.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) v
				.getLayoutParams();

		int marginStart = param.getMarginEnd();
		int marginEnd = param.getMarginStart();

		param.setMarginStart(marginStart);
		param.setMarginEnd(marginEnd);

		v.setLayoutParams(param);
	}

}
