/*
 * Shows the shared program screen for fax as an always-popup, transparent fragment carrying the
 * operation and call mode. The fax UI manager stops receiving telephone line status changes from
 * view creation until the view is destroyed.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.ProgramFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

/**
 * Fax用のプログラム画面クラス。
 */
public class FaxProgramFragment extends ProgramFragment {
    private static final String TAG = "UI:Prg:FaxPrg";
	/**
	 * インスタンス作成メソッド。
	 */
	public static Fragment newInstance(String operation, String callMode){
		ProgramFragment fragment = new FaxProgramFragment();
		Bundle args = new Bundle();
		args.putString("operation", operation);
		args.putString("callMode", callMode);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		// 画面自体は透明にする
		args.putBoolean("transparent", true);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 表示中は回線状態の変化を受け取らない
		((FaxUIManager)getUIManager()).setReceiveTelLineStatusChange(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Restores the line-status notifications switched off in onCreateView, so they resume once
	 * this screen's view is gone.
	 */
	@Override
	public void onDestroyView() {
		((FaxUIManager)getUIManager()).setReceiveTelLineStatusChange(true);
		super.onDestroyView();
	}
}
