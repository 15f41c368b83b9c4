/*
 * Set of action ids that a receiver wants. match compares an event's action using equals and
 * hashCode, so adding the same id twice has no effect.
 */
package jp.co.velralio.advop.smartapp.ui;

import java.util.HashSet;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * 受信するUIイベントIDの集合
 */
public class UIEventFilter {

    private final Set<GenericId> mActions = new HashSet<GenericId>();

    public void addAction(GenericId action) {
        mActions.add(action);
    }

    public boolean match(UIEvent event) {
        return mActions.contains(event.getAction());
    }
}
