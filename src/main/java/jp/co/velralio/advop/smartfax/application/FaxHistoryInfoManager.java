/*
 * Builds the Bundle that records one fax send job in the history. createSaveData stamps the
 * starting activity, the login user, the start time and the job type. It then renders the
 * destination list into JSON display text and, when history use is configured, a one-touch
 * variant. It also encodes the full job and destination settings for restoring the job.
 * createJobListDsp fetches the address-book entries in one batch and passes each destination
 * through createAddrItem to the address-book or manual builder, which picks an icon and trims the
 * name to 60 display bytes with getStringLeft.
 */
package jp.co.velralio.advop.smartfax.application;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.HistoryInfoManager;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * 履歴情報管理クラス
 */
public class FaxHistoryInfoManager extends HistoryInfoManager {

	/**
	 * ファクス送信ジョブの設定情報データ(Key)
	 */
	public static final String KEY_JOBSETTING = "JOB_SETTING";

	/**
	 * 宛先の設定情報データ(Key)
	 */
	public static final String KEY_DESTSETTING = "DEST_SETTING";

	/**
	 * ログ用Tag
	 */
	private static final String TAG = "KF:AP:FaxHistInfoMgr";

	/**
	 * 宛先を表示する最大件数
	 */
	private static final int MAX_DISP_DATA_NUM = 15;

	/**
	 * 履歴として保存する宛先のオクテット数
	 */
	private static final int MAX_ADDRESS_BYTE = 60;

	/**
	 * コンストラクタ
	 *
	 * @param application アプリケーション
	 */
	public FaxHistoryInfoManager(SmartFaxApplication application) {
		super(application);
	}

	@Override
	public Bundle createSaveData() {
		// Starts as null so that the catch path can reset it and the method returns null instead
		// of a half-filled Bundle.
		Bundle savedata = null;

		try {
			savedata = new Bundle();

			// ジョブを開始したアクティビティをセット
			savedata.putString("INFO_ACTIVITY_NAME", MainActivity.class.getName());

			// ユーザ情報をセット
			final SmartFaxApplication application = (SmartFaxApplication) getApplication();
			final AuthSettingDataHolder authSetting = application.getAuthSettingDataHolder();
			// The user id is stored only when user authentication is set and user-code
			// authentication is off; otherwise the INFO_LOGIN_USRID key is absent.
			if (authSetting.isUserAuthSetting() && !authSetting.getUserCodeAuth()) {
				final String userId = authSetting.getDataAuthState("USER_ID");
				savedata.putString("INFO_LOGIN_USRID", userId);
			}

			// 時刻をセット
			savedata.putLong("INFO_JOB_START_TIME", System.currentTimeMillis());

			// ジョブタイプをセット
			savedata.putString("INFO_JOB_TYPE", "send_job"); // ファクス送信固定

			// 宛先リストの表示データを作成
			final FaxJobSettingDataHolder jobSetting = application.getJobSettingHolder();
			final DestinationSettingDataHolder destSetting = application.getDestinationSettingDataHolder();
			// The same map serves two purposes: its "destinationSetting" list feeds both display
			// strings, and the whole map is stored under KEY_DESTSETTING, so the display and the
			// restore data come from one snapshot.
			final Map<String, Object> destDefaultTypeDsp = destSetting.createSettingData(true);
			@SuppressWarnings("unchecked")
			final ArrayList<Map<String, Object>> destSettingDsp = (ArrayList<Map<String, Object>>) destDefaultTypeDsp
					.get("destinationSetting");
			// Passing null for the one-touch data produces the plain history list, without the
			// original size and resolution fields.
			final String jobListDsp = createJobListDsp(destSettingDsp, null);
			savedata.putString("INFO_JOB_LIST_DSP", jobListDsp);

			// ワンタッチの表示データ作成
			final FaxConfigurationDataHolder config = (FaxConfigurationDataHolder) application.getConfigurationDataHolder();
			// The one-touch display string is built and stored only when the configuration enables
			// history; otherwise INFO_ONETOUCH_JOB_LIST_DSP is left out.
			if (config.getUseHistory()) {
				final Map<String, String> onetouchDsp = jobSetting.createOneTouchJobListDspData();
				final String onetouchJobListDsp = createJobListDsp(destSettingDsp, onetouchDsp);
				savedata.putString("INFO_ONETOUCH_JOB_LIST_DSP", onetouchJobListDsp);
			}

			// ジョブ復元用の設定情報の作成
			final HashMap<String, Object> savedataMap = new HashMap<String, Object>();
			// Job settings and destination settings are encoded together into one JSON string,
			// which the history uses to rebuild the job later.
			savedataMap.put(KEY_JOBSETTING, jobSetting.createSettingData());
			savedataMap.put(KEY_DESTSETTING, destDefaultTypeDsp);
			final String jobData = JsonUtils.getEncoder().encode(savedataMap);
			savedata.putString("INFO_JOB_DATA", jobData);

		} catch (EncodedException e) {
			Log.e(TAG, "Can't save history");
			e.printStackTrace();
			// An EncodedException from any of the encode calls lands here, including the two
			// inside createJobListDsp, and the whole save is abandoned.
			savedata = null;
		}

		return savedata;
	}

