/*
 * Answers the import and export requests for the fax module's settings and passes the actual
 * transfer to the Executor service. Export readiness and export are answered only for the USER
 * target, import for any request, and in every case RESOURCE items are refused with a null
 * response or no action. The export and import requests start Executor with a method code (2 for
 * export, 1 for import), the item count and the module id. Executor supplies the module's data:
 * the default job settings as JSON, the icon layout customization, and item objects chosen by
 * numeric id.
 */
package jp.co.velralio.advop.smartfax.application;

import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.ImExportListener;
import jp.co.velralio.advop.smartapp.application.ImExportService;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * エクスポート・インポートのリスナークラス
 */
public class FaxImExportListener implements ImExportListener {

	/**
	 * ログ用Tag
	 */
	private static final String TAG = "AP:FaxImExLnr";

	/**
	 * エクスポートするアイテム数
	 */
	private static final int ITEM_COUNT = 2;

	/**
	 * エクスポート時のアイテム番号：個別設定
	 */
	private static final int ITEM_ID_CUSTOMIZE = 2;

	/**
	 * アプリケーション
	 */
	private final Application mApplication;

	/**
	 * コンストラクタ
	 */
	public FaxImExportListener(Application application) {
		mApplication = application;
	}

	@Override
	public DefinitionResponse onReceiveDefinitionRequest() {
		// No definition response is provided for this module.
		return null;
	}

	@Override
	public ExportableResponse onReceiveExportableRequest(ImExportTarget target, boolean isNeedSecret, boolean isNeedUnique, ImExportItem item) {
		ExportableResponse resp = null;
		Logger.i(TAG, "Receive exportable request:" + target + "," + item);

		// Any other target, or a RESOURCE item, gets a null response.
		if ((target == ImExportTarget.USER) && (item != ImExportItem.RESOURCE)) {
			resp = new ExportableResponse();
			resp.mId = ModuleID.SMART_FAX;
			resp.ready = true;
			// This count of 2 matches Executor.getItemCount, which covers the default item and the
			// customize item.
			resp.numItems = ITEM_COUNT;
		}

		return resp;
	}

	@Override
	public ExportResponse onReceiveExportRequest(ImExportTarget target, boolean isNeedSecret, boolean isNeedUnique, ImExportItem item) {
		ExportResponse resp = null;
		Logger.i(TAG, "Receive export request:" + target + "," + item);

		if ((target == ImExportTarget.USER) && (item != ImExportItem.RESOURCE)) {
			resp = new ExportResponse();
			resp.mId = ModuleID.SMART_FAX;
			resp.ready = true;
			resp.numItems = ITEM_COUNT;

			if (resp.ready) {
				// The export work runs in the Executor service, started with method code 2 and the
				// same item count and module id that the import request passes.
				final Intent intent = new Intent(mApplication, Executor.class);
				intent.putExtra("method", 2);
				intent.putExtra("count", ITEM_COUNT);
                intent.putExtra("moduleId", ModuleID.SMART_FAX.value);
				mApplication.startService(intent);
			}
		}

		return resp;
	}

	@Override
	public void onReceiveExportFinished() {
	}

	@Override
	public ImportableResponse onReceiveImportableRequest(boolean isNeedSecret, boolean isNeedUnique, ImExportItem item) {
		ImportableResponse resp = null;

		// Import readiness checks only the item kind; no target is given or tested here.
		if (item != ImExportItem.RESOURCE) {
			resp = new ImportableResponse();
			resp.mId = ModuleID.SMART_FAX;
			resp.ready = true;
		}

		return resp;
	}

	@Override
	public void onReceiveImportRequest(String filePath, boolean isNeedSecret, boolean isNeedUnique, ImExportItem item) {
		if (item != ImExportItem.RESOURCE) {
			// The import uses method code 1 and also passes the file path to read from.
			final Intent intent = new Intent(mApplication, Executor.class);
			intent.putExtra("method", 1);
			intent.putExtra("filePath", filePath);
			intent.putExtra("count", ITEM_COUNT);
			intent.putExtra("moduleId", ModuleID.SMART_FAX.value);
			mApplication.startService(intent);
		}
	}

	@Override
	public void onReceiveImportFinished() {
	}

	/**
	 * エクスポート・インポートの実行
	 */
	public static final class Executor extends ImExportService {

		/**
		 * デフォルト設定アイテムID
		 */
		private static final int ID_DEFAULT = 1;

		public Executor() {
			// Passes the name that identifies this service instance to ImExportService.
			super("FaxImExportListener#Executor");
		}

		@Override
		protected ModuleID getModuleId() {
			return ModuleID.SMART_FAX;
		}

