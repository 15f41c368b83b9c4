/*
 * Shows the currently selected original size on the fax send-setting screen as a tappable panel,
 * and opens the size-setting screen when tapped. The panel reads the size from
 * FaxJobSettingDataHolder and shows it either as an icon with one label or as two text lines. A
 * start-from setting can force the size to A2 or B3. For a continuing job the forced size is
 * written into the job settings, while for a first-sheet start only the display changes. In both
 * cases the panel is grayed out. onCreateView and the job-setting update receiver run the same
 * refresh sequence, and a state change reruns it only while the job is in
 * stop-next-original-and-continue.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;

public class OriginalSizeFragment extends SmartAppCustomPanelFragment {

    private static final String TAG = "UI:SS:OSizeFrg";

    /**
     * Root of the inflated panel, set in onCreateView; every refresh step looks up its child views
     * through it.
     */
    private View mRootView;

    /**
     * Alpha levels applied by setViewEnable: full opacity for an enabled panel, 0.3 to gray it
     * out.
     */
    static final float ALPHA_NORMAL_FLOAT      = 1.0f ;
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f ;

    /**
     * Receivers for fax-specific events, consulted by getActionReceiver only after mUIEventMap has
     * no match.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The enable state is reset from the admin check first, so the forced
                    // start-from steps below can still gray the panel out afterwards; in the
                    // reverse order they would be re-enabled.
                    setViewEnable(mRootView, isIconEnable());
                    SmartFaxJobs smartFaxJobs = getSmartFaxJobs();
                    // A continuing job with a second-sheet start-from setting writes the forced
                    // size into the job settings before setResource reads them, so the panel then
                    // shows that size.
                    if (smartFaxJobs != null && smartFaxJobs.isJobStopNextOriginalAndContinue()) {
                        startFromContinueJobSetResource();
                    }
                    setResource();
                    // Runs after setResource because it only overwrites the displayed text and
                    // image; if it ran earlier, setResource would replace them with the stored
                    // size.
                    starFromFirstSheetSetResource();
                }
            });
        }
    };

    /**
     * Receivers for generic UI events: a state change refreshes the panel only while
     * isJobStopNextOriginalAndContinue is true, and unlike the job-setting update it does not
     * reapply the admin enable check.
     */
    final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class){
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxJobs smartFaxJobs = getSmartFaxJobs();
                    if (smartFaxJobs != null && smartFaxJobs.isJobStopNextOriginalAndContinue()) {
                        startFromContinueJobSetResource();
                        setResource();
                        starFromFirstSheetSetResource();
                    }
                }
            });
        }
    };

    public static Fragment newInstance() {
        return new OriginalSizeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRootView = inflater.inflate(
                R.layout.fragment_send_setting_original_size_panel, container, false);

        View image = mRootView.findViewById(R.id.btn_set_original_size);
        image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A click is dropped while the UI manager reports it is not touchable; the flag is
                // cleared before the event is sent, so further taps are ignored while it stays
                // false.
                if(!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    return;
                }
                getUIManager().setTouchable(false);
                Buzzer.onBuzzer(0);
                // UIEvent発行
                ParamSet param = new ParamSet();
                // A new size-setting fragment travels in the event parameters under the key
                // FRAGMENT and is shown through UIEVENT_SHOW_BASE_SETTING.
                param.put("FRAGMENT", OriginalSizeSettingFragment.newInstance());
                getUIManager().sendUIEvent(new UIEvent(getActivity(),
                        UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
            }
        });
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                SmartFaxPersonalize custom =
                        ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
                // Returning true while personalization is in EDIT state consumes the touch, so the
                // click listener does not fire and the settings screen stays closed in edit mode.
                return custom.getCustomState() == SmartFaxPersonalize.CustomState.EDIT;
            }
        });

        // The initial build follows the same order as the job-setting update receiver: admin
        // enable check, continue-job override, stored-size display, first-sheet override.
        setViewEnable(mRootView, isIconEnable());

        SmartFaxJobs smartFaxJobs = getSmartFaxJobs();
        if (smartFaxJobs != null && smartFaxJobs.isJobStopNextOriginalAndContinue()) {
            startFromContinueJobSetResource();
        }
        setResource();
        starFromFirstSheetSetResource();

        return mRootView;
    }

    @Override
    protected GenericId[] getActions() {
        // Both events are registered here, and getActionReceiver maps each one to its receiver.
        return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                 UIEventId.UIEVENT_CHANGE_STATE };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Looks in the generic map first, then in the fax map; an action found in neither yields
        // null.
        UIEventReceiver ret = mUIEventMap.get(action);

        if (null == ret) {
            ret = mFaxUIEventMap.get(action);

            if (null == ret) {
                ret = null ;
            }
        }

        return ret;
    }

    /**
     * Fills the panel from the stored original size, choosing a mode by whether the holder has a
     * matching image; INVISIBLE rather than GONE keeps each hidden view's space, so the layout
     * does not shift between the two modes.
     */
    private void setResource(){
        FaxUIManager faxuimanager = (FaxUIManager)getUIManager();
        SmartFaxService smartFaxService = faxuimanager.getFaxService();
        FaxJobSettingDataHolder fDataHolder = smartFaxService.getJobSettingHolder();

        TextView textVsmall1 = (TextView)mRootView.findViewById(R.id.original_size_text);
        TextView textVsmall2 = (TextView)mRootView.findViewById(R.id.txt_feedback1);
        TextView textVsmall3 = (TextView)mRootView.findViewById(R.id.txt_feedback2);
        ImageView imageView = (ImageView)mRootView.findViewById(R.id.icon_papertype);
        Drawable drawableImg = fDataHolder.getSelectedOriginalSizeImg(getResources());

        // 対応゛Drawableイメージがある場合

        if(drawableImg != null){
            textVsmall1.setVisibility(View.VISIBLE);
            textVsmall2.setVisibility(View.INVISIBLE);
            textVsmall3.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            Integer originalSizeID = fDataHolder.getSelectedOriginalSizeId();
            // The stored value is a string resource id, passed to setText(int); when it is null
            // the none string is shown instead.
            textVsmall1.setText(originalSizeID!=null?originalSizeID.intValue()
                    : R.string.txid_fax_none);
            imageView.setImageDrawable(drawableImg);
        }
        // 対応゛Drawableイメージが無い場合
        else{
            textVsmall1.setVisibility(View.INVISIBLE);
            textVsmall2.setVisibility(View.VISIBLE);
            textVsmall3.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            String text2 = null;
            String text3 = null;
            // AUTO and MIXED put the auto label on the first line and the holder's size text on
            // the second; every other size puts its text on the first line and leaves the second
            // empty.
            switch (fDataHolder.getSelectedOriginalSize()) {
                case AUTO:
                case MIXED:
                    text2 = getResources().
                        getString(R.string.txid_fax_txsetting_btn_org_size_auto);
                    text3 = fDataHolder.getSelectedOriginalSizeText(getResources());
                    break;
                default:
                    text2 = fDataHolder.getSelectedOriginalSizeText(getResources());
                    text3 = "";
                    break;
            }

            textVsmall2.setText(text2);

            List<OriginalSize> originalSizeList = fDataHolder.getSupportedOriginalSizeList();
            // The second line is kept only when the device supports MIXED; otherwise it is
            // cleared, even for AUTO.
            if (originalSizeList.contains(OriginalSize.MIXED)) {
                textVsmall3.setText(text3);
            } else {
                textVsmall3.setText("");
            }
        }
    }

    /**
     * Display-only override used by starFromFirstSheetSetResource: it switches to icon mode and
     * writes nothing to the job settings. Only A2 landscape and B3 landscape get a label and the
     * landscape icon; any other size changes only visibility and leaves the earlier text and image
     * in place.
     */
    private void setResource(OriginalSize mOriginalSize){
        TextView textVsmall1 = (TextView)mRootView.findViewById(R.id.original_size_text);
        TextView textVsmall2 = (TextView)mRootView.findViewById(R.id.txt_feedback1);
        TextView textVsmall3 = (TextView)mRootView.findViewById(R.id.txt_feedback2);
        ImageView imageView = (ImageView)mRootView.findViewById(R.id.icon_papertype);

        textVsmall1.setVisibility(View.VISIBLE);
        textVsmall2.setVisibility(View.INVISIBLE);
        textVsmall3.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        switch (mOriginalSize) {
        case ISO_A2_LANDSCAPE:
            textVsmall1.setText(getResources().getString(R.string.txid_fax_txsetting_btn_a2));
            imageView.setImageDrawable(ImageResource.getImageDrawable(
                    getResources(), R.raw.icon_paperorient_oriinalland));
            break;
        case JIS_B3_LANDSCAPE:
            textVsmall1.setText(getResources().getString(R.string.txid_fax_txsetting_btn_b3));
            imageView.setImageDrawable(ImageResource.getImageDrawable(
                    getResources(), R.raw.icon_paperorient_oriinalland));
            break;
        default:
            break;
        }

    }

    /**
     * ボタンアイコンの有効化チェック
     */
    boolean isIconEnable() {
        // False when the auth settings mark the user as a prohibited admin user, which grays out
        // the panel through setViewEnable.
        SmartFaxApplication application = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxAuthSettingDataHolder dataHolder = (FaxAuthSettingDataHolder) application.getAuthSettingDataHolder();
        return !dataHolder.isProhibitedAdminUser();
    }

    /** 継続ジョブ時のリソースを設定する **/
    private void startFromContinueJobSetResource() {
/*
        原稿サイズ
            ・「開始原稿サイズ」が「A2」の場合、原稿サイズは「A2」固定。
            ・「開始原稿サイズ」が「B3」の場合、原稿サイズは「B3」固定。
        */
        FaxJobSettingDataHolder dataHolder = (FaxJobSettingDataHolder) getUIManager().getSmartAppApplication()
                .getJobSettingHolder();

        // Only the second-sheet values act: A2 stores ISO A2 landscape and B3 stores JIS B3
        // landscape in the job settings, and the panel is grayed out so the size cannot be
        // changed; any other start-from value leaves both untouched.
        if (dataHolder.getSelectedStartFrom() == StartFrom.A2_2ND_SHEET) {
            dataHolder.setSelectedOriginalSize(OriginalSize.ISO_A2_LANDSCAPE);
            setViewEnable(mRootView, false);
        } else if (dataHolder.getSelectedStartFrom() == StartFrom.B3_2ND_SHEET) {
            dataHolder.setSelectedOriginalSize(OriginalSize.JIS_B3_LANDSCAPE);
            setViewEnable(mRootView, false);
        }
    }


    /** 1枚目から開始する場合のリソースを設定する **/
    private void starFromFirstSheetSetResource() {
/*
        原稿サイズ
            ・「開始原稿サイズ」が「A2」の場合、原稿サイズは「A2」固定。
            ・「開始原稿サイズ」が「B3」の場合、原稿サイズは「B3」固定。
        */
        FaxJobSettingDataHolder dataHolder = (FaxJobSettingDataHolder) getUIManager().getSmartAppApplication()
                .getJobSettingHolder();

        // First-sheet values change only what the panel shows, not the stored size, and gray the
        // panel out; any other value does nothing.
        if (dataHolder.getSelectedStartFrom() == StartFrom.A2_1ST_SHEET) {
            setResource(OriginalSize.ISO_A2_LANDSCAPE);
            setViewEnable(mRootView, false);
        } else if (dataHolder.getSelectedStartFrom() == StartFrom.B3_1ST_SHEET) {
            setResource(OriginalSize.JIS_B3_LANDSCAPE);
            setViewEnable(mRootView, false);
        }
    }

    /**
     * Returns null when the UI manager has no app service; every caller checks for null before
     * asking about the job state.
     */
    SmartFaxJobs getSmartFaxJobs() {
        SmartAppService smartAppService = getUIManager().getAppService();
        SmartFaxJobs smartFaxJobs = smartAppService == null ? null : (SmartFaxJobs) smartAppService.getJobs();

        return smartFaxJobs;
    }

    /**
     * A zero-length AlphaAnimation with fill-after leaves the view at the target alpha once it
     * ends, which gives an instant change to full or 0.3 opacity. The root view and the size
     * button are enabled or disabled together, and the button lookup is null-checked in case the
     * given view does not contain it.
     */
    void setViewEnable(View view, boolean bEnable) {
        if (bEnable) {
            AlphaAnimation aa = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
            aa.setDuration(0);
            aa.setFillBefore(false);
            aa.setFillAfter(true);
            view.startAnimation(aa);
        } else {
            AlphaAnimation aa = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
            aa.setDuration(0);
            aa.setFillBefore(false);
            aa.setFillAfter(true);
            view.startAnimation(aa);
        }
        view.setEnabled(bEnable);
        View button = view.findViewById(R.id.btn_set_original_size);
        if (button != null) {
            button.setEnabled(bEnable);
        }
    }
}