	/**
	 * 履歴・ワンタッチの宛先一覧用JSONデータ作成
	 *
	 * @param destSettingDsp ジョブ履歴に保存する宛先リスト
	 * @param onetouchDsp ワンタッチ情報(ワンタッチ用履歴作成の場合はnull以外を指定)
	 * @return ジョブリスト用JSONデータ
	 * @throws EncodedException Jsonデータエンコードエラー
	 */
	private String createJobListDsp(ArrayList<Map<String, Object>> destSettingDsp, Map<String, String> onetouchDsp)
			throws EncodedException {
		// Collects the display fields "item_title", "item_addr_list" and "item_addr_cnt", plus
		// "item_orgsize" and "item_resolution" in the one-touch case, before they are encoded to
		// JSON.
		final HashMap<String, Object> dataMap = new HashMap<String, Object>();
		final SmartFaxApplication application = (SmartFaxApplication) getApplication();
		final Resources res = application.getResources();

		// タイトル名
		dataMap.put("item_title", res.getString(R.string.txid_fax_app_name));

		// 履歴表示用の宛先リスト
		List<Map<String, String>> destSettingForHistory = new ArrayList<>();

		// 対象となる addressbookDestinationSetting の entry_id のリストを作成
		List<String> entryIdList = new ArrayList<>();
		// The first pass gathers entry ids from address-book destinations only, so that their
		// entries can be fetched in a single call; manual destinations add nothing to this list.
		for (Map<String, Object> tmpDst : destSettingDsp) {
			if (tmpDst.containsKey("addressbookDestinationSetting")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> tmpAddresbookDst = (HashMap<String, Object>) tmpDst
						.get("addressbookDestinationSetting");
				String entryId = (String) tmpAddresbookDst.get("entryId");
				entryIdList.add(entryId);
			}
			// Collection stops once 15 ids are gathered. Any address-book destination after the
			// fifteenth is therefore not fetched and will be missing from entryMap.
			if (entryIdList.size() >= MAX_DISP_DATA_NUM) {
				break;
			}
		}

		// 宛先 entry 情報の一括取得
		final FaxDestinationSettingDataHolder faxDestSettingHolder = (FaxDestinationSettingDataHolder) application
				.getDestinationSettingDataHolder();
		// Returns the entries keyed by entry id; createAddressbookItem looks each one up in this
		// map.
		Map<String, Entry> entryMap = faxDestSettingHolder.getEntryList(entryIdList, false);

		// The second pass keeps the original destination order, skips every destination for which
		// no item could be built, and stops after 15 items. Example: with 20 destinations of which
		// 3 are unsupported, the first 15 supported ones are listed.
		for (Map<String, Object> tmpDst : destSettingDsp) {

			final Map<String, String> item = createAddrItem(tmpDst, entryMap);
			if (item == null) {
				// 作成できなかった宛先は表示しない
				continue;
			}
			// 対応可能な宛先タイプの場合
			destSettingForHistory.add(item);

			if (destSettingForHistory.size() >= MAX_DISP_DATA_NUM) {
				break;
			}
		}
		// The list holds at most 15 items, while the count added next uses the full destination
		// list size, skipped ones included. Example: with 20 destinations, the list has 15 entries
		// and the count shows "20".
		dataMap.put("item_addr_list", destSettingForHistory); // 履歴として保存する宛先一覧

		// "[宛先数]"の表示文字列
		dataMap.put("item_addr_cnt", createValueItem(
				res.getString(R.string.txid_scmn_b_call_history_number_of_dest), String.valueOf(destSettingDsp.size())));

		// ワンタッチの場合の情報
		if (onetouchDsp != null) {
			// Only the one-touch variant carries the original size and the resolution, taken from
			// the "originalSize" and "faxResolution" values of the job's one-touch data.
			dataMap.put("item_orgsize", onetouchDsp.get("originalSize"));
			dataMap.put("item_resolution", onetouchDsp.get("faxResolution"));
		}

		String result = JsonUtils.getEncoder().encode(dataMap);
		Logger.d(TAG, "createJobListDsp()");
		return result;
	}

