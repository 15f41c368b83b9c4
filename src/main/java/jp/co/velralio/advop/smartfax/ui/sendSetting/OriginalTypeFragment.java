/*
 * Shows the selected original type on the fax send-setting screen as an icon and a label, both
 * read from FaxJobSettingDataHolder by setResource. A tap sends UIEVENT_SHOW_SPREAD_CARD carrying
 * the original-type card type and this panel's root view. The panel redraws and rechecks its
 * enable state on UIEVENT_UPDATE_JOB_SETTING, its only registered event. It is grayed out and
 * disabled for a prohibited admin user.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.SpreadCard;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

public class OriginalTypeFragment extends SmartAppCustomPanelFragment {

    private static final String TAG = "SF:UI:SS:OrgTypeFrg";

    /**
     * Root of the inflated panel, set in onCreateView and read by setResource, the click handler
     * and the update receiver.
     */
    private View mRootView;

    /**
     * Alpha levels applied by setViewEnable: full opacity when enabled, 0.3 when grayed out.
     */
    static final float ALPHA_NORMAL_FLOAT      = 1.0f ;
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f ;

    /**
     * Single receiver: a job-setting update redraws the icon and label first, then reapplies the
     * admin enable check.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    setResource();
                    setViewEnable(mRootView, isIconEnable());
                }
            });
        }
    };

    public static Fragment newInstance() {
        return new OriginalTypeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRootView = inflater.inflate(
                R.layout.fragment_send_setting_original_type_panel, container, false);

        View btnOriginalType = mRootView.findViewById(R.id.btn_set_original_type);

        btnOriginalType.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // ブザー音を鳴らします。
                Buzzer.onBuzzer(0);

                // UIイベントにて原稿種類の設定画面の表示を行います。
                ParamSet param = new ParamSet();
                param.put("SPREAD_CARD", SpreadCard.CardType.TYPE_ORIGINAL_TYPE);
                // The panel's root view goes with the event under SPREAD_CARD_PARENTVIEW, next to
                // the card type under SPREAD_CARD.
                param.put("SPREAD_CARD_PARENTVIEW", mRootView);
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), FaxUIEventId.UIEVENT_SHOW_SPREAD_CARD, param));
            }
        });

        btnOriginalType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                SmartFaxPersonalize custom =
                        ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
                // Returning true in EDIT state consumes the touch, so the click listener does not
                // fire and no spread card opens in edit mode.
                return custom.getCustomState() == SmartFaxPersonalize.CustomState.EDIT;
            }
        });
        // Enable state and contents are set once here; later changes arrive through the update
        // receiver.
        setViewEnable(mRootView, isIconEnable());
        setResource();

        return mRootView;
    }

    @Override
    protected GenericId[] getActions() {
        // Only the job-setting update is registered, so no other event refreshes this panel.
        return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for any action other than the job-setting update.
        return mFaxUIEventMap.get(action);
    }

    private void setResource(){
        FaxUIManager faxuimanager = (FaxUIManager)getUIManager();
        SmartFaxService smartFaxService = faxuimanager.getFaxService();
        FaxJobSettingDataHolder fDataHolder = smartFaxService.getJobSettingHolder();

        ImageView imageView = (ImageView)mRootView.findViewById(R.id.icon_papertype);
        // The icon is replaced with the holder's image on every call.
        imageView.setImageDrawable(fDataHolder.getSelectedOriginalTypeImg(getResources()));

        Integer originalTypeId = fDataHolder.getSelectedOriginalTypeId();
        // The label changes only for a non-null string resource id; with null, the label keeps
        // whatever it showed before.
        if (originalTypeId != null) {
            TextView typeText = (TextView) mRootView.findViewById(R.id.txt_feed);
            typeText.setText(originalTypeId.intValue());
        }
    }

    /**
     * ボタンアイコンの有効化チェック
     */
    boolean isIconEnable() {
        // False when the auth settings mark the user as a prohibited admin user, which grays the
        // panel out through setViewEnable.
        SmartFaxApplication application = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxAuthSettingDataHolder dataHolder = (FaxAuthSettingDataHolder) application.getAuthSettingDataHolder();
        return !dataHolder.isProhibitedAdminUser();
    }

    /**
     * A zero-length AlphaAnimation with fill-after holds the view at full or 0.3 opacity after it
     * ends. The root and the original-type button are then enabled or disabled together, and the
     * button lookup is null-checked.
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
        View button = view.findViewById(R.id.btn_set_original_type);
        if (button != null) {
            button.setEnabled(bEnable);
        }
    }
}
