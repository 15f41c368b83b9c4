/*
 * Builds and hosts the authentication dialog: the Builder writes the device list, current device
 * and back-key flag into the arguments, onCreateDialog turns them into an AuthBlueDialog, and
 * onCreateView then inflates the content, sets up message and buttons on that dialog, and may fire
 * a creation event. The dialog gets two callbacks that start and stop the app reset timer. While
 * open, the fragment applies the device chosen in DeviceSelectFragment, turns its own close-auth
 * event into a close-screen request for itself, and clears the user code on request.
 */
package jp.co.velralio.advop.smartfax.ui.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.util.Arrays;

import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.FragmentSlider;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public class AuthBlueDialogFragment extends BlueDialogFragment {

  public static final String TAG = "UI:AuthBDlg";

  /**
   * Argument keys written by the Builder and read back in onCreateDialog and onCreateView; the
   * back-key flag also picks the layout and is passed to the dialog.
   */
  public static final String ARGS_DEVICE_ARRAY = "DEVICE_ARRAY";
  public static final String ARGS_CUR_DEVICE = "CUR_DEVICE";
  public static final String ARGS_IS_BACKKEY = "IS_BACKKEY";

  /**
   * Set only in onCreateDialog and stays null when there are no arguments, so every later use
   * checks it first.
   */
  private AuthBlueDialog mAuthBlueDialog;
  private String[] mDeviceArray = null;

  /**
   * Each override delegates to the base builder and casts the result, so a chain can still reach
   * setPanelId and setIsBackKey after calling an inherited setter.
   */
  public static class Builder extends BlueDialogFragment.Builder {

    /**
     * The array and name are later passed straight to the AuthBlueDialog constructor.
     */
    public Builder setPanelId(String[] deviceArray, String curDevice) {
      mParams.putStringArray(ARGS_DEVICE_ARRAY, deviceArray);
      mParams.putString(ARGS_CUR_DEVICE, curDevice);
      return this;
    }

    public Builder setIsBackKey(boolean isBackKey) {
      mParams.putBoolean(ARGS_IS_BACKKEY, isBackKey);
      return this;
    }

    @Override
    public DialogFragment build() {
      // The base build runs first; its returned fragment is not used, and a new
      // AuthBlueDialogFragment receives the shared mParams instead.
      super.build();
      DialogFragment fragment = new AuthBlueDialogFragment();
      fragment.setArguments(mParams);
      return fragment;
    }

    @Override
    public Builder setRestoreDialog(boolean restoreDialog) {
      return (Builder) super.setRestoreDialog(restoreDialog);
    }

    @Override
    public AuthBlueDialogFragment.Builder setOpenBuzzer(int openBuzzer) {
      return (Builder) super.setOpenBuzzer(openBuzzer);
    }

    @Override
    public AuthBlueDialogFragment.Builder setTimeout(long time) {
      return (Builder) super.setTimeout(time);
    }

    @Override
    public AuthBlueDialogFragment.Builder setEventParams(Bundle eventPrams) {
      return (Builder) super.setEventParams(eventPrams);
    }

    @Override
    public AuthBlueDialogFragment.Builder setMessage(int resid, String... args) {
      return (Builder) super.setMessage(resid, args);
    }

    @Override
    public AuthBlueDialogFragment.Builder setMessage(int[] resid, String... args) {
      return (Builder) super.setMessage(resid, args);
    }

    @Override
    public AuthBlueDialogFragment.Builder setPositiveButton(
        int resid, Enum<?> eventId, boolean keepOpen) {
      return (Builder) super.setPositiveButton(resid, eventId, keepOpen);
    }

    @Override
    public AuthBlueDialogFragment.Builder setNeutralButton(
        int resid, Enum<?> eventId, boolean keepOpen) {
      return (Builder) super.setNeutralButton(resid, eventId, keepOpen);
    }

    @Override
    public AuthBlueDialogFragment.Builder setNegativeButton(
        int resid, Enum<?> eventId, boolean keepOpen) {
      return (Builder) super.setNegativeButton(resid, eventId, keepOpen);
    }

    @Override
    public AuthBlueDialogFragment.Builder setCreateEvent(Enum<?> eventId) {
      return (Builder) super.setCreateEvent(eventId);
    }

    @Override
    public AuthBlueDialogFragment.Builder setAppState(int msgId, int button, int type) {
      return (Builder) super.setAppState(msgId, button, type);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v;
    Bundle args = getArguments();
    // A true back-key flag selects the no_feed layout; both layouts must contain the
    // smartapp_bluedialog_container flipper used just below.
    if (args.getBoolean(ARGS_IS_BACKKEY, false)) {
      v = inflater.inflate(R.layout.auth_dialog_blue_no_feed, container, false);
    } else {
      v = inflater.inflate(R.layout.auth_dialog_blue, container, false);
    }

    mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(),
        (ViewFlipper) v.findViewById(R.id.smartapp_bluedialog_container));

    // DialogFragment calls onCreateDialog before onCreateView, so this is the AuthBlueDialog
    // created there.
    AuthBlueDialog dialog = (AuthBlueDialog) getDialog();
    if (args != null) {
      setupMessage(dialog, args);
      setupButton(dialog, args);
      // Only an id that is a GenericId is sent; a missing id is null and fails the instanceof
      // test, so no event goes out.
      Enum<?> eventId = (Enum<?>) args.getSerializable("CREATE_DIALOG_EVENTID");
      if (eventId instanceof GenericId) {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        param.put("DIALOG", dialog);
        param.put("PARAM_BUNDLE", args.getBundle("EVENT_PARAMS"));
        getUIManager().sendUIEvent(new UIEvent(
            getActivity(), (GenericId) eventId, param));
      }
    }
    return v;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Logger.d(TAG, "onCreateDialog()");

    Dialog dialog = null;
    Bundle args = getArguments();
    if (args != null) {
      // The first runnable starts the reset timer and the second stops it, both with reason
      // SKB_EXEC. Each walks UI manager, service and reset with null checks, so a missing link
      // makes the call do nothing.
      mAuthBlueDialog = new AuthBlueDialog(
          getActivity(), getUIManager(),
          args.getStringArray(ARGS_DEVICE_ARRAY), args.getString(ARGS_CUR_DEVICE),
          new TimerRunnable(), new Runnable() {
            @Override
            public void run() {
              if (getUIManager() != null) {
                SmartAppService service = getUIManager().getAppService();
                if (service != null) {
                  SmartAppReset reset = service.getAppReset();
                  if (reset != null) {
                    reset.startTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
                  }
                }
              }
            }
          }, new Runnable() {
            @Override
            public void run() {
              if (getUIManager() != null) {
                SmartAppService service = getUIManager().getAppService();
                if (service != null) {
                  SmartAppReset reset = service.getAppReset();
                  if (reset != null) {
                    reset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
                  }
                }
              }
            }
          }, args.getBoolean(ARGS_IS_BACKKEY, false));
      mDeviceArray = args.getStringArray(ARGS_DEVICE_ARRAY);
      // With no arguments the method returns a null dialog.
      dialog = mAuthBlueDialog;
    }
    return dialog;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The soft keyboard is closed only while the dialog is actually showing.
    if (mAuthBlueDialog != null && mAuthBlueDialog.isShowing()) {
      mAuthBlueDialog.closeSoftKeyboard();
    }
  }

  @Override
  protected GenericId[] getActions() {
    // Appends one id to the base list, e.g. three base ids give an array of four with
    // UIEVENT_CLOSE_AUTH_DIALOG at index 3, so that event is listed among this fragment's actions
    // and handled below.
    GenericId[] actions = super.getActions();
    GenericId[] withCloseAuthDialog = Arrays.copyOf(actions, actions.length + 1);
    withCloseAuthDialog[actions.length] = FaxUIEventId.UIEVENT_CLOSE_AUTH_DIALOG;
    return withCloseAuthDialog;
  }

  @Override
  public void onReceiveUIEvent(UIEvent event) {
    // The base class handles the event first; the branches below add auth-specific handling.
    super.onReceiveUIEvent(event);

    // Only a close-screen event raised by DeviceSelectFragment counts here; its device name may be
    // null when nothing was selected there.
    if (event.getAction() == UIEventId.UIEVENT_CLOSE_SCREEN
        && event.getParam().get("FRAGMENT") instanceof DeviceSelectFragment) {
      if (mAuthBlueDialog != null) {
        mAuthBlueDialog.setDeviceName(
            event.getParam().getString("PANEL_CUR_STRICT_DEVICE", null));
      }
    } else if (event.getAction() == FaxUIEventId.UIEVENT_CLOSE_AUTH_DIALOG) {
      // Re-sent as a close-screen event naming this fragment, so the close goes through the same
      // path as other screens.
      ParamSet param2 = new ParamSet();
      param2.put("FRAGMENT", this);
      getUIManager().sendUIEvent(new UIEvent(
          getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param2));
    } else if (event.getAction() == UIEventId.UIEVENT_CLEAR_USERCODE) {
      Logger.v(TAG, "UIEVENT_CLEAR_USERCODE");
      if (mAuthBlueDialog != null) {
        mAuthBlueDialog.clearUsercode();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }
}
