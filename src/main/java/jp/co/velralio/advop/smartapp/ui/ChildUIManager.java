/*
 * Contract for a screen that exposes the Fragment it currently shows as its child.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.app.Fragment;

public interface ChildUIManager {

	/**
	 * 現在表示中の子画面を取得する
	 * 
	 * @return 子画面
	 */
	Fragment getCurrentFragment();

}