	/**
	 * 宛先設定情報の dst_info を作成する
	 *
	 * @param destDsp
	 *            宛先の表示情報
	 * @param entryMap
	 *            宛先 entry 情報(key: entry_id)
	 * @return dst_info 作成できなかった場合は null を返す
	 */
	private Map<String, String> createAddrItem(Map<String, Object> destDsp, Map<String, Entry> entryMap) {
		// The address-book key is checked first, so a map holding both keys is treated as an
		// address-book destination; a map with neither key yields null and is skipped by the
		// caller.
		if (destDsp.containsKey("addressbookDestinationSetting")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> addressbookSetting = (Map<String, Object>) destDsp
					.get("addressbookDestinationSetting");

			// addressbookDestinationSetting
			return createAddressbookItem(addressbookSetting, entryMap);
		}

		if (destDsp.containsKey("manualDestinationSetting")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> manualSetting = (Map<String, Object>) destDsp
					.get("manualDestinationSetting");

			// manualDestinationSetting
			return createManualItem(manualSetting);
		}

		// 未対応の宛先設定
		return null;
	}

	/**
	 * addressbookDestinationSetting/destInfo の dst_info を作成する
	 *
	 * @param tmpAddressbookDst
	 *            宛先の表示情報
	 * @param entryMap
	 *            宛先 entry 情報(key: entry_id)
	 * @return dst_info
	 */
	private Map<String, String> createAddressbookItem(Map<String, Object> tmpAddressbookDst, Map<String, Entry> entryMap) {
		Map<String, String> item = null;

		String destKind = (String) tmpAddressbookDst.get("destinationKind");
		String entryId = (String) tmpAddressbookDst.get("entryId");
		// The entry is missing when the batch fetch did not return it, or when it was never
		// requested because it came after the fifteenth address-book destination; the destination
		// is then logged and skipped.
		Entry entry = entryMap.get(entryId);
		if (entry == null) {
			Log.e(TAG, "Can't get address entry:" + entryId);
			return item;
		}

		String dstName = entry.getKeyDisplay();
		String dstIcon;
		// For FAX entries the icon follows the entry's line; the address book spells the cloud
		// line "CLOUD_FAX", so it is converted to the manual destination's Line spelling before
		// getLineIcon tests it.
		if (TextUtils.equals(DestinationKind.FAX.getValue(), destKind)) {
			// アドレス帳の CLOUD_FAX を手入力宛先の Line 表記に変換
			String faxLine = entry.getSelectLine();
			if (faxLine.equals("CLOUD_FAX")) {
				faxLine = FaxAddressManualDestinationSetting.Line.CLOUD.toString();
			}
			dstIcon = getLineIcon(faxLine);
		} else if (TextUtils.equals(DestinationKind.IFAX.getValue(), destKind)) {
			dstIcon = HistoryInfoManager.JobListDisp.Icon.Address.INTERNET_FAX;
		} else {
			Logger.e(TAG, "Not supported destination type");
			return item;
		}

		// A null display name leaves the item null, so the destination is not shown; otherwise the
		// name is cut to 60 display bytes before the icon item is built.
		if (dstName != null) {
			dstName = getStringLeft(dstName, MAX_ADDRESS_BYTE);
			item = createIconItem(dstName, dstIcon);
		}

		return item;
	}

