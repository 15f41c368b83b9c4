/*
 * Shows a panel button that opens the send-later popup and shows the send-later time currently
 * chosen, or a "none" image and text when no time is set. onCreate seeds the telephone-line status
 * from FaxUIManager. onCreateView then inflates the views and calls setScanSettingData and
 * setButtonState, in that order. Change-state and job-setting events reach this fragment through
 * getActions and getActionReceiver, and both refresh the same display and button availability. A
 * tap sends a show-popup event that carries a new SendLaterSettingFragment.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

public class SendLaterFragment extends SmartAppCustomPanelFragment implements
        View.OnClickListener {

    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
    static final float ALPHA_NORMAL_FLOAT = 1.0f;

    private static final String TAG = "SF:UI:SS:SendLaterFrg";
    /** Button to open "Send Later" popup window. */
    private RelativeLayout mSendLater;

    /** Status of the top icon. */
    private ImageView mImgTopPictOn;

    private TextView mTextLater;
    /**
     * Set only by convertTwelveHours and read by getAmPmString, so it holds a meaningful value
     * only after a 12-hour conversion in the same setScanSettingData pass.
     */
    private boolean mIsAmSelect = false;
    /**
     * Holds the hour read from FaxSettingDataHolder; for north_america it is overwritten in place
     * with its 12-hour form before formatting.
     */
    private Integer mHourCount;

    /**
     * Starts as "idle", is replaced in onCreate and by change-state events, and is the status
     * isIdle checks for the handset condition.
     */
    private String mTelLineStatus = "idle";

    private View mRootView;


    /**
     * Receivers for common UI events, looked up first by getActionReceiver.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();

                    FaxUIManager faxUIManager = (FaxUIManager) getUIManager();
                    // The status is taken only when the manager reports it receives line-status
                    // changes; passing the old value as the default keeps it when the parameter
                    // lacks TELLINE_STATE.
                    if (faxUIManager.isReceiveTelLineStatusChange()) {
                        mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
                    }
                    // Runs on every change-state event, even when the line status was not updated,
                    // so job-state changes also refresh availability.
                    setButtonState();
                }
            });
        }
    };

    /**
     * Receivers for fax-specific events; a job-setting update redraws the time text and then
     * re-evaluates availability.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new
            EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    setScanSettingData();
                    setButtonState();
                }
            });
        }
    };

    public static Fragment newInstance() {
        return new SendLaterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaxUIManager faxUIManager = (FaxUIManager) getUIManager();
        // Seeding the status here means the first setButtonState call in onCreateView already uses
        // the current line state.
        mTelLineStatus = faxUIManager.getCurTelLineStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // キー配置XMLを読み込む
        mRootView = inflater.inflate(R.layout.fragment_further_setting_send_later_panel,
                container, false);

        mSendLater = (RelativeLayout) mRootView.findViewById(R.id.btn_set_send_later);

        // ボタンタップ時のイベントリスナの定義
        mRootView.setOnClickListener(this);
        // Returning true consumes the touch while personalization is in EDIT state, so the click
        // listener does not fire during editing.
        mRootView.setOnTouchListener(new View.OnTouchListener () {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                SmartFaxPersonalize aftersupporterPersonalize = ((SmartFaxService)
                        getUIManager().getAppService()).getSmartFaxPersonalize();
                return aftersupporterPersonalize.getCustomState() ==
                        SmartFaxPersonalize.CustomState.EDIT;
            }
        });

        mImgTopPictOn = (ImageView) mRootView.findViewById(R.id.top_pict_on);

        // タイトルを表示
        TextView textTitle = (TextView) mRootView.findViewById(R.id.txt_title);
        textTitle.setText(R.string.txid_fax_txsetting_btn_send_later);

        mTextLater = (TextView) mRootView.findViewById(R.id.text_later);

        // Must run after the view lookups above, because both methods use mTextLater,
        // mImgTopPictOn and mSendLater.
        setScanSettingData();
        setButtonState();

        return mRootView;
    }

    // ----------------------------------------------------
    // View.OnClickListener Implementation
    // ----------------------------------------------------
    @Override
    public void onClick(View v) {
        // Touchability is cleared before the popup event is sent, so repeated taps are ignored
        // until the flag is set true again.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore click");
            return;
        }
        getUIManager().setTouchable(false);
        Buzzer.play(0); // ボタンクリック音を再生

        // ポップアップ画面で使用するParameterを設定
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", SendLaterSettingFragment.newInstance());

        // ポップアップ画面表示のイベントを送信
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

    /**
     * Each action listed here has its receiver in one of the two maps.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE,
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
            };
    }

    /**
     * Searches the common map first, then the fax map; an action found in neither yields null.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
        }
        return receiver;
    }

    /**
     * Reads the send-later selection from FaxSettingDataHolder and renders either the formatted
     * time with the top icon or the "none" image and text.
     */
    private void setScanSettingData() {
        SmartFaxApplication smartFaxApplication =
                (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSettingDataHolder = smartFaxApplication
                .getFaxSettingDataHolder();
        ImageView imgSettingNone = (ImageView) mRootView.findViewById(R.id.img_setting_none);
        TextView textSettingNone = (TextView) mRootView.findViewById(R.id.txt_setting_none);
        if (faxSettingDataHolder.getSelectedSendLater()) {
            mHourCount = faxSettingDataHolder.getSelectedSendLaterTimeHour();
            String destination = smartFaxApplication.getMachineStatus().getDestination();
            boolean isNA = "north_america".equals(destination);
            if (isNA) {
                convertTwelveHours();
            }

            // Example: hour 0, minute 5 in north_america gives "12:05" plus the AM string, and
            // hour 13 gives "01:05" plus PM; elsewhere, hour 13 gives "13:05" with no suffix.
            String amPmString = isNA ? getAmPmString(): "";
            String hour = String.format("%02d", mHourCount);
            String minute = String.format("%02d", faxSettingDataHolder
                    .getSelectedSendLaterTimeMinute());
            mTextLater.setText(hour + ":" + minute + amPmString);
            mImgTopPictOn.setVisibility(View.VISIBLE);
            imgSettingNone.setVisibility(View.INVISIBLE);
            textSettingNone.setVisibility(View.INVISIBLE);
        } else {
            // The top icon uses GONE, while the "none" views are only made INVISIBLE in the other
            // branch, so they keep their layout space.
            mTextLater.setText("");
            mImgTopPictOn.setVisibility(View.GONE);
            imgSettingNone.setVisibility(View.VISIBLE);
            textSettingNone.setVisibility(View.VISIBLE);
        }
    }

    private String getAmPmString() {
        return mIsAmSelect ? getResources().getString(
                R.string.txid_fax_txsetting_btn_send_later_am)
                        : getResources().getString(
                                R.string.txid_fax_txsetting_btn_send_later_pm);
    }

    /**
     * Maps 0 to 12 AM, 1–11 to AM unchanged, 12 to 12 PM and 13–23 to 1–11 PM by subtracting 12.
     */
    private void convertTwelveHours() {
        if (mHourCount < 12) {
            mIsAmSelect = true;
            if (mHourCount == 0) {
                mHourCount = 12;
            }
        } else {
            mIsAmSelect = false;
            if (mHourCount != 12) {
                mHourCount = mHourCount - 12;
            }
        }
    }

    /**
     * Returns true only when the fax service exists, isOnhookHandset is false for the stored line
     * status, and the jobs object is either absent or not in the isJobStopNextOriginalAndContinue
     * state.
     */
    private boolean isIdle() {
        boolean isReserve;
        SmartFaxService smartFaxService = (SmartFaxService) getUIManager().getAppService();
        if (smartFaxService == null || SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            isReserve = false;
        } else {
            SmartAppService smartAppService = getUIManager().getAppService();
            if (smartAppService != null) {
                SmartFaxJobs smartFaxJobs = (SmartFaxJobs) smartAppService.getJobs();
                // A null jobs object counts as available.
                isReserve = smartFaxJobs == null || !smartFaxJobs.isJobStopNextOriginalAndContinue();
            } else {
                isReserve = false;
            }
        }
        return isReserve;
    }
     /** ボタンの状態を設定
     *
     */
    private void setButtonState() {
        // Availability is recomputed from scratch each time, so every event path converges on the
        // same state.
        if (isIdle()) {
            KeyAvailability.setKeyAvailability(mSendLater, true);
        } else {
            KeyAvailability.setKeyAvailability(mSendLater, false);
        }
    }
}
