/*
 * Drives the floating action panel for stored received fax documents, deciding which buttons are
 * usable from the current selection in the shared StoredReceptionCommonData and from the device
 * capability lists in FaxSettingDataHolder. updateView is the one place that recomputes button
 * state; it runs after the view is built, after each option toggle, and when either subscribed UI
 * event arrives. Start, preview and delete clicks lock touch input and hand the work to the UI
 * manager as events, while the two-sided and delete-after-print toggles write straight into the
 * shared data. The Start key also depends on the telephone line state, which is seeded in onCreate
 * and refreshed by state-change events.
 */
package jp.co.velralio.advop.smartfax.ui.receive;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.StoredReceptionCommonData;
import jp.co.velralio.advop.smartfax.application.StoredReceptionFileListData;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;

public class StoredReceptionFileFloatFragment extends SmartAppFragment implements View.OnClickListener {
    private static final String TAG = "UI:RC:SRFFF";

    /**
     * Opacity for disabled controls; enableButton and the Start key animation both dim to this
     * value.
     */
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
    static final float ALPHA_NORMAL_FLOAT = 1.0f;

    /**
     * Start key image, its glow overlay and the glow animation; the overlay is made visible and
     * animated only while Start is enabled.
     */
    ImageView mStartButton;
    ImageView mStartEffect;
    Animation mStartAnim;

    View mPreviewButton;
    View mDeleteButton;
    View mBothSideButton;
    ImageView mBothSideButtonCheck;
    View mDeleteAfterPrintButton;
    ImageView mDeleteAfterPrintButtonCheck;
    /**
     * Shared selection and print-option state, fetched from the application in onCreateView; it
     * stays null before then, and updateView does nothing while it is null.
     */
    StoredReceptionCommonData mStoredReceptionCommonData;

    /**
     * Last known telephone line state, read by setEnabledStartButton; it starts as "idle" and is
     * then overwritten from the UI manager in onCreate and by CHANGE_STATE events.
     */
    private String mTelLineStatus = "idle";
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /**
     * @return A new instance of fragment StoredReceptionFileFloatFragment.
     */
    public static Fragment newInstance() {
        StoredReceptionFileFloatFragment fragment = new StoredReceptionFileFloatFragment();
        return fragment;
    }

