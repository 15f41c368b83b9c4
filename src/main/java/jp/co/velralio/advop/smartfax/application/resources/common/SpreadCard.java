/*
 * Shows a popup card of fax setting choices, either original type or resolution, with one button
 * per supported value and the current value marked selected. The constructor wraps the given
 * content view in a FrameLayout. setupSpredCardResource then lays out and tags the buttons, wires
 * the click listener, and fills icons and text, in that order, since the later passes find buttons
 * by those tags. showAtLocation and dismiss play slide animations on the content view. An animated
 * dismiss closes the window 200 ms later, then notifies the SpreadCardListener; dismiss also calls
 * startTimer on the app reset.
 */
package jp.co.velralio.advop.smartfax.application.resources.common;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.BackkeyPopupWindow;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;

public class SpreadCard extends BackkeyPopupWindow {
	static public int SPREAD_FIRST_TO_CORRECT_Y = 128;
	static public enum CardType {
		TYPE_ORIGINAL_TYPE,
		TYPE_RESOLUTION,
	}
	/**
	 * Mutable public static map, filled in the static block with a two-element int array for each
	 * card type and shared by all instances.
	 */
	static public Map<CardType, int[]> SPREAD_MARGIN = new HashMap<CardType, int[]>();

	private View mParentView;
	private Context mContext;
	private SpreadCardListener mListener;

	/**
	 * Has no entries for USER1 or USER2, which is why the icon and text passes skip those types.
	 */
	final Map<OriginalType, Integer> mOriginalTypeTextResourceTable = new HashMap<OriginalType, Integer>() {
		{
			put(OriginalType.TEXT, R.string.txid_fax_txsetting_btn_text);
			put(OriginalType.TEXT_LINEART, R.string.txid_fax_txsetting_btn_text_lineart);
			put(OriginalType.TEXT_PHOTO, R.string.txid_fax_txsetting_btn_text_photo);
			put(OriginalType.PHOTO, R.string.txid_fax_txsetting_btn_photo);
		}
	};
	final Map<OriginalType, Integer> mOriginalTypeImageResourceTable = new HashMap<OriginalType, Integer>() {
		{
			put(OriginalType.TEXT, R.raw.icon_value_originaltype_01);
			put(OriginalType.TEXT_LINEART, R.raw.icon_value_originaltype_02);
			put(OriginalType.TEXT_PHOTO, R.raw.icon_value_originaltype_03);
			put(OriginalType.PHOTO, R.raw.icon_value_originaltype_04);
		}
	};
	/**
	 * Keyed only by the three resolutions listed; the icon and text passes look up every supported
	 * resolution here and in the table below.
	 */
	private final Map<FaxResolution, Integer> mResolutionTextResourceTable = new HashMap<FaxResolution, Integer>() {
		{
			put(FaxResolution.STANDARD, R.string.txid_fax_txsetting_btn_standard);
			put(FaxResolution.DETAIL, R.string.txid_fax_txsetting_btn_detail);
			put(FaxResolution.SUPER_FINE, R.string.txid_fax_txsetting_btn_super_fine);
		}
	};
	private final Map<FaxResolution, Integer> mResolutionImageResourceTable = new HashMap<FaxResolution, Integer>() {
		{
			put(FaxResolution.STANDARD, R.raw.icon_value_resolution_fax03);
			put(FaxResolution.DETAIL, R.raw.icon_value_resolution_fax02);
			put(FaxResolution.SUPER_FINE, R.raw.icon_value_resolution_fax01);
		}
	};

	static{
		SPREAD_MARGIN.put(CardType.TYPE_ORIGINAL_TYPE, new int[]{218, -16});
		SPREAD_MARGIN.put(CardType.TYPE_RESOLUTION, new int[]{451, -16});
	}

	public SpreadCard(Context context, View parentView, int width,
			int height, boolean focusable) {
		// The container is built by a static helper because the super call must come first;
		// mParentView keeps the inner content, which is what the animations and view lookups
		// target.
		super(context, getPopupViewContainer(context, parentView), width, height, focusable);
		mContext = context;
		mParentView = parentView;
	}

