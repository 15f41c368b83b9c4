/*
 * Pluggable app function with two entry points. executeCommand may raise CommandControlException
 * to its caller, and onReceiveEvent sees each event with its ParamSet.
 */
package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * A function of the app: SmartAppService hands it every command on its command thread and every
 * event before the listeners get it.
 */
public interface SmartAppFunction {

    void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException;

    void onReceiveEvent(GenericId event, ParamSet param);
}
