/*
 * Shows a wait message taken from a string resource. While resumed it hides the option menu and
 * passes 0 to changeEnableBackButton; when paused it restores both, using the activity's
 * canUseBackButton value.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

/**
 * 処理中であることを表す「しばらくおまちください」の画面を表すFragment.<br>
 */
public class PleaseWaitFragment extends SmartAppFragment {

    /**
     * 本フラグメントのインスタンスを生成.<br>
     *
     * @return 本フラグメント
     */
    public static Fragment newInstance() {
        return new PleaseWaitFragment();
    }

    /** 表示する文字列. */
    private int mResId = R.string.txid_scmn_d_wait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.please_wait, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.dialog_guid_text);
        // The text is applied only when the view is created, so setText takes effect only if
        // called before onCreateView.
        textView.setText(mResId);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getUIManager().hideOptionMenu();
        changeEnableBackButton(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        getUIManager().showOptionMenu();
        // Requires the UI manager to be a SmartAppActivity; its canUseBackButton value replaces
        // the 0 passed in onResume.
        changeEnableBackButton(((SmartAppActivity) getUIManager()).canUseBackButton());
    }

    @Override
    protected GenericId[] getActions() {
        // Listens to no UI events, so there is no receiver to return.
        return new GenericId[] {};
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }

    /**
     *「しばらくおまちください」ダイアログの表示テキストを設定する.
     *
     * @param resId String resId
     */
    public void setText(int resId) {
        this.mResId = resId;
    }
}
