/*
 * Wraps text by character rather than by word. It measures growing prefixes of the text and
 * inserts a newline wherever the next character would overflow the inner width. The last allowed
 * line ends with "…" when text is cut. setTextWithWrap wraps at once when the view has a width,
 * and otherwise leaves the text pending for onLayout.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 折り返し無し(単語単位)
 */
public class NoWordWrapTextView extends TextView{
	private CharSequence mCharsequence;
	private StringBuilder mStringBuilder;

	public NoWordWrapTextView(Context context) {
		super(context);
	}

	public NoWordWrapTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public NoWordWrapTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private StringBuilder makeWrappedText(CharSequence charsequence) {
		StringBuilder s = null;
		if (charsequence != null) {
			mStringBuilder=new StringBuilder();
			// The inner width excludes compound padding, so drawables and padding are never
			// written over.
			int width = getWidth()-getCompoundPaddingLeft()-getCompoundPaddingRight();	//表示内幅
			int start = 0;
			int line = 1;
			int i, j;

			int width_ellipsis = (int)Layout.getDesiredWidth("…", getPaint());
			int maxlines;
			if (Build.VERSION.SDK_INT <= 13) {
				maxlines = Integer.MAX_VALUE;
			} else {
				maxlines = this.getMaxLines();
			}
			for(i=j=0; i<charsequence.length(); i++) {
				int tmp_width;
				// On the last allowed line, room is kept for the ellipsis; on SDK 13 or lower no
				// line limit applies.
				if (line == maxlines) {
					tmp_width = width - width_ellipsis;
				} else {
					tmp_width = width;
				}
				// Measures from the current line start through character i. Example: at 30 px per
				// character and width 100, characters 0–2 fit (90 px); character 3 gives 120 px,
				// so 0–2 are emitted and the next line starts at 3.
				int text_width = (int)Layout.getDesiredWidth(charsequence,start,i+1,getPaint());
				if (text_width==0) continue;
				if (text_width > tmp_width) {
					if (line!=1) {
						mStringBuilder.append("\n");
					}
					mStringBuilder.append(charsequence.subSequence(start,j));
					if (line == maxlines && i<charsequence.length()) {
						mStringBuilder.append("…");
						break;
					}
					start = j;
					line++;
				}
				j=i+1;
			}
			// Reached only without the ellipsis break, and appends the remaining tail.
			if (i==charsequence.length()) {
				if (line!=1) {
					mStringBuilder.append("\n");
				}
				mStringBuilder.append(charsequence.subSequence(start,i));

			}
			s = mStringBuilder;
		}

		return s;
	}

	public void setTextWithWrap(CharSequence charsequence) {
		mCharsequence=charsequence;
		if (getWidth()!=0) {
			mStringBuilder = makeWrappedText(mCharsequence);
			super.setText(mStringBuilder);
		} else {
			mStringBuilder=null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only while text is pending; once wrapped, later layouts keep the same breaks.
		if (mCharsequence!=null && mStringBuilder==null) {
			mStringBuilder = makeWrappedText(mCharsequence);
			super.setText(mStringBuilder);
		}
	}
}