		@Override
		protected int getItemCount() {
			return ITEM_COUNT;
		}

		@Override
		protected ProgramInfoManager getProgramInfoManager() {
			final SmartFaxApplication application = (SmartFaxApplication) getApplication();
			return application.getProgramInfoManager();
		}

		@Override
		protected String getPreferenceSetting() {
			final SmartFaxApplication application = (SmartFaxApplication) getApplication();
			final FaxJobSettingDataHolder jobSetting = application.getJobSettingHolder();
			// The exported preference is the job setting holder's export default data, encoded to
			// JSON.
			final Map<String, Object> map = jobSetting.createExportDefaultData();

			// If encoding fails, the error is logged and the empty JSON object "{}" is returned
			// instead of null.
			String json = "{}";
			try {
				json = JsonUtils.getEncoder().encode(map);
			} catch (EncodedException e) {
				Logger.e(TAG, "Json encode error");
			}

			return json;
		}

		@Override
		protected void setPreferenceSetting(String pref) {
			final SmartFaxApplication application = (SmartFaxApplication) getApplication();
			// The reverse of getPreferenceSetting: the JSON text is decoded to a map and applied
			// as the imported default data.
			final Map<String, Object> map = GenericJsonDecoder.decodeToMap(pref);
			final FaxJobSettingDataHolder jobSetting = application.getJobSettingHolder();
			jobSetting.setImportDefaultData(map);
		}

		@Override
		protected ItemList getExportItem(int itemid) {
			ItemList item = null;
			// Id 1 maps to the default item and id 2 to the customize item. Example for a higher
			// id: 7 gives (7 - 3) / 3 + 1 = 2 and (7 - 3) % 3 = 1, so it is the icon item of
			// program 2.
			if (itemid == ID_DEFAULT) {
				item = new DefaultItem(itemid);
			} else if (itemid == ITEM_ID_CUSTOMIZE) {
				item = new CustomizeItem(itemid);
			} else {
				// Ids above 2 cycle through name, icon and data items by (itemid - 3) % 3.
				// Example: id 3 gives program 1 name, id 4 gives program 1 icon, and id 5 gives
				// program 1 data.
				int progNo = (itemid - ITEM_ID_CUSTOMIZE - 1) / 3 + 1;
				final int type = (itemid - ITEM_ID_CUSTOMIZE - 1) % 3;
				// The three cases cover every remainder when itemid is 3 or more; a remainder
				// matching no case leaves item null.
				switch (type) {
				case 0:
					item = new ProgramNameItem(itemid, progNo);
					break;
				case 1:
					item = new ProgramIconItem(itemid, progNo);
					break;
				case 2:
					item = new ProgramDataItem(itemid, progNo);
					break;
				}
			}

			return item;
		}

		@Override
		protected String getCustomizeSetting() {
			SmartFaxApplication application = (SmartFaxApplication) getApplication();
			FaxJobSettingDataHolder jobSetting = application.getJobSettingHolder();

			List<IconLayoutInfo> iconLayoutInfoList = jobSetting.getCommonSetting();
			// When no common layout has been saved yet, the factory layout is set up first and
			// exported in its place.
			if (iconLayoutInfoList.size() == 0) {
				jobSetting.setFctIconLayoutInfoList();
				iconLayoutInfoList = jobSetting.getFactorySetting();
			}
			String jsonView = FaxJobSettingDataHolder.encJsonData(iconLayoutInfoList);

			return jsonView;
		}

		@Override
		protected void setCustomizeSetting(String data) {
			final SmartFaxApplication application = (SmartFaxApplication) getApplication();
			final FaxJobSettingDataHolder jobSetting = application.getJobSettingHolder();

			List<IconLayoutInfo> iconLayoutInfoList = SmartFaxPersonalize.getIconLayoutInfoList(data);  //jsonティキスト→ IconLayoutInfoリスト
			// The imported layout is always saved as the common setting; the layout type check
			// below only decides whether it is applied at once.
			jobSetting.saveCommonSetting(iconLayoutInfoList);

			int layoutType = AccessRoles.getLayoutType(application.getAuthSettingDataHolder(),
					application.getConfigurationDataHolder());

			// レイアウトタイプが 2 以外の場合は共通設定を反映
			if (layoutType != 2) {
				jobSetting.setCommonSetting();
			}
		}

		@Override
		protected boolean isValidateItemId(int itemid) {

			// The default and customize item ids are accepted; program ids return false.
			if (itemid == ID_DEFAULT || itemid == ITEM_ID_CUSTOMIZE) {
				return true;
			}

			return false;
		}

	}

}
