/*
 * Shows a "processing" popup with a stop button, driven by UI events, and detaches itself once
 * every pending close condition has been cleared. A show event attaches the fragment and resets
 * the set of close reasons to a close request. If a minimum display time is given, a timeout
 * reason is added and posted on a Handler. The hide event and the timeout each clear their own
 * reason through closeSelf. Only when none remain does the popup fade out, the stop button slide
 * away and the fragment detach. Subclasses react to state-change events through updateView.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

public class ProcessingFragment extends SmartAppFragment {

    private static final String TAG = "ProcFrg";

    // Broadcast for Stop button
    static final String PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";

    /**
     * True from the moment the enter animation starts until the exit animation starts, so
     * showStopButton and hideStopButton act only on a change; it is reset in onDestroyView because
     * a new view starts without the button shown.
     */
    boolean mStopButtonVisibility = false;

    /**
     * Conditions that must all be removed from mCloseReasons before closeSelf actually closes the
     * popup.
     */
    private enum CloseReason {
        CLOSE_REQUEST,
        TIMEOUT_SHOWMIN
    }

    /**
     * Null until the first show; afterwards it holds the reasons still outstanding, and closeSelf
     * closes at once while it is null or empty.
     */
    private Set<CloseReason> mCloseReasons = null;

    /**
     * Posted by show at uptime plus the minimum display time; it clears only the minimum-time
     * reason.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            closeSelf(CloseReason.TIMEOUT_SHOWMIN);
        }
    };

    private RelativeLayout mScanningPopupView;
    /**
     * Running stop-button animations; their listeners null them on end or cancel, so a non-null
     * value means the animation is still in progress.
     */
    Animator mStopShowAnimation;
    Animator mStopHideAnimation;

    /**
     * Kept so that a later show can remove a timeout still pending from an earlier show.
     */
    private Handler mHandler;

    /**
     * The three event ids returned here each have a receiver in mUIEventMap, which
     * getActionReceiver looks up.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] { UIEventId.UIEVENT_SHOW_PROCESSING,
                UIEventId.UIEVENT_CLOSE_PROCESSING,
                UIEventId.UIEVENT_CHANGE_STATE };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mUIEventMap.get(action);
    }

    /**
     * Filled by an instance initializer of an anonymous EnumMap subclass; each receiver unpacks
     * the event's ParamSet and calls into the enclosing fragment.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new
            EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
                {
                    put(UIEventId.UIEVENT_SHOW_PROCESSING,
                            new UIEventReceiver() {
                                @Override
                                public void onReceiveUIEvent(UIEvent event) {
                                    Logger.d(TAG, "UIEVENT_SHOW_PROCESSING");
                                    // 0 means no minimum display time; it stays 0 when the event
                                    // has no params or no "SHOW_MINI" entry.
                                    int showMin = 0;
                                    ParamSet param = event.getParam();
                                    if (param != null) {
                                        showMin = param.getInt("SHOW_MINI", 0);
                                    }
                                    ProcessingFragment.this.show(showMin, param);
                                }
                            });
                    put(UIEventId.UIEVENT_CLOSE_PROCESSING,
                            new UIEventReceiver() {
                                @Override
                                public void onReceiveUIEvent(UIEvent event) {
                                    Logger.d(TAG, "UIEVENT_CLOSE_PROCESSING");
                                    // FORCE also clears the minimum-time reason, so the popup
                                    // closes without waiting for the timeout.
                                    boolean bForce = false;
                                    ParamSet param = event.getParam();
                                    if (param != null) {
                                        bForce = param.getBoolean("FORCE", false);
                                    }
                                    ProcessingFragment.this.hide(bForce);
                                }
                            });
                    put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_CHANGE_STATE");
                            ParamSet param = event.getParam();
                            // Passes the current visibility; param may be null here, since it is
                            // not checked.
                            ProcessingFragment.this.updateView(isVisible(),
                                    param);
                        }
                    });
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");

        // Not attached to the container; the root is cast to RelativeLayout, so the layout's root
        // element must be one.
        View rootView = inflater.inflate(R.layout.smartapp_running, container,
                false);
        mScanningPopupView = (RelativeLayout) rootView;

        ImageView mPictStop;
        mPictStop = (ImageView) rootView.findViewById(R.id.pict_stop);
        mPictStop.setImageDrawable(getImageDrawable(getResources(),
                R.raw.icon_pict_stop_red));

        RelativeLayout stopButton = (RelativeLayout) rootView
                .findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while the UI manager reports touches disabled; an accepted
                // click disables touches first so repeated taps send only one broadcast.
                if (!getUIManager().isTouchableInProcessingAndPending()) {
                    Logger.d(TAG, "Ignore Click");
                } else {
                    getUIManager().setTouchable(false);

                    Intent intent = new Intent(PRESSED_STOP_BUTTON);
                    intent.putExtra("state", 2);
                    getActivity().sendBroadcast(intent);
                    Logger.d(TAG, "sendBroadcast()");
                    Buzzer.play(0);
                }
            }
        });

        View viewBase = rootView.findViewById(R.id.main_send_running_base);
        // Fades in the popup body each time a new view is created.
        Animator anime = AnimatorInflater.loadAnimator(getActivity(),
                R.animator.animation_popup_fadein);
        anime.setTarget(viewBase);
        anime.start();

        // Must follow the assignment of mScanningPopupView, because showStopButton does nothing
        // while that field is null.
        showStopButton();

        return mScanningPopupView;
    }

    /**
     * Hook for subclasses; visible is true when called from show and the fragment's current
     * visibility on a state change.
     */
    protected void updateView(boolean visible, ParamSet params) {
        // do nothing
    }

    protected void showStopButton() {
        if (mScanningPopupView != null && !mStopButtonVisibility) {

            // Cancelling both animators keeps an unfinished enter or exit animation from fighting
            // the new one over the same view; the cancel listener also nulls the field.
            if (mStopShowAnimation != null) {
                mStopShowAnimation.cancel();
            }
            if (mStopHideAnimation != null) {
                mStopHideAnimation.cancel();
            }

            View stopButton = mScanningPopupView.findViewById(R.id.stop_button);
            mStopShowAnimation = AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.act_stop_button_enter_anim);
            mStopShowAnimation.setTarget(stopButton);
            mStopShowAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator paramAnimator) {
                }

                @Override
                public void onAnimationRepeat(Animator paramAnimator) {
                }

                @Override
                public void onAnimationEnd(Animator paramAnimator) {
                    mStopShowAnimation = null;
                }

                @Override
                public void onAnimationCancel(Animator paramAnimator) {
                    mStopShowAnimation = null;
                }
            });
            mStopShowAnimation.start();
            // Set when the animation starts, not when it ends, so a hide issued mid-animation is
            // honoured.
            mStopButtonVisibility = true;

        }
    }

    protected void hideStopButton() {
        if (mScanningPopupView != null && mStopButtonVisibility) {

            if (mStopShowAnimation != null) {
                mStopShowAnimation.cancel();
            }
            if (mStopHideAnimation != null) {
                mStopHideAnimation.cancel();
            }

            View stopButton = mScanningPopupView.findViewById(R.id.stop_button);
            mStopHideAnimation = AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.act_stop_button_exit_anim);
            // When not resumed, a zero duration makes the exit jump straight to its final state.
            if (!isResumed()) {
                mStopHideAnimation.setDuration(0);
            }
            mStopHideAnimation.setTarget(stopButton);
            mStopHideAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator paramAnimator) {
                }

                @Override
                public void onAnimationRepeat(Animator paramAnimator) {
                }

                @Override
                public void onAnimationEnd(Animator paramAnimator) {
                    mStopHideAnimation = null;
                }

                @Override
                public void onAnimationCancel(Animator paramAnimator) {
                    mStopHideAnimation = null;
                }
            });
            mStopHideAnimation.start();
            mStopButtonVisibility = false;

        }
    }

    /**
     * Parses the raw resource as SVG and wraps it in a picture drawable; if parsing throws or
     * yields nothing, the error is logged and the same id is loaded as an ordinary drawable.
     */
    public Drawable getImageDrawable(Resources resources, int res) {
        Drawable obj = null;
        try {
            SVG svg = SVGParser.getSVGFromResource(resources, res);
            obj = svg.createPictureDrawable();
        } catch (Exception e) {
            Logger.i(TAG, "SVGParser.getSVGFromResource Failure!!");
            e.printStackTrace();
        }
        if (obj == null) {
            obj = resources.getDrawable(res);
        }
        return obj;
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView");
        // With the view cleared, showStopButton, hideStopButton and closeSelf skip all view work
        // until the next onCreateView.
        mScanningPopupView = null;
        mStopButtonVisibility = false;

        super.onDestroyView();
    }

    /**
     * Removes one reason and returns while others remain. Example: show with showMin 2000 leaves
     * {CLOSE_REQUEST, TIMEOUT_SHOWMIN}; a hide at 500 ms removes CLOSE_REQUEST, leaving the
     * timeout, so nothing closes; at 2000 ms the timeout empties the set and the popup closes.
     * Removing a reason already gone leaves the set unchanged.
     */
    private void closeSelf(CloseReason reason) {
        Logger.d(TAG, "closeSelf()");

        if (mCloseReasons != null) {
            mCloseReasons.remove(reason);
            if (mCloseReasons.size() > 0) {
                return;
            }
        }

        // Without a view there is nothing to fade, and the fragment is not detached.
        if (mScanningPopupView != null) {
            View viewBase = mScanningPopupView
                    .findViewById(R.id.main_send_running_base);
            Animator animeJ = AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.animation_popup_fadeout);
            // When not resumed, the fade-out gets a zero duration so the detach is not held up.
            if (!isResumed()) {
                animeJ.setDuration(0);
            }
            animeJ.setTarget(viewBase);
            animeJ.start();
            animeJ.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator paramAnimator) {
                }

                @Override
                public void onAnimationCancel(Animator paramAnimator) {
                }

                @Override
                public void onAnimationRepeat(Animator paramAnimator) {
                }

                @Override
                public void onAnimationEnd(Animator paramAnimator) {

                    // Detaches only after the fade-out ends; when not resumed,
                    // commitAllowingStateLoss is used because commit after the state has been
                    // saved throws IllegalStateException.
                    FragmentTransaction trans = getFragmentManager()
                            .beginTransaction();
                    trans.detach(ProcessingFragment.this);
                    if (isResumed()) {
                        trans.commit();
                    } else {
                        trans.commitAllowingStateLoss();
                    }

                }

            });

            // Slides the stop button out alongside the popup fade-out.
            hideStopButton();
        }
    }

    /**
     * Each call replaces the close reasons, so reasons left over from an earlier show are
     * discarded.
     */
    private void show(int showMin, ParamSet params) {

        if (!isVisible()) {
            getFragmentManager().beginTransaction().attach(this).commit();
        }
        updateView(true, params);
        mCloseReasons = EnumSet.of(CloseReason.CLOSE_REQUEST);

        if (showMin > 0) {
            mCloseReasons.add(CloseReason.TIMEOUT_SHOWMIN);
            // Uses uptime because postAtTime measures against SystemClock.uptimeMillis; e.g.
            // uptime 10000 and showMin 1500 give 11500.
            long closeTime = SystemClock.uptimeMillis() + showMin;
            // Drops an earlier pending timeout so it cannot clear the new minimum-time reason
            // early.
            if (mHandler != null) {
                mHandler.removeCallbacks(mTimeout);
            }
            // Handler binds to the looper of the calling thread, so mTimeout runs there.
            mHandler = new Handler();
            mHandler.postAtTime(mTimeout, closeTime);
        }

    }

    /**
     * Forced hides clear the timeout reason first, so the close request that follows can empty the
     * set.
     */
    private void hide(boolean bForce) {
        if (bForce) {
            closeSelf(CloseReason.TIMEOUT_SHOWMIN);
        }
        closeSelf(CloseReason.CLOSE_REQUEST);
    }
}
