/*
 * Handles the address book registration request by turning the command's parameters into a request
 * body and asking the device fax service to open its registration screen under the current user
 * code. It also listens for address book events. The two legacy-mode result callbacks become
 * success or error events on SmartFaxService, and each error event carries an
 * AddressRegistErrorType. The end of registration goes back to the service as a
 * REQUEST_END_ADDRESS_REGIST_FOR_DISP_INFO command.
 */
package jp.co.velralio.advop.smartfax.application;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.AddressbookEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.AddressbookEventReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateAddressbookRegistRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;

public class SmartFaxAddressbookRegist implements SmartAppFunction, AddressbookEventListener {
    public static final String KEY_ADDRESSBOOK_FAX_ADDRESS_INFO = "addressbookFaxAddressInfo";
    public static final String KEY_ADDRESSBOOK_MAIL_ADDRESS_INFO = "addressbookMailAddressInfo";
    public static final String KEY_LDAP_NAME = "ldapName";
    public static final String KEY_KIND = "kind";
    private SmartFaxService mService;
    private Fax mFax = new Fax();


    /**
     * Registers itself with the receiver during construction, so callbacks can arrive as soon as
     * this constructor returns.
     */
    public SmartFaxAddressbookRegist(SmartFaxService service, AddressbookEventReceiver eventReceiver){
        mService = service;
        eventReceiver.addEventListener(this);
    }

    /**
     * Acts only on REQUEST_ADDRESSBOOK_REGIST; any other command is silently ignored.
     */
    @Override
    public void executeCommand(SmartAppCommand cmd) throws SmartAppCommand.CommandControlException {
        if(cmd.getCommand() == SmartAppCmdId.REQUEST_ADDRESSBOOK_REGIST) {
            showAddressbookRegist(cmd);
        }
    }
    @Override
    public void onReceiveEvent(GenericId evnetId, ParamSet param) {
    }

    /**
     * I/O and invalid-response errors abort the command with that exception instead of
     * propagating; other exceptions are not caught here.
     */
    private void showAddressbookRegist(SmartAppCommand cmd) {
        Request request = new Request();
        request.setBody(createBody(cmd.getParams()));
        AuthSettingDataHolder auth = mService.getAuthSettingDataHolder();
        try {
            mFax.addressbookRegistrationScreen(request, auth.getUserCode());
        } catch (IOException e) {
            cmd.abort(e);
        } catch (InvalidResponseException e) {
            cmd.abort(e);
        }
    }

    /**
     * The kind parameter chooses which address map is copied: FAX takes the fax address info and
     * IFAX the mail address info. The LDAP name is set only when its key is present. A missing or
     * any other kind gives a body with nothing set.
     */
    private CreateAddressbookRegistRequestBody createBody(ParamSet paramSet) {
        CreateAddressbookRegistRequestBody body = new CreateAddressbookRegistRequestBody();
        String kind = paramSet.getString(KEY_KIND, "");
        if(kind.equals(DestinationKind.FAX.getValue())) {
            body.setKind(kind);
            if(paramSet.containsKey(KEY_LDAP_NAME)) {
                body.setLdapName(paramSet.getString(KEY_LDAP_NAME, ""));
            }
            // The raw Map is passed through as an unchecked cast; a value of another type under
            // this key fails here with ClassCastException.
            body.setFaxAddressInfo((Map)paramSet.get(KEY_ADDRESSBOOK_FAX_ADDRESS_INFO));
        } else if(kind.equals(DestinationKind.IFAX.getValue())) {
            body.setKind(kind);;
            if(paramSet.containsKey(KEY_LDAP_NAME)) {
                body.setLdapName(paramSet.getString(KEY_LDAP_NAME, ""));
            }
            body.setMailAddressInfo((Map)paramSet.get(KEY_ADDRESSBOOK_MAIL_ADDRESS_INFO));
        }
        return body;
    }

    @Override
    public void onChangeToLegacyResult(int result) {
        Logger.i("SmartFaxAddressbookRegist", "onChangeToLegacyResult result:" + result);
        if(result != 0) {
            notifyEndOfAddressRegist();
            ParamSet params = new ParamSet();
            params.put("KEY_ADDRESS_REGIST_ERROR_TYPE", SmartFaxEventId.AddressRegistErrorType.CHANGE_TO_LEGACY_ERROR);
            mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST, params);
        }
        else {
            mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_SUCCESS_CHANGE_TO_LEGACY, null);
        }
    }

    @Override
    public void onReturnFromLegacyResult(int result) {
        Logger.i("SmartFaxAddressbookRegist", "onReturnFromLegacyResult result:" + result);
        notifyEndOfAddressRegist();
        if(result != 0) {
            ParamSet params = new ParamSet();
            params.put("KEY_ADDRESS_REGIST_ERROR_TYPE", SmartFaxEventId.AddressRegistErrorType.RETURN_FROM_LEGACY_ERROR);
            mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST, params);
        }
        else {
            mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_SUCCESS_ADDRESS_REGIST, null);
        }
    }

    // 送付先登録の終了をAPへ自動で通知する
    private void notifyEndOfAddressRegist() {
        ParamSet params = new ParamSet();
        // Dispatched through the service's own executeCommand with an empty parameter set.
        SmartAppCommand cmd = new SmartAppCommand(SmartAppCmdId.REQUEST_END_ADDRESS_REGIST_FOR_DISP_INFO, params);
        mService.executeCommand(cmd);
    }

}
