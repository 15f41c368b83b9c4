/*
 * Contract a hosting activity fulfils for screen fragments. It covers event sending and receiver
 * registration by filter, touch and view enabling, the soft keyboard, dropdowns, the option menu,
 * toasts and dialog state, and it gives access to the application and its service.
 * SmartAppFragment captures it in onAttach when the activity implements it, registers itself as a
 * receiver, and unregisters in onDetach.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * UI統括クラス
 */
public interface UIManager {
    static final String FRAGMENT_WAIT_CLEAR_ADDRESS = "smartapp.waitClearAddress";

    static final String FRAGMENT_PLEASEWAIT = "smartapp.pleasewait";
    static final String FRAGMENT_PLEASEWAIT_OFFLINE = "smartapp.pleasewaitOffline";
    static final String FRAGMENT_PLEASEWAIT_IN_COUNTDOWN_TIME_UP = "smartapp.pleasewaitInCountDownTimeUp";
    static final String FRAGMENT_PLEASEWAIT_GETTING_CONFIG = "smartapp.pleasewaitgettingconfig";
    static final String FRAGMENT_PLEASEWAIT_IN_LEGACYSWITCHING = "smartapp.pleasewaitLegacySwitching";

    // 下部バナーを無効
    static final String INVALIDATE_LOWER_BANNER_IF = "jp.co.velralio.advop.banner.INVALIDATE_LOWER_BANNER";

    Fragment getCurrentFragment();

    /**
     * SmartAppFragment uses this form for transition and dialog-close events, with no explicit
     * receiver.
     */
    void sendUIEvent(UIEvent event);

    void sendUIEvent(UIEventReceiver receiver, UIEvent event);

    /**
     * SmartAppFragment registers itself here with a filter built from getActions and pairs it with
     * unregisterUIEventReceiver in onDetach.
     */
    void registerUIEventReceiver(UIEventReceiver receiver, UIEventFilter filter);

    void unregisterUIEventReceiver(UIEventReceiver receiver);

    void returnBackkey(GenericId finishcd);

    SmartAppApplication getSmartAppApplication();

    /**
     * SmartAppFragment.setViewEnabled forwards here only when a manager is attached.
     */
    void setViewEnabled(View v, boolean enabled);

    void setTouchable(boolean isTouchable);

    void setTouchable(boolean isTouchable, long delaystart);

    void setMultiTouchable(boolean multiTouchable);

    void setUserWait(boolean userwaiting);

    boolean isTouchable();

    boolean isTouchableInProcessingAndPending();

    /**
     * Read by SmartAppFragment when a pop-enter animator is created; false makes that animator run
     * with zero duration.
     */
    boolean isResumeEnd();

    boolean isOpenSkb();

    void openSkb(EditText edittext, View sourceView);

    void openSkb(EditText edittext, View sourceView, Integer textboxType);

    void setInvalidateLowerBanner(boolean invalid, int reason);

    /**
     * SmartAppFragment checks the result for null before executing its back-button command.
     */
    SmartAppService getAppService();

    void notifyEditorActionDone();

    void notifyEditorActionDone(MotionEvent ev);

    void closeSkb();

    void closeDropdownList();

    void showOptionMenu();

    void hideOptionMenu();

    void updateOptionMenu();

    void showToast(String str, int duration);

    /**
     * Overload taking a resource id; SmartAppFragment exposes both forms through showToast.
     */
    void showToast(int resID, int duration);

    boolean isShowDialog();

    boolean isShowProcessing();

    int getChangedConfigurations(Configuration newConfig);
}
