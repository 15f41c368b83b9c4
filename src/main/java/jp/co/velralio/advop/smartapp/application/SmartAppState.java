/*
 * Defines a state as a successor function plus entry and exit actions; StateUtils.procStateEvent
 * applies one event by asking the current state for its successor and, if there is one, running
 * the old state's exit then the new state's entry with the same param.
 */
package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;

public interface SmartAppState {

    SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws CommandControlException;
    void entry(SmartAppFunction func, Object param);
    void exit(SmartAppFunction func, Object param);

    public static class StateUtils {
        private static final String TAG = "State";

        public static SmartAppState procStateEvent(SmartAppFunction func, SmartAppState currentState, GenericId event, Object param)
                throws CommandControlException {
            Logger.d(TAG, func.getClass().getSimpleName() + ": " + currentState + " event:" + event + " param:" + param);
            // A null result keeps the current state with no exit or entry run; an exception here
            // propagates before either runs.
            SmartAppState nextState = currentState.getNextState(func, event, param);
            if (nextState != null) {
                Logger.d(TAG, func.getClass().getSimpleName() + ": " + currentState + " -> " + nextState);
                currentState.exit(func, param);
                nextState.entry(func, param);
            } else {
                nextState = currentState;
            }
            return nextState;
        }

    }
}
