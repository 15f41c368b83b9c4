/*
 * Shows the customize menu dialog with close, function-and-sort, layout reset and check-default
 * buttons. On creation it hides the option menu and enables the function-and-sort and layout reset
 * buttons only when AccessRoles allows user customization. Each action button sends an
 * UIEVENT_ORIGINAL_MESSAGE event carrying a message id, may issue an app command, and closes the
 * dialog through UIEVENT_CLOSE_SCREEN. The id of the last clicked button is kept so that
 * onDestroyView can decide whether to show the option menu again.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;

public class CustomizeMenuFragment extends SmartAppFragment implements View.OnClickListener {
    /**
     * Id of the last clicked button; it stays 0 when the dialog closes without a click, which
     * onDestroyView treats through its default branch.
     */
    private int btnKind;

    /**
     * The arguments bundle is empty; onCreateView reads nothing from it.
     */
    public static Fragment newInstance() {
        Fragment fragment = new CustomizeMenuFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.d_com11_customize_menu, container, false);

        AuthSettingDataHolder auth = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        ConfigurationDataHolder config = getUIManager().getSmartAppApplication().getConfigurationDataHolder();
        // One permission result, taken from the auth and configuration holders, gates both
        // customization buttons; close and check-default stay available.
        boolean isUserCustomize = AccessRoles.isUserCustomize(auth, config);

        // Title
        ((TextView) rootView.findViewById(R.id.txt_window_title)).setText(R.string.txid_scmn_customize_menu_dialog_title);

        // close
        View btnClose = rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        // Function & sort order Changes
        View btnFunctionSort = rootView.findViewById(R.id.btn_function_sort);
        btnFunctionSort.setOnClickListener(this);
        KeyAvailability.setKeyAvailability(btnFunctionSort, isUserCustomize);

        // Layout reset
        View btnLayoutReset = rootView.findViewById(R.id.btn_layout_reset);
        btnLayoutReset.setOnClickListener(this);
        KeyAvailability.setKeyAvailability(btnLayoutReset, isUserCustomize);

        // Check default setting
        View btnCheckDefault = rootView.findViewById(R.id.btn_check_default);
        btnCheckDefault.setOnClickListener(this);

        // hide option menu
        getUIManager().hideOptionMenu();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Recorded before the switch, so even a click on an unmatched id updates what
        // onDestroyView sees.
        btnKind = v.getId();
        Buzzer.play(0);
        ParamSet param = new ParamSet();

        switch (v.getId()) {
            case R.id.btn_function_sort:
                // Function & sort order Changes
                getUIManager().getAppService().executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_START_CUSTOM));
                param.put("ORIGINAL_MSG", MessageId.MSG_FAX_ROW_SUBSTITUTE_OF_SETTING_BUTTON);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                closeSelf();

                break;

            case R.id.btn_layout_reset:
                // Layout reset
                param.put("ORIGINAL_MSG", MessageId.MSG_FAX_INIT_CUSTOMIZE_LAYOUT);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                closeSelf();
                break;

            case R.id.btn_check_default:
                // Check default setting
                param.put("ORIGINAL_MSG", MessageId.MSG_FAX_SHOWING_DEFAULT_LAYOUT);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                getUIManager().getAppService().executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_DEFAULT_CUSTOM));
                closeSelf();
                break;

            case R.id.btn_close:
                // Close
                closeSelf();
                break;

            default:
                break;
        }
    }

    /**
     * Asks the UI manager to close this dialog by passing itself under "FRAGMENT"; unlike the
     * setting screen, there is no delay or touchable check here.
     */
    private void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The back button state is changed with one argument on resume and with another on detach,
        // bracketing the dialog's visible life.
        changeEnableBackButton(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        changeEnableBackButton(1);
    }

    @Override
    public void onDestroyView() {
        // The option menu comes back after layout reset, close, or no click at all, and stays
        // hidden after function-and-sort or check-default.
        switch (btnKind) {
            case R.id.btn_function_sort:
            case R.id.btn_check_default:
                break;
            case R.id.btn_layout_reset:
            case R.id.btn_close:
                getUIManager().showOptionMenu();
                break;
            default:
                getUIManager().showOptionMenu();
                break;
        }

        super.onDestroyView();
    }

    @Override
    protected GenericId[] getActions() {
        // Subscribes to no UI events.
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }
}
