/*
 * Carries one scan setting option: a string resource, feedback text and icon resource IDs, an
 * optional FaxRequestAttribute, and slide and enabled flags. The three constructors fill different
 * subsets; any ID not passed stays at -1, and the attribute stays null when it is not given. Only
 * the two flags can change after construction.
 */
package jp.co.velralio.advop.smartfax.application.resources.common;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;

public class ScanSettingData {
	/**
	 * Marks a resource ID that no constructor supplied.
	 */
	private static final int NO_RES_ID = -1;
	private String mResource;
	private int mSelectResId = NO_RES_ID;
	private int mFeedbackTextResId = NO_RES_ID;
	private int mFeedbackIconResId = NO_RES_ID;
	private FaxRequestAttribute mFaxRequestAttribute;
	private boolean mIsSlide = false;
	/**
	 * A new object is enabled and not sliding until the setters change that.
	 */
	private boolean mIsEnabled = true;

	/**
	 * This overload leaves the attribute null, so getFaxRequestAttribute returns null for objects
	 * made here.
	 */
	public ScanSettingData(String resource, int feedbackTextResId,
			int feedbackIconResId) {
		mResource = resource;
		mFeedbackTextResId = feedbackTextResId;
		mFeedbackIconResId = feedbackIconResId;
	}

	public ScanSettingData(String resource, int feedbackTextResId,
			int feedbackIconResId, FaxRequestAttribute faxRequestAttribute) {
		mResource = resource;
		mFeedbackTextResId = feedbackTextResId;
		mFeedbackIconResId = feedbackIconResId;
		mFaxRequestAttribute = faxRequestAttribute;
	}

	/**
	 * This overload sets no icon ID, so getFeedbackIconResId returns -1 for objects made here.
	 */
	public ScanSettingData(String resource, int feedbackTextResId,
			FaxRequestAttribute faxRequestAttribute) {
		mResource = resource;
		mFeedbackTextResId = feedbackTextResId;
		mFaxRequestAttribute = faxRequestAttribute;
	}

	public String getResource() {
		return mResource;
	}

	public int getSelectResId() {
		return mSelectResId;
	}

	public int getFeedbackTextResId() {
		return mFeedbackTextResId;
	}

	public int getFeedbackIconResId() {
		return mFeedbackIconResId;
	}

	public FaxRequestAttribute getFaxRequestAttribute() {
		return mFaxRequestAttribute;
	}

	public boolean getIsSlide() {
		return mIsSlide;
	}

	public void setIsSlide(boolean isSlide) {
		mIsSlide = isSlide;
	}

	public boolean getIsEnable() {
		return mIsEnabled;
	}

	public void setIsEnable(boolean isEnable) {
		mIsEnabled = isEnable;
	}
}
