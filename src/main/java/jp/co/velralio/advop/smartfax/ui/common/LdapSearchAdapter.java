/*
 * Holds LDAP entries for a list view and fills itself from one asynchronous search command at a
 * time. executeLdapSearch packs server info, requested attribute names and conditions into a
 * REQUEST_SEARCH_LDAP command and hands it to the app service. The command's callbacks clear
 * mCommand, so isLoading is true only while a search is pending. On success the response's counts
 * are stored and its entries appended; on failure the error reason and message are kept. Each
 * outcome ends with notifyDataSetChanged so the view refreshes.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetLdapEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;

public abstract class LdapSearchAdapter extends ArrayAdapter<LdapEntry> {

	private static final String TAG = "UI:AD:LDAP"; //$NON-NLS-1$

	/* package */boolean mResult;
	/* package */SmartAppCmdId.ErrorReason mErrorResult;
	/* package */String mErrorMessage;
	/**
	 * Totals from the last response, zero when the response leaves them out, and reset to zero by
	 * clear.
	 */
	protected int mEntryNumber = 0;
	protected int mAcquiredNumber = 0;

	SmartAppCommand mCommand = null;
	/**
	 * Taken from the response's over-limit flag, false when absent; clear leaves it as it is.
	 */
	protected boolean mOverUpperLimit = false;

	final Activity mActivity;
	final UIManager mUIManager;

	public boolean isLoading() {
		return (mCommand != null);
	}

	public LdapSearchAdapter(Activity activity, UIManager uiManager, List<LdapEntry> entries) {
		super(activity.getApplicationContext(), 0, entries);
		mActivity = activity;
		mUIManager = uiManager;
	}

	/**
	 * Forgets the command at once, so isLoading turns false without waiting for onCanceled.
	 */
	void cancelSearchLdap() {
		if (mCommand != null) {
			// LDAP 検索をキャンセルする
			mCommand.cancel();
			mCommand = null;
		}
	}

	/**
	 * Drops entries and counts; mOverUpperLimit and the error fields keep their values.
	 */
	@Override
	public void clear() {
		super.clear();

		mEntryNumber = 0;
		mAcquiredNumber = 0;
		notifyDataSetChanged();
	}

	public void executeLdapSearch(LdapServerInfo ldapServerInfo, LdapSearchCondition[] searchCond, List<String> searchItem) {
		ParamSet params = new ParamSet();
		params.put("LDAP_SERVER_INFO", ldapServerInfo);
		params.put("LDAP_ENTRIES_FILTER", searchItem);
		params.put("LDAP_SEARCH_CONDITIONS", Arrays.asList(searchCond));
		SearchLdapCommand command = new SearchLdapCommand(
				SmartAppCmdId.REQUEST_SEARCH_LDAP, params);
		// Stored before execution so isLoading is already true if the command finishes quickly.
		mCommand = command;
		mUIManager.getAppService().executeCommand(command);
	}

	class SearchLdapCommand extends SmartAppCommand {
		public SearchLdapCommand(GenericId commandId, ParamSet params) {
			super(commandId, params);
		}

		@Override
		protected void onExecuted() {
			Logger.d(TAG, "SearchLdapCommand onExecuted()");

			// Cleared first so isLoading reads false when views react to the refresh below.
			mCommand = null;

			ParamSet results = getResults();
			mResult = results.getBoolean("RESULT", false);
			// Entries are appended to what the adapter already holds; calling clear before a new
			// search keeps results apart.
			if (mResult) { // 結果成功
				// 検索結果を受け取り、表示対象者一覧に追加
				GetLdapEntryListResponseBody body = (GetLdapEntryListResponseBody) results
						.get("LDAP_SEARCH_MAP");
				if (body != null) {
					Logger.d(TAG, "body != null");
					mEntryNumber = ((body.getEntryNumber() != null) ? body.getEntryNumber().intValue() : 0);
					mAcquiredNumber = ((body.getAcquiredNumber() != null) ? body.getAcquiredNumber().intValue() : 0);
					mOverUpperLimit = ((body.getOverUpperLimit() != null) ? body.getOverUpperLimit().booleanValue() : false);
					LdapEntryArray entryList = body.getLdapEntriesData();
					if (entryList != null) {
						for (LdapEntry entry: entryList) {
							add(entry);
						}
					}
				}
			} else { /* 結果失敗（不正結果） */
				mErrorResult = (SmartAppCmdId.ErrorReason) results.get("ERROR_REASON");
				mErrorMessage = (String) results.get("ERROR_MESSAGE");
				Logger.d(TAG, "mErrorResult:" + mErrorResult);
				Logger.d(TAG, "mErrorMessage:" + mErrorMessage);
			}

			notifyDataSetChanged();
		}

		@Override
		protected void onCanceled() {
			mCommand = null;

			notifyDataSetChanged();
		}
	}

}
