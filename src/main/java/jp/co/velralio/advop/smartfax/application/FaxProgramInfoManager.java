/*
 * Sets up the shared program manager for fax with a limit of 100 programs and icon code 4, and
 * supplies the default icon array resource.
 */
package jp.co.velralio.advop.smartfax.application;

import android.app.Application;

import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

/**
 * プログラム情報の管理クラス
 * 
 */
public class FaxProgramInfoManager extends ProgramInfoManager {
	
	/**
	 * 送信用のアイコンコード
	 */
	private static final int ICON_CODE_FAX = 4;
	
	/**
	 * プログラムの最大数
	 */
	private static final int MAX_PROGRAM_COUNT = 100;

	/**
	 * コンストラクタ
	 * 
	 * @param application アプリケーション
	 */
	public FaxProgramInfoManager(Application application) {
		super(application, MAX_PROGRAM_COUNT, ICON_CODE_FAX);
	}

	@Override
	public int getDefaultIconsId() {
		return R.array.sys_icon_appsimpro_default;
	}

}