    /**
     * Receivers for generic UI events; a CHANGE_STATE event carrying no TELLINE_STATE value keeps
     * the previous line state but still triggers a redraw.
     */
    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    mTelLineStatus = param.getString("TELLINE_STATE",
                            mTelLineStatus);
                    updateView();
                }
            });
        }
    };

    /**
     * Receivers for fax-specific UI events, consulted after the generic map in getActionReceiver.
     */
    Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_STORED_RECEPTION_FILE_FLOAT, new UieventUpdateStoredReceptionFileFloatReceiver());
        }
    };

    /**
     * UIEVENT_UPDATE_STORED_RECEPTION_FILE_FLOATを受け取るクラス。
     */
    class UieventUpdateStoredReceptionFileFloatReceiver implements UIEventReceiver {

        @Override
        public void onReceiveUIEvent(UIEvent event) {
            Logger.d(TAG, "UIEVENT_UPDATE_STORED_RECEPTION_FILE_FLOAT:" + event.getParam());

            // The redraw is skipped while the fragment is detached.
            if (!isDetached()) {
                updateView();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds the line state so that the first updateView in onCreateView already sees the
        // current line; getUIManager must return a FaxUIManager here.
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        mTelLineStatus = uiManager.getCurTelLineStatus();
    }

    @Override
    protected GenericId[] getActions() {
        // Events this fragment subscribes to; each one has a receiver in exactly one of the two
        // maps.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_STORED_RECEPTION_FILE_FLOAT,
                UIEventId.UIEVENT_CHANGE_STATE
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {

        // Looks up the generic map first and then the fax map; an action found in neither yields
        // null.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
            if (receiver == null) {
                receiver = null; // 受信対象のイベントのみ取り扱う.
            }
        }
        return receiver;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        SmartFaxApplication faxApplication = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        // Must be set before the updateView call at the end of this method, since updateView reads
        // this object.
        mStoredReceptionCommonData = faxApplication.getStoredReceptionCommonData();

        View view = inflater.inflate(R.layout.smartfax_float_receive_doc_confirm, container,
                false);

        mStartButton = (ImageView) view.findViewById(R.id.img_start);
        mStartButton.setOnClickListener(this);
        mStartButton.setImageDrawable(ImageResource.createSelector(getResources(),
                R.raw.bt_start_n, R.raw.bt_start_w));

        mStartEffect = (ImageView) view.findViewById(R.id.img_start_effect);
        mStartEffect.setImageDrawable(ImageResource.getImageDrawable(getResources(),
                R.raw.bt_start_e));
        mStartAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startkey_animation);
        // A freshly inflated view normally reports itself enabled, so this call passes the change
        // check in setEnabledStartButton and applies the dimmed, glow-off look from the start.
        setEnabledStartButton(false);

        mPreviewButton = view.findViewById(R.id.btn_preview);
        mPreviewButton.setOnClickListener(this);
        mDeleteButton = view.findViewById(R.id.btn_delete_doc);
        mDeleteButton.setOnClickListener(this);
        mBothSideButton = view.findViewById(R.id.btn_both_side_print);
        mBothSideButton.setOnClickListener(this);
        mBothSideButtonCheck = (ImageView) view.findViewById(R.id.btn_both_side_print_check);
        mDeleteAfterPrintButton = view.findViewById(R.id.btn_delete_after_print);
        mDeleteAfterPrintButton.setOnClickListener(this);
        mDeleteAfterPrintButtonCheck = (ImageView) view.findViewById(R.id.btn_delete_after_print_check);
        // Runs only after every button reference above has been assigned, because updateView
        // addresses each of them.
        updateView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the glow and the alpha animations, detaches click listeners and drops the view
        // references when the view hierarchy goes away.
        if (mStartEffect != null) {
            mStartEffect.clearAnimation();
            mStartEffect = null;
        }
        if (mStartButton != null) {
            mStartButton.setOnClickListener(null);
            mStartButton.clearAnimation();
            mStartButton = null;
        }
        if (mPreviewButton != null) {
            mPreviewButton.setOnClickListener(null);
            mPreviewButton = null;
        }
        if (mDeleteButton != null) {
            mDeleteButton.setOnClickListener(null);
            mDeleteButton = null;
        }
        if (mBothSideButton != null) {
            mBothSideButton.setOnClickListener(null);
            mBothSideButton = null;
        }
        if (mDeleteAfterPrintButton != null) {
            mDeleteAfterPrintButton.setOnClickListener(null);
            mDeleteAfterPrintButton = null;
        }
    }

    @Override
    public void onClick(View view) {
        Logger.i(TAG, "onClick()");

        // Disabled buttons are ignored here as well, since enableButton and setEnabledStartButton
        // disable views rather than hiding them.
        if (!view.isEnabled()) {
            return;
        }

        // Start, preview and delete switch touch input off before sending their event, so a second
        // tap is ignored here until touch is turned back on; the two toggles leave touch on
        // because they only change local state.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
            return;
        }

        if (view == mStartButton) {
            getUIManager().setTouchable(false);
            Buzzer.onBuzzer(0);
            // Sent without parameters; the handler works from the shared selection data.
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UEVENT_CLICK_STARTBUTTON_STORED_RECEPTION_FILE, null));
        } else if (view == mPreviewButton) {
            getUIManager().setTouchable(false);
            Buzzer.onBuzzer(0);
            Logger.i(TAG, "onClick() preview");
            ParamSet param = new ParamSet();
            // The preview screen is passed as a new fragment instance under the FRAGMENT key of a
            // SHOW_BASE_SETTING event.
            param.put("FRAGMENT", StoredPreviewFragment.newInstance());
            UIEvent uiEvent = new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param);
            getUIManager().sendUIEvent(uiEvent);
        } else if (view == mDeleteButton) {
            getUIManager().setTouchable(false);
            Buzzer.onBuzzer(0);
            Logger.i(TAG, "onClick() delete");
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UEVENT_CLICK_DELETEBUTTON_STORED_RECEPTION_FILE, null));
        } else if (view == mBothSideButton) {
            Buzzer.onBuzzer(0);
            Logger.i(TAG, "onClick() bothSide");
            onClickBothSideButton();
        } else if (view == mDeleteAfterPrintButton) {
            Buzzer.onBuzzer(0);
            Logger.i(TAG, "onClick() deleteAfterPrint");
            onClickDeleteAfterPrintButton();
        }
    }

    /**
     * Inverts the two-sided flag in the shared data, then redraws so that the check mark and the
     * button selection follow the new value.
     */
    void onClickBothSideButton() {
        if (mStoredReceptionCommonData.getPrintOnTwoSides()) {
            mStoredReceptionCommonData.setPrintOnTwoSides(false);
        } else {
            mStoredReceptionCommonData.setPrintOnTwoSides(true);
        }
        updateView();
    }

    /**
     * Inverts the delete-after-print flag in the shared data, then redraws the panel.
     */
    void onClickDeleteAfterPrintButton() {
        if (mStoredReceptionCommonData.getDeleteFileAfterPrinting()) {
            mStoredReceptionCommonData.setDeleteFileAfterPrinting(false);
        } else {
            mStoredReceptionCommonData.setDeleteFileAfterPrinting(true);
        }
        updateView();
    }

    /**
     * The final state is the request ANDed with three conditions: the line is not on-hook handset,
     * the user is not the machine administrator, and the manual-print list contains
     * PRINT_STORED_RECEPTION_FILE. Only the handset check runs before the comparison with the
     * current state.
     */
    void setEnabledStartButton(boolean isEnable) {
        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            // オンフック且つハンドセットである場合は、Startキーを無効にする
            isEnable = false;
        }
        // Example: with Start already enabled and a request of true, nothing below runs, so the
        // administrator and capability checks are skipped. With Start disabled and a request of
        // true, they run and can force false again, which reapplies the dimmed look.
        if (mStartButton.isEnabled() != isEnable) {
            mAuthSettingDataHolder = ((SmartFaxApplication)getActivity().getApplication()).getAuthSettingDataHolder();
            if (mAuthSettingDataHolder.isMachineAdministrator()) {
                isEnable = false;
                Log.i(TAG, "Start button disable, baseuse login admin");
            }
            FaxUIManager uiManager = (FaxUIManager)getUIManager();
            SmartFaxApplication faxApplication = (SmartFaxApplication) uiManager.getSmartAppApplication();
            FaxJobSettingDataHolder faxJobSettingDataHolder = faxApplication.getJobSettingHolder();
            FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder
                    .getFaxSettingDataHolder();
            List<ManualPrint> SupportedManualPrintList =  faxSettingDataHolder.getSupportedManualPrintList();
            if (!SupportedManualPrintList.contains(ManualPrint.PRINT_STORED_RECEPTION_FILE)) {
                isEnable = false;
                Log.i(TAG, "Start button disable, baseuse not capable manual-print");
            }
            mStartButton.setEnabled(isEnable);

            // The glow is started only when it was invisible, so an already running glow is not
            // restarted.
            if (isEnable) {
                if (mStartEffect.getVisibility() == View.INVISIBLE) {
                    Logger.i(TAG, "startkey lightup START");
                    mStartEffect.setVisibility(View.VISIBLE);
                    mStartEffect.startAnimation(mStartAnim);
                }

                // A zero-duration alpha animation with fill-after holds the Start key at full
                // opacity once it ends; clearAnimation in onDestroyView removes this held look.
                AlphaAnimation anim = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
                anim.setDuration(0);
                anim.setFillBefore(false);
                anim.setFillAfter(true);
                mStartButton.startAnimation(anim);

            } else {
                if (mStartEffect.getVisibility() == View.VISIBLE) {
                    Logger.i(TAG, "startkey lightup STOP");
                    mStartEffect.setVisibility(View.INVISIBLE);
                    mStartEffect.clearAnimation();
                }

                // Same held-animation technique at 0.3 opacity, whereas the other buttons are
                // dimmed by enableButton through setAlpha.
                AlphaAnimation anim = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT,
                        ALPHA_HALF_BRIGHT_FLOAT);
                anim.setDuration(0);
                anim.setFillBefore(false);
                anim.setFillAfter(true);
                mStartButton.startAnimation(anim);
            }
        }
    }

    void updateView() {
        if (mStoredReceptionCommonData != null) {
            List<StoredReceptionFileListData> selectedItems = mStoredReceptionCommonData.getSelectedItems();

            // With an empty selection every action is disabled and clearCheckedItems is called.
            // Example: unchecking the last listed file disables all four buttons and Start.
            if (selectedItems.size() <= 0) {
                enableButton(mPreviewButton, false);
                enableButton(mDeleteButton, false);
                enableButton(mBothSideButton, false);
                enableButton(mDeleteAfterPrintButton, false);
                setEnabledStartButton(false);
                mStoredReceptionCommonData.clearCheckedItems();
            } else {
                enableButton(mPreviewButton, true);
                enableButton(mDeleteButton, true);
                enableButton(mBothSideButton, true);
                enableButton(mDeleteAfterPrintButton, true);
                // With a selection, Start is requested only if printing stored files is supported,
                // and setEnabledStartButton then applies its own further checks.
                setEnabledStartButton(isSupportPrintStoredReceptionFile());
            }

            // The two-sided option row is shown or removed purely on device support; when shown,
            // its selected state mirrors the shared flag, while enabling comes from the selection
            // branch above.
            if (isSupportedPrintOnTwoSides()) {
                if (mBothSideButtonCheck != null) {
                    mBothSideButtonCheck.setVisibility(View.VISIBLE);
                    mBothSideButtonCheck.setSelected(mStoredReceptionCommonData.getPrintOnTwoSides());
                }
                if (mBothSideButton != null) {
                    mBothSideButton.setVisibility(View.VISIBLE);
                    mBothSideButton.setSelected(mStoredReceptionCommonData.getPrintOnTwoSides());
                }
            } else {
                if (mBothSideButtonCheck != null) {
                    mBothSideButtonCheck.setVisibility(View.GONE);
                }
                if (mBothSideButton != null) {
                    mBothSideButton.setVisibility(View.GONE);
                }
            }

            // Same support-driven visibility rule for the delete-after-print row.
            if (isSupportedDeleteFileAfterPrinting()) {
                if (mDeleteAfterPrintButtonCheck != null) {
                    mDeleteAfterPrintButtonCheck.setVisibility(View.VISIBLE);
                    mDeleteAfterPrintButtonCheck.setSelected(mStoredReceptionCommonData.getDeleteFileAfterPrinting());
                }
                if (mDeleteAfterPrintButton != null) {
                    mDeleteAfterPrintButton.setVisibility(View.VISIBLE);
                    mDeleteAfterPrintButton.setSelected(mStoredReceptionCommonData.getDeleteFileAfterPrinting());
                }
            } else {
                if (mDeleteAfterPrintButtonCheck != null) {
                    mDeleteAfterPrintButtonCheck.setVisibility(View.GONE);
                }
                if (mDeleteAfterPrintButton != null) {
                    mDeleteAfterPrintButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Dims and disables a view together so that the look always matches clickability; a null view
     * is ignored.
     */
    void enableButton(View v, boolean isEnable) {
        if (v != null) {
            v.setAlpha(isEnable?ALPHA_NORMAL_FLOAT:ALPHA_HALF_BRIGHT_FLOAT);
            v.setEnabled(isEnable);
        }
    }

    /**
     * Reaches the setting holder through the fax service, unlike setEnabledStartButton, which goes
     * through the application; both test for PRINT_STORED_RECEPTION_FILE.
     */
    boolean isSupportPrintStoredReceptionFile() {
        FaxUIManager uiManager = (FaxUIManager)getUIManager();
        FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager.getFaxService().getJobSettingHolder();
        FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
        return faxSettingDataHolder.getSupportedManualPrintList().contains(ManualPrint.PRINT_STORED_RECEPTION_FILE);
    }

    /**
     * 両面印刷設定の対応可否をチェックする。
     */
    private boolean isSupportedPrintOnTwoSides() {
        FaxUIManager uiManager = (FaxUIManager)getUIManager();
        FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager.getFaxService().getJobSettingHolder();
        FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
        List<Boolean> list = faxSettingDataHolder.getSupportedPrintOnTwoSidesList();
        // A null or empty list counts as unsupported; the Boolean values inside the list are not
        // examined.
        return ((list != null) && (list.size() != 0));
    }

    /**
     * 印刷後削除設定の対応可否をチェックする。
     */
    private boolean isSupportedDeleteFileAfterPrinting() {
        FaxUIManager uiManager = (FaxUIManager)getUIManager();
        FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager.getFaxService().getJobSettingHolder();
        FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
        List<Boolean> list = faxSettingDataHolder.getSupportedDeleteFileAfterPrintingList();
        // Same rule: only a non-null, non-empty support list makes the delete-after-print option
        // appear.
        return ((list != null) && (list.size() != 0));
    }
}