	/**
	 * Manual宛先の dst_info を作成する
	 *
	 * @param tmpManualDst
	 *            宛先の表示情報
	 * @return dst_info
	 */
	private Map<String, String> createManualItem(Map<String, Object> tmpManualDst) {
		Map<String, String> item = null;

		String destKind = (String) tmpManualDst.get("destinationKind");
		String dstName;
		String dstIcon;

		// FAX destinations take the name from "faxNumber" and the icon from "line" in
		// faxAddressInfo; IFAX destinations take the name from "mailAddress" and always use the
		// internet fax icon. A missing info map or any other kind yields null.
		if (TextUtils.equals(DestinationKind.FAX.getValue(), destKind)) {
			// manualDestinationSetting/faxAddressInfo
			@SuppressWarnings("unchecked")
			Map<String, Object> faxAddressInfo = (Map<String, Object>) tmpManualDst
					.get("faxAddressInfo");
			if (faxAddressInfo == null) {
				// 情報なし
				return item;
			}
			dstName = (String) faxAddressInfo.get("faxNumber");
			String faxLine = (String) faxAddressInfo.get("line");
			dstIcon = getLineIcon(faxLine);
		} else if (TextUtils.equals(DestinationKind.IFAX.getValue(), destKind)) {
			// manualDestinationSetting/mailAddressInfo
			@SuppressWarnings("unchecked")
			Map<String, Object> mailAddressInfo = (Map<String, Object>) tmpManualDst
					.get("mailAddressInfo");
			if (mailAddressInfo == null) {
				// 情報なし
				return item;
			}
			dstName = (String) mailAddressInfo.get("mailAddress");
			dstIcon = HistoryInfoManager.JobListDisp.Icon.Address.INTERNET_FAX;
		} else {
			Logger.e(TAG, "Not supported destination type");
			return item;
		}

		if (dstName != null) {
			dstName = getStringLeft(dstName, MAX_ADDRESS_BYTE);
			item = createIconItem(dstName, dstIcon);
		}

		return item;
	}

	/**
	 * Faxの接続先（アドレス帳/手入力宛先に登録されている）から、ジョブリスト表示用のLineアイコンを取得する
	 *
	 * @param faxLine アドレス帳の Line、もしくは、手入力宛先の Line
	 * @return ジョブリスト表示用のアイコン文字列
	 */
	private String getLineIcon(String faxLine) {
		// Lineからアイコン情報を取得
		String dstIcon;
		// The IP-FAX test runs first, then the cloud test; any other line value gets the plain FAX
		// icon.
		if (FaxAddressManualDestinationSetting.Line.isIpFax(faxLine)) {
			// IP-FAXの場合
			dstIcon = HistoryInfoManager.JobListDisp.Icon.Address.IPFAX;
		} else if (FaxAddressManualDestinationSetting.Line.isCloudFax(faxLine)) {
			// CLOUDFAXの場合
			dstIcon = HistoryInfoManager.JobListDisp.Icon.Address.CLOUD_FAX;
		} else {
			// G3FAXの場合
			dstIcon = HistoryInfoManager.JobListDisp.Icon.Address.FAX;
		}
		return dstIcon;
	}

	/**
	 * 文字列を指定のバイト数のとこで切り捨てる
	 *
	 * @param str 対象の文字列
	 * @param endByte 切り捨てるバイト数
	 * @return 切り捨て後の文字列
	 */
	private String getStringLeft(String str, int endByte) {
		String targetStr;

		int length = str.length();
		StringBuilder outStr = new StringBuilder();
		int byteCount = 0;

		for (int i = 0; i < length; i++) {

			char c = str.charAt(i);
			targetStr = String.valueOf(c);

			// A character counts as 2 bytes unless it is printable ASCII (space through tilde) or
			// half-width katakana (U+FF61 to U+FF9F), which count as 1.
			if (targetStr.matches("^[^ -~\uff61-\uff9f]+$")) {
				// 全角
				byteCount += 2;
			} else {
				byteCount += 1;
			}

			// Trimming stops at the first character that would exceed the limit, and that
			// character is dropped. Example: with 59 bytes used and limit 60, a full-width
			// character would make 61, so the result is 59 bytes long.
			if (byteCount > endByte) {
				// 文字切り捨て
				break;
			}

			outStr.append(targetStr);
		}

		return outStr.toString();
	}

}
