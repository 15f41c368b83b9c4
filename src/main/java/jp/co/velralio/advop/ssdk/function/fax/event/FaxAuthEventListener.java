package jp.co.velralio.advop.ssdk.function.fax.event;

import java.util.LinkedHashMap;

/**
 * Listener for authorization event of Fax core
 */

public interface FaxAuthEventListener {

	/**
	 * Method invoked when authorization setting changed
	 * 
	 * @param settingResults New authorization setting.
	 */
	public void onAuthSettingResultChange(LinkedHashMap<String, Boolean> settingResults);

	/**
	 * Method invoked when authorization state changed
	 * 
	 * @param stateResults New authorization state.
	 */
	public void onAuthStateResultChange(LinkedHashMap<String, String> stateResults);

}
