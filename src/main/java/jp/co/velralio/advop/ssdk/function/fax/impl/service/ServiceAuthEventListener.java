package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import java.util.LinkedHashMap;

/**
 * FaxService内でのAuth状態変更通知I/F
 */
public interface ServiceAuthEventListener {

	/**
	 * AUTH状態変更通知コールバック.
	 * 
	 * @param result
	 *            AUTH状態通知結果
	 */
	public void onAuthStateResultChange(LinkedHashMap<String, String> result);

	/**
	 * AUTH画面設定結果変更通知コールバック.
	 * 
	 * @param result
	 *            AUTH画面設定結果
	 */
	public void onAuthSettingResultChange(LinkedHashMap<String, Boolean> result);
}
