/*
 * Runs the confirm-destination popup, which can ask the user to type a fax destination again
 * before it is accepted. Each OK press goes through onClickOk. It keeps the first entry in
 * mEnterText and compares later entries with it. It hands control to the parent input screen only
 * once the number of matching repeats set in the destination setting holder is reached. The
 * current repeat count is sent as a UI event when the view is built and on every change, and
 * another event reports when the window closes.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;

public class AddressReEnterFragment extends AddressInputFragment {

    /** 前回入力内容*/
    CharSequence mEnterText;

    /**
     * newInstance.
     * @param destIndex destItem index of this item.(-1: new, others: specified)<br>
     */
    public static Fragment newInstance(final int destIndex) {
        Fragment f = new AddressReEnterFragment();
        Bundle args = new Bundle();

        args.putInt("DESTINDEX", destIndex);
        args.putSerializable("POPUPMODE",
                UIEventId.PopupMode.POPUP_ALWAYS);

        f.setArguments(args);
        return f;
    }


    /**
     * A destDataType of 1 makes selectDestinationSetting use the send-confirmation address list;
     * any other value uses the normal destination list.
     */
    public static Fragment newInstance(final int destIndex, final int destDataType) {
        Fragment f = new AddressReEnterFragment();
        Bundle args = new Bundle();

        args.putInt("DESTINDEX", destIndex);
        args.putInt("DEST_DATA_TYPE", destDataType);
        args.putSerializable("POPUPMODE",
                UIEventId.PopupMode.POPUP_ALWAYS);
        
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 入力回数と前回入力内容を初期化
        mEnterCount = 0;
        // Both are reset together, so the first OK press after creation counts as a first entry
        // with nothing to compare against.
        mEnterText  = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Sent only after the parent has built the view, so listeners get the current count as
        // soon as the window appears.
        notyfyUpdateReEnterCount(mEnterCount);

        // タイトル
        final TextView txtTitle = (TextView) v.findViewById(R.id.popup_title);
        txtTitle.setText(R.string.txid_fax_confirmdest_ttl);
        return v;
    }

    @Override
    protected DestinationSetting selectDestinationSetting(Bundle args) {
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        int destType = args.getInt("DEST_DATA_TYPE", 0);
        DestinationSetting setting = null;
        // 1: 送信確認の宛先
        if (destType == 1) {
            setting = destSetting.getDestinationSendConfirmAddress();
        } else {
            setting = destSetting.getDestinationSetting();
        }
        return setting;
    }


    /**
     * Number of extra matching entries required after the first one, read from the shared
     * destination holder on every call.
     */
    int getReEnterCount() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        return destSetting.getReEnterCount();
    }

    /**
     * Shown when a repeat entry differs from the first; the dialog travels by event under the
     * MESSAGE_INPUT_ERROR tag.
     */
    void showInvalidConfirmDialog() {
        DialogFragment dlg = new BlueDialogFragment.Builder()
                .setOpenBuzzer(1)
                .setMessage(R.string.txid_fax_dialg_msg_dest_is_incorrect, new String[0])
                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
                .setAppReset(false, true)
                .build();
        ParamSet param = new ParamSet();
        param.put("DIALOG_FRAGMENT", dlg);
        param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");

        // ダイアログを表示
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
    }

    private void removeDestItem() {
        UIEvent event = new UIEvent(getActivity(), FaxUIEventId.UIEVENT_DELETE_DEST_ITEM, null);
        getUIManager().sendUIEvent(event);
    }
    
    @Override
    protected void onClickOk() {
        // Example with getReEnterCount() returning 1: the first OK stores the text, and since 0 <
        // 1 it raises the count to 1 and clears the field. A second OK with the same text finds 1
        // < 1 false and hands over to the parent. With a value of 0, the first entry is accepted
        // at once.
        if (mEnterCount == 0) {
            mEnterText = getInputText();
            // IP fax destinations skip the repeat check and are accepted on the first entry.
            if (isIpFax()) {
                super.onClickOk();
                return;
            }
        } else {
            // TextUtils.equals treats two nulls as equal. A mismatch restarts the round at count
            // 0, so the next OK stores a new first entry.
            if (!TextUtils.equals(mEnterText, getInputText())) {
                showInvalidConfirmDialog();
                Buzzer.onBuzzer(0);
                clearInputText();
                mEnterCount = 0;
                notyfyUpdateReEnterCount(mEnterCount);
                updateView();
                return;
            }
        }
        if (mEnterCount < getReEnterCount()) {
            mEnterCount++;
            notyfyUpdateReEnterCount(mEnterCount);
            Buzzer.play(0);
            clearInputText();
        } else {
            super.onClickOk();
        }
    }

    @Override
    protected void onClickCancel() {
        
        // Taps are dropped while touch is off; this handler turns touch off itself before closing.
        if (!getUIManager().isTouchable()) {
            Logger.d("UI:AD:AddressInputFragment", "Ignore Click");
            return;
        }
        
        // Cancelling asks, by event, for the destination item under confirmation to be deleted
        // rather than kept.
        removeDestItem();

        // タッチ不可にする
        getUIManager().setTouchable(false);

        // ビープボタンを再生
        Buzzer.onBuzzer(0);

        // 自分自身を閉じる
        closeSelf();

    }

    @Override
    protected boolean isReEnterWindow() {
        return true;
    }

    @Override
    public void onDestroyView() {
        Logger.d("UI:AD:AddressInputFragment", "onDestroyView()");
        super.onDestroyView();
        // Listeners hear that the re-entry window is gone whenever its view is destroyed, whether
        // by OK, cancel or any other close.
        UIEvent event = new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLOSE_RE_ENTER, null);
        getUIManager().sendUIEvent(event);
    }

    private void notyfyUpdateReEnterCount(int count) {
        ParamSet param = new ParamSet();
        param.putInt("PARAM_RE_ENTER_COUNT", count);
        UIEvent event = new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_RE_ENTER_COUNT, param);
        getUIManager().sendUIEvent(event);
    }

    @Override
    protected void displayGuidance() {
        // Between entries of a round, an empty field shows the guidance in place of the input
        // rows. On the first entry, or once text is typed, the input rows stay visible.
        if (TextUtils.isEmpty(mEdit.getText()) && (mEnterCount != 0)) {
            mInput.setAlpha(0.0f);
            mInput2.setAlpha(0.0f);
            mInput3.setAlpha(0.0f);
            mGuid.setVisibility(View.VISIBLE);
        } else {
            mInput.setAlpha(1.0f);
            mInput2.setAlpha(1.0f);
            mInput3.setAlpha(1.0f);
            mGuid.setVisibility(View.INVISIBLE);
        }
    }
}
