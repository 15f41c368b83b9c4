/*
 * Base screen fragment that hooks into the hosting activity when that activity implements
 * UIManager. On attach it registers itself for the actions its subclass lists. Each incoming event
 * goes first to the subclass's receiver for that action and otherwise to a built-in table that
 * handles back-press. Its animator hook sends a transition-enter event when a push-enter animation
 * ends and a transition-exit event when a pop-enter animation ends, or sends them at once when no
 * animator is loaded, with the fragment itself as parameter. The toast, back-button and dialog
 * helpers use the manager captured in onAttach, so they need an attached UIManager activity.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * SmartAppの画面（Fragment）
 */
public abstract class SmartAppFragment extends Fragment implements UIEventReceiver {
    private final static String TAG = "UI:AppFrg";

    /**
     * Set only in onAttach and only when the activity implements UIManager, otherwise it stays
     * null; onDetach does not clear it.
     */
    private UIManager mUIManager;
    /**
     * Fallback receivers keyed by action, filled by the anonymous EnumMap subclass's initializer;
     * onReceiveUIEvent consults it only when getActionReceiver returns null for the action.
     */
    final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            put(UIEventId.UIEVENT_BACKPRESSED, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    if (params != null) {
                        Object obj = params.get(UIEventId.PARAM_FRAGMENT);
                        // The event carries the target fragment under PARAM_FRAGMENT, and this
                        // identity check makes only that fragment run onBackPressed; other
                        // fragments, and events with no params, ignore it.
                        if (obj == SmartAppFragment.this) {
                            onBackPressed();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onAttach(Activity activity) {
        Logger.d(TAG, "onAttach:" + getClass().getSimpleName());
        super.onAttach(activity);
        // Registration needs both a UIManager activity and a non-null getActions result; an empty
        // array still registers, with a filter that has no actions added.
        if(activity instanceof UIManager) {
            mUIManager = (UIManager)activity;
            UIEventFilter filter = new UIEventFilter();
            GenericId[] actions = getActions();
            if(actions != null) {
                for(GenericId action : actions) {
                    filter.addAction(action);
                }
                mUIManager.registerUIEventReceiver(this, filter);
            }
        }
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach:" + getClass().getSimpleName());
        super.onDetach();
        // Unregisters whenever a manager was captured, including the case where getActions
        // returned null and nothing was registered.
        if(mUIManager != null) {
            mUIManager.unregisterUIEventReceiver(this);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // The log line reads mUIManager.isResumeEnd(), so the fragment must already be attached to
        // a UIManager activity when the fragment manager asks for an animator.
        Logger.d(TAG, "onCreateAnimator(" + transit + "," + enter + "," + nextAnim + "): isResumeEnd=" + mUIManager.isResumeEnd());
        Animator animator;
        // Only the entering fragment of OPEN (push) and CLOSE (pop) transitions is handled; the
        // exiting side and any other transit value reach the final return null.
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN: // push
                if(enter) {
                    // nextAnim 0 means no animation was requested; the animator is loaded here so
                    // a listener can be attached before it is handed back.
                    if (nextAnim != 0 && (animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim)) != null) {
                        animator.addListener(new Animator.AnimatorListener() {
                            // Set on cancel so that the onAnimationEnd which Animator delivers
                            // after onAnimationCancel does not send a second enter event.
                            private boolean mCancelled;

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mCancelled) return;
                                // The listener runs after the animation, so it checks for a
                                // manager before sending.
                                if (getUIManager() != null) {
                                    ParamSet param = new ParamSet();
                                    param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
                                    getUIManager().sendUIEvent(new UIEvent(
                                            getActivity(), UIEventId.UIEVENT_TRANSITION_ENTER, param));
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mCancelled = true;
                                if (getUIManager() != null) {
                                    ParamSet param = new ParamSet();
                                    param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
                                    getUIManager().sendUIEvent(new UIEvent(
                                            getActivity(), UIEventId.UIEVENT_TRANSITION_ENTER, param));
                                }
                            }
                        });
                        return animator;
                    } else {
                        // With no animator the enter event is sent immediately, so receivers get
                        // exactly one enter event whether or not an animation ran.
                        ParamSet param = new ParamSet();
                        param.put(UIEventId.PARAM_FRAGMENT, this);
                        getUIManager().sendUIEvent(new UIEvent(
                                getActivity(), UIEventId.UIEVENT_TRANSITION_ENTER, param));
                    }
                }
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE: // pop
                if(enter) {
                    if (nextAnim != 0 && (animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim)) != null) {
                        // When isResumeEnd() is false the pop animation is given zero duration, so
                        // it finishes at once and the exit event follows without a visible delay.
                        if(!mUIManager.isResumeEnd())
                            animator.setDuration(0);
                        animator.addListener(new Animator.AnimatorListener() {
                            private boolean mCancelled;

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mCancelled) return;
                                ParamSet param = new ParamSet();
                                param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
                                // For a pop the re-entering fragment reports TRANSITION_EXIT,
                                // marking the end of the close transition; this listener has no
                                // manager check, unlike the push one.
                                getUIManager().sendUIEvent(new UIEvent(
                                        getActivity(), UIEventId.UIEVENT_TRANSITION_EXIT, param));
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mCancelled = true;
                                ParamSet param = new ParamSet();
                                param.put(UIEventId.PARAM_FRAGMENT, SmartAppFragment.this);
                                getUIManager().sendUIEvent(new UIEvent(
                                        getActivity(), UIEventId.UIEVENT_TRANSITION_EXIT, param));
                            }
                        });
                        return animator;
                    } else {
                        ParamSet param = new ParamSet();
                        param.put(UIEventId.PARAM_FRAGMENT, this);
                        getUIManager().sendUIEvent(new UIEvent(
                                getActivity(), UIEventId.UIEVENT_TRANSITION_EXIT, param));
                    }
                }
                break;

        }
        // Reached for the exiting side, for other transit codes, and after the no-animator
        // branches have sent their event.
        return null;
    }

    protected UIManager getUIManager() {
        return mUIManager;
    }

    /**
     * Does nothing when the fragment is not attached to a UIManager.
     */
    protected void setViewEnabled(View view, boolean enabled) {
        if(mUIManager != null) {
            mUIManager.setViewEnabled(view, enabled);
        }
    }

    /**
     * The returned actions become the event filter in onAttach, and null means no registration;
     * UIEVENT_BACKPRESSED must be listed for the built-in back-press handler to be reached.
     */
    protected abstract GenericId[] getActions();

    /**
     * Returning null for an action lets mUIEventMap handle it.
     */
    protected abstract UIEventReceiver getActionReceiver(GenericId action);

    @Override
    public void onReceiveUIEvent(UIEvent event) {
        // The subclass receiver takes priority; an action found in neither place is dropped
        // silently.
        UIEventReceiver uiEventReceiver = getActionReceiver(event.getAction());
        if (uiEventReceiver != null) {
            uiEventReceiver.onReceiveUIEvent(event);
        } else {
            uiEventReceiver = mUIEventMap.get(event.getAction());
            if (uiEventReceiver != null) {
                uiEventReceiver.onReceiveUIEvent(event);
            }
        }
    }

    protected void showToast(String string, int duration) {
        // Unlike setViewEnabled this has no null check, so it needs an attached UIManager.
        mUIManager.showToast(string, duration);
    }

    protected void showToast(int resId, int duration) {
        mUIManager.showToast(resId, duration);
    }

    protected void onBackPressed() {
        // Default back-press response is only the buzzer; subclasses override to navigate.
        Buzzer.play(1);
    }

    //////////////////////////////////////////////////////////////////////
    // Update button status of App
    public void changeEnableBackButton(int mnuEnableBackkeyID) {
        // The manager must be a SmartAppActivity or the cast throws; the request is sent only when
        // that activity's back-key setting is true and the service is available, carrying the id
        // under "ENABLE_BACK_BUTTON".
        if (((SmartAppActivity) getUIManager()).getBackkeySetting()) {
            if (getUIManager().getAppService() != null) {
                ParamSet param = new ParamSet();
                param.putInt("ENABLE_BACK_BUTTON", mnuEnableBackkeyID);
                getUIManager().getAppService().executeCommand(new SmartAppCommand(
                        SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
            }
        }
    }

    protected void closeDialogByTag(String[] dialogTag) {
        // Null or empty input sends nothing; otherwise each tag gets its own CLOSE_DIALOG event,
        // in array order.
        if (dialogTag == null || dialogTag.length == 0) {
            return;
        }
        for (String tag : dialogTag) {
            ParamSet paramDialog = new ParamSet();
            paramDialog.put(UIEventId.PARAM_FRAGMENT_TAG, tag);
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, paramDialog));
        }
    }

    public static class Utils extends jp.co.velralio.advop.smartapp.ui.common.Utils {
        public static void doBackPressed(View view) {
            // Forwards a back press to the view by clicking it only when it is non-null, enabled
            // and VISIBLE; in every other case it plays the buzzer instead.
            if (view != null && view.isEnabled() && view.getVisibility() == View.VISIBLE)
                view.performClick();
            else
                Buzzer.play(1);
        }
    }
}