	/**
	 * Puts parentView in a wrap_content FrameLayout that becomes the popup's content; as with any
	 * Android addView, parentView must not already have a parent.
	 */
	private static FrameLayout getPopupViewContainer(Context context, View parentView) {
		FrameLayout popupViewContainer = new FrameLayout(context);
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		popupViewContainer.addView(parentView, listParams);
		return popupViewContainer;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The slide-in animation starts on the content view before the window is shown.
		mParentView.startAnimation(
				AnimationUtils.loadAnimation(mContext,
						R.anim.animation_slide_downin));
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Starts true and is set back to true after every dismiss, so setIsDismissAnimation(false)
	 * affects only the next dismiss.
	 */
	private boolean mIsDismissAnimation = true;

	@Override
	public void dismiss() {
		if(mIsDismissAnimation) {
			mParentView.startAnimation(
					AnimationUtils.loadAnimation(mContext,
							R.anim.animation_slide_upout));
			// dismiss after the slide-out animation has run
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callDismiss();
				}
			}, 200L);
		} else {
			callDismiss();
		}
		// Reset here, before the posted callback runs, so the flag is ready for the next dismiss.
		mIsDismissAnimation = true;
		// Runs immediately, not after the 200 ms delay.
		resetTimer();
	}

	private void resetTimer() {
		// Does nothing unless the context is a UIManager whose app service is non-null.
		if(mContext instanceof UIManager) {
			SmartAppService service = ((UIManager)mContext).getAppService();
			if(service != null){
				service.getAppReset().startTimer(null);
			}
		}
	}

	private void callDismiss(){
		// The window is closed before the listener is told, so onDismissCard sees the card already
		// gone.
		super.dismiss();
		onDismiss();
	}

	/**
	 * Maps a card type to its layout id; the default branch returns 0 and neither current enum
	 * value reaches it.
	 */
	public static int getSpreadCardLayout(CardType type) {
		int layoutId;
		switch (type) {
		case TYPE_ORIGINAL_TYPE:
			layoutId = R.layout.fragment_send_setting_original_type_spreadcard;
			break;
		case TYPE_RESOLUTION:
			layoutId = R.layout.fragment_send_setting_resolution_spreadcard;
			break;
		default:
			layoutId = 0;
			break;
		}
		return layoutId;
	}

	public void setupSpredCardResource(CardType type, SmartFaxApplication application, View.OnClickListener listener) {
		FaxJobSettingDataHolder faxJobSettingDataHolder = application.getJobSettingHolder();
		// Must run first: it tags the buttons with their enum values, and the listener, icon and
		// text steps below find buttons by those tags.
		setSpreadCardView(type, application);
		if (type.equals(CardType.TYPE_RESOLUTION)) {
			List<FaxResolution> resolutionList = faxJobSettingDataHolder.getSupportedResolutionList();
			for (FaxResolution resolution : resolutionList) {
				View btn = mParentView.findViewWithTag(resolution);
				// A supported value with no tagged button simply gets no listener.
				if (btn != null) {
					btn.setOnClickListener(listener);
				}
			}
		} else if (type.equals(CardType.TYPE_ORIGINAL_TYPE)) {
			List<OriginalType> originalTypeList = faxJobSettingDataHolder.getSupportedOriginalTypeList();
			for (OriginalType originalType : originalTypeList) {
				View btn = mParentView.findViewWithTag(originalType);
				if (btn != null) {
					btn.setOnClickListener(listener);
				}
			}
			if (originalTypeList.contains(OriginalType.USER1) || originalTypeList.contains(OriginalType.USER2)) {
				// User types have no button of their own; they share the others button.
				View otherView = mParentView.findViewById(R.id.btn_original_type_others);
				otherView.setOnClickListener(listener);
			}
		}
		setSpreadCardIcon(type, application);
		setSpreadCardText(type, application);
	}

	private void setSpreadCardIcon(CardType type, SmartFaxApplication application) {
		FaxJobSettingDataHolder faxJobSettingDataHolder = application.getJobSettingHolder();
		switch (type) {
		case TYPE_RESOLUTION:
			List<FaxResolution> resolutionList = faxJobSettingDataHolder.getSupportedResolutionList();
			for (FaxResolution resolution : resolutionList) {
				// The findViewWithTag result is dereferenced directly, so every supported
				// resolution must have been tagged by setResolutionSpreadCardView.
				ImageView imageView = (ImageView) mParentView.findViewWithTag(resolution).findViewById(R.id.img_resolution_letter);
				if(imageView != null) {
					imageView.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), mResolutionImageResourceTable.get(resolution)));
				}
			}
			break;
		case TYPE_ORIGINAL_TYPE:
			List<OriginalType> originalTypeList = faxJobSettingDataHolder.getSupportedOriginalTypeList();
			for (OriginalType originalType : originalTypeList) {
				// User types are skipped: they have no tagged button and no entry in the image
				// table.
				if(OriginalType.USER1.equals(originalType) || OriginalType.USER2.equals(originalType)) {
					continue;
				}
				ImageView imageView = (ImageView) mParentView.findViewWithTag(originalType).findViewById(R.id.img_original_type_letter);
				if (imageView != null) {
					imageView.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), mOriginalTypeImageResourceTable.get(originalType)));
				}
			}
			break;
		default:
			break;
		}
	}

	private void setSpreadCardText(CardType type, SmartFaxApplication application) {
		FaxJobSettingDataHolder faxJobSettingDataHolder = application.getJobSettingHolder();
		switch(type) {
		case TYPE_RESOLUTION:
			List<FaxResolution> resolutionList = faxJobSettingDataHolder.getSupportedResolutionList();
			for (FaxResolution resolution : resolutionList) {
				// Same lookup as the icon pass: the tagged view must exist, but a missing text
				// child is tolerated.
				TextView textView = (TextView) mParentView.findViewWithTag(resolution).findViewById(R.id.txt_resolution_letter);
				if(textView != null) {
					textView.setText(mResolutionTextResourceTable.get(resolution));
				}
			}
			break;
		case TYPE_ORIGINAL_TYPE:
			List<OriginalType> originalTypeList = faxJobSettingDataHolder.getSupportedOriginalTypeList();
			for (OriginalType originalType : originalTypeList) {
				if(OriginalType.USER1.equals(originalType) || OriginalType.USER2.equals(originalType)) {
					continue;
				}
				TextView textView = (TextView) mParentView.findViewWithTag(originalType).findViewById(R.id.txt_original_type_letter);
				if (textView != null) {
					textView.setText(mOriginalTypeTextResourceTable.get(originalType));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends each card type to its layout builder; any other type leaves the views untouched.
	 */
	private void setSpreadCardView(CardType type, SmartFaxApplication application) {
		FaxJobSettingDataHolder faxJobSettingDataHolder = application.getJobSettingHolder();
		switch(type){
		case TYPE_ORIGINAL_TYPE:
			setOriginalTypeSpreadCardView(faxJobSettingDataHolder);
			break;
		case TYPE_RESOLUTION:
			setResolutionSpreadCardView(faxJobSettingDataHolder);
			break;
		default:
			break;
		}
	}

	/**
	 * The first value goes to the fixed first button, the last value to the fixed last button, and
	 * any middle values to rows inflated into the container. For example, with three resolutions,
	 * index 0 is first, index 2 is last and index 1 is inflated, making the container visible.
	 * With two there is no row and the container stays hidden. With one, only the first button
	 * gets a tag.
	 */
	void setResolutionSpreadCardView(
			FaxJobSettingDataHolder faxJobSettingDataHolder) {
		List<FaxResolution> resolutionList =
				faxJobSettingDataHolder.getSupportedResolutionList();
		FaxResolution selected = faxJobSettingDataHolder.getSelectedResolution();

		View container = mParentView.findViewById(R.id.btn_resolution_letter_container);
		// Hiding and clearing the container first keeps a repeated setup from stacking duplicate
		// rows.
		container.setVisibility(View.GONE);
		((LinearLayout)container).removeAllViews();

		int size = resolutionList.size();
		for (int i = 0; i < size; i++) {
			FaxResolution resolution = resolutionList.get(i);
			View v;
			if (i == 0) {
				v = mParentView.findViewById(R.id.btn_resolution_letter_first);
				v.setTag(resolution);
			} else if (i == size - 1) {
				v = mParentView.findViewById(R.id.btn_resolution_letter_last);
				v.setTag(resolution);
			} else {
				container.setVisibility(View.VISIBLE);
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate
						(R.layout.fragment_send_setting_resolution_spredcard_list, (ViewGroup)container, false);
				v.setTag(resolution);
				((LinearLayout)container).addView(v);
			}
			// Only the button whose value equals the holder's selected resolution is marked
			// selected.
			v.setSelected(resolution.equals(selected));
		}
	}

	/**
	 * Works like the resolution layout, except that user types move to the others button and free
	 * the last slot. For example, with [TEXT, TEXT_PHOTO, PHOTO, USER1], USER1 is removed and the
	 * last button is hidden. TEXT takes the first button, and TEXT_PHOTO and PHOTO become inflated
	 * rows. Without user types, [TEXT, TEXT_LINEART, TEXT_PHOTO, PHOTO] fills the first button,
	 * two rows and the last button.
	 */
	void setOriginalTypeSpreadCardView(
			FaxJobSettingDataHolder faxJobSettingDataHolder) {
		List<OriginalType> originalTypeList =
				faxJobSettingDataHolder.getSupportedOriginalTypeList();
		OriginalType selected = faxJobSettingDataHolder.getSelectedOriginalType();

		// user types are grouped under the "others" button instead of the last slot
		boolean otherEnable = false;
		View lastView = mParentView.findViewById(R.id.btn_original_type_letter_last);
		final View otherView = mParentView.findViewById(R.id.btn_original_type_others);
		if(originalTypeList.contains(OriginalType.USER1) ||
				originalTypeList.contains(OriginalType.USER2)){
			otherEnable = true;
			lastView.setVisibility(View.GONE);
			// This removes entries from the list the holder returned, rather than from a local
			// copy made here.
			originalTypeList.remove(OriginalType.USER1);
			originalTypeList.remove(OriginalType.USER2);
		} else {
			otherView.setVisibility(View.GONE);
		}

		View container = mParentView.findViewById(R.id.btn_original_type_letter_container);
		container.setVisibility(View.GONE);
		((LinearLayout)container).removeAllViews();
		int size = originalTypeList.size();
		for (int i = 0; i < size; i++) {
			OriginalType originalType = originalTypeList.get(i);
			View v;
			if (i == 0) {
				v = mParentView.findViewById(R.id.btn_original_type_letter_first);
				v.setTag(originalType);
			} else if (!otherEnable && (i == size - 1)) {
				v = mParentView.findViewById(R.id.btn_original_type_letter_last);
				v.setTag(originalType);
			} else {
				container.setVisibility(View.VISIBLE);
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.fragment_send_setting_original_type_spreadcard_list, (ViewGroup)container, false);
				v.setTag(originalType);
				((LinearLayout)container).addView(v);
			}
			// Only the button whose value equals the holder's selected original type is marked
			// selected.
			v.setSelected(originalType.equals(selected));
		}
	}

	/**
	 * Takes effect for the next dismiss only, since dismiss sets the flag back to true.
	 */
	public void setIsDismissAnimation(boolean isDismissAnimation) {
		mIsDismissAnimation = isDismissAnimation;
	}

	/**
	 * Callback fired after the popup has actually been dismissed, whether or not the dismiss was
	 * animated.
	 */
	public static interface SpreadCardListener {
		void onDismissCard();
	}

	public void onDismiss() {
		// With no listener registered, dismissal is silent.
		if(mListener != null) {
			mListener.onDismissCard();
		}
	}

	/**
	 * Overloads PopupWindow's setOnDismissListener with a different parameter type; it holds a
	 * single listener and replaces any earlier one.
	 */
	public void setOnDismissListener(SpreadCardListener listener) {
		this.mListener = listener;
	}

}
