/*
 * Extends the preview float panel with two print options for stored received files, two-sided
 * printing and delete after printing, plus a start button. The option states live in a
 * StoredReceptionCommonData taken from the application in onCreateView. Clicking either option
 * flips its flag and redraws through updateView. updateView shows each option only when the fax
 * settings list supported values for it, and enables start only when manual printing of stored
 * reception files is listed. The line status, refreshed by state-change events, can force start
 * off in setEnabledStartButton whatever updateView asks for.
 */
package jp.co.velralio.advop.smartfax.ui.receive;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.StoredReceptionCommonData;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.preview.PreviewFloatFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;

public class StoredPreviewFloatFragment extends PreviewFloatFragment {
    private static final String TAG = "UI:RC:StrPrevFlFrg";

    /**
     * Check images mirroring the two option flags; each is null if the layout lacks its id, which
     * updateView guards against.
     */
    ImageView mBothSideButtonCheck;
    ImageView mDeleteAfterPrintButtonCheck;

    /**
     * Shared option flags; null until onCreateView fetches them, which is why updateView returns
     * early while it is null.
     */
    StoredReceptionCommonData mStoredReceptionCommonData;

    private String mTelLineStatus = "idle";

    /**
     * The tag goes into the fragment arguments, which Android keeps when it re-creates the
     * fragment.
     */
    public static Fragment newInstance(String targetTag) {
        Fragment fragment = new StoredPreviewFloatFragment();
        Bundle args = new Bundle();
        args.putString("TARGET_TAG", targetTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the current line status from the UI manager so the first updateView already
        // applies the line check.
        mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                UIEventId.UIEVENT_CHANGE_STATE
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // EnumMap.get yields null for a key of the other enum type, so the lookup falls through
        // from the UIEventId map to the fax map.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
            if (receiver == null) {
                receiver = null;
            }
        }
        return receiver;
    }

    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    // Falls back to the previous status when the key is missing, then redraws so
                    // setEnabledStartButton re-applies the line check.
                    mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
                    updateView();
                }
            });
        }
    };

    @Override
    protected void updateView() {
        // The base view is refreshed first; the early return below then skips this class's parts
        // when an event arrives before onCreateView has fetched the shared data.
        super.updateView();
        if (mStoredReceptionCommonData == null) {
            return;
        }
        // The base-class duplex view and the check image follow the same flag, so both always show
        // the same selection.
        View mDuplexPrint = getDuplexPrint();
        if (isSupportedPrintOnTwoSides()) {
            if (mBothSideButtonCheck != null) {
                mBothSideButtonCheck.setVisibility(View.VISIBLE);
                mBothSideButtonCheck.setSelected(mStoredReceptionCommonData.getPrintOnTwoSides());
            }
            if (mDuplexPrint != null) {
                mDuplexPrint.setVisibility(View.VISIBLE);
                mDuplexPrint.setSelected(mStoredReceptionCommonData.getPrintOnTwoSides());
            }
        } else {
            // GONE rather than INVISIBLE, so an unsupported option takes no layout space.
            if (mBothSideButtonCheck != null) {
                mBothSideButtonCheck.setVisibility(View.GONE);
            }
            if (mDuplexPrint != null) {
                mDuplexPrint.setVisibility(View.GONE);
            }
        }
        View mDeleteFile = getDeleteFile();
        if (isSupportedDeleteFileAfterPrinting()) {
            if (mDeleteAfterPrintButtonCheck != null) {
                mDeleteAfterPrintButtonCheck.setVisibility(View.VISIBLE);
                mDeleteAfterPrintButtonCheck.setSelected(mStoredReceptionCommonData
                        .getDeleteFileAfterPrinting());
            }
            if (mDeleteFile != null) {
                mDeleteFile.setVisibility(View.VISIBLE);
                mDeleteFile.setSelected(mStoredReceptionCommonData.getDeleteFileAfterPrinting());
            }
        } else {
            if (mDeleteAfterPrintButtonCheck != null) {
                mDeleteAfterPrintButtonCheck.setVisibility(View.GONE);
            }
            if (mDeleteFile != null) {
                mDeleteFile.setVisibility(View.GONE);
            }
        }
        // Runs last so that, after each redraw, the start button is settled by the support check
        // and by the line-status override in setEnabledStartButton.
        setEnabledStartButton(isSupportPrintStoredReceptionFile());
    }

    boolean isSupportPrintStoredReceptionFile() {
        FaxUIManager fuiMgr = (FaxUIManager) getUIManager();
        FaxJobSettingDataHolder jobSetting =
                fuiMgr.getFaxService().getJobSettingHolder();
        FaxSettingDataHolder faxSetting =
                jobSetting.getFaxSettingDataHolder();
        // Example: if the supported manual print list holds only other modes, this returns false
        // and the start button stays disabled.
        if (faxSetting.getSupportedManualPrintList().contains(ManualPrint.PRINT_STORED_RECEPTION_FILE)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onClickStart() {
        Buzzer.onBuzzer(0);
        getUIManager().sendUIEvent(new UIEvent(getActivity(),
                FaxUIEventId.UEVENT_CLICK_STARTBUTTON_STORED_RECEPTION_FILE, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        TextView title = (TextView) rootView.findViewById(R.id.txt_doc_title);
        title.setText(R.string.txid_fax_storedrxfiles_txt_disp_page);

        // data hold
        SmartFaxApplication application =
                (SmartFaxApplication) getUIManager().getSmartAppApplication();
        // Obtained from the application, so the option toggles read and write that object rather
        // than fields of this fragment.
        mStoredReceptionCommonData = application.getStoredReceptionCommonData();

        // duplexprint check image
        mBothSideButtonCheck = (ImageView) rootView.findViewById(R.id.btn_duplexprint_check);

        //deleteprint check image
        mDeleteAfterPrintButtonCheck = (ImageView) rootView.findViewById(R.id.btn_deletefile_check);
        // Called here because the shared data and check images were still null during any earlier
        // updateView.
        updateView();
        return rootView;
    }

    @Override
    protected void onClickDuplexPrint() {
        Buzzer.play(0);
        Logger.i(TAG, "onClickDuplexPrint()");
        // Flips the two-sided flag; the redraw then updates both the check image and the
        // base-class duplex view.
        if (mStoredReceptionCommonData.getPrintOnTwoSides()) {
            mStoredReceptionCommonData.setPrintOnTwoSides(false);
        } else {
            mStoredReceptionCommonData.setPrintOnTwoSides(true);
        }
        updateView();
    }

    @Override
    protected void onClickDeleteFile() {
        Buzzer.play(0);
        Logger.i(TAG, "onClickDeleteFile()");
        // Flips the delete-after-printing flag in the shared data; updateView then refreshes both
        // views bound to it.
        if (mStoredReceptionCommonData.getDeleteFileAfterPrinting()) {
            mStoredReceptionCommonData.setDeleteFileAfterPrinting(false);
        } else {
            mStoredReceptionCommonData.setDeleteFileAfterPrinting(true);
        }
        updateView();
    }

    private boolean isSupportedPrintOnTwoSides() {
        boolean isSupported;
        FaxUIManager mFuiMgr = (FaxUIManager) getUIManager();
        FaxJobSettingDataHolder jobSetting = mFuiMgr.getFaxService().getJobSettingHolder();
        FaxSettingDataHolder faxSetting = jobSetting.getFaxSettingDataHolder();

        List<Boolean> printOnTwoSidesList = faxSetting.getSupportedPrintOnTwoSidesList();
        // A null or empty list hides the option; any entry, even a single false, counts as
        // supported.
        if (printOnTwoSidesList == null || printOnTwoSidesList.size() == 0) {
            isSupported = false;
        } else {
            isSupported = true;
        }

        return isSupported;
    }

    private boolean isSupportedDeleteFileAfterPrinting() {
        boolean isSupported;
        FaxUIManager mFuiMgr = (FaxUIManager) getUIManager();
        FaxJobSettingDataHolder jobSetting = mFuiMgr.getFaxService().getJobSettingHolder();
        FaxSettingDataHolder faxSetting = jobSetting.getFaxSettingDataHolder();

        List<Boolean> deleteFileAfterPrintingList =
                faxSetting.getSupportedDeleteFileAfterPrintingList();
        // Same rule as for two-sided printing: the option is shown only when the supported list
        // has at least one entry.
        if (deleteFileAfterPrintingList == null || deleteFileAfterPrintingList.size() == 0) {
            isSupported = false;
        } else {
            isSupported = true;
        }

        return isSupported;
    }

    @Override
    protected void setEnabledStartButton(boolean enable) {
        // Forces false whenever isOnhookHandset holds for the stored status, before the base class
        // applies the value, so neither updateView nor a state event can enable start in that
        // status.
        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            enable = false;
        }

        super.setEnabledStartButton(enable);
    }
}
