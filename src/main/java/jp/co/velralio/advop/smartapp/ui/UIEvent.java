/*
 * Immutable carrier of one UI event: the sending Activity, the action id that filters match on,
 * and a parameter set that may be null.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.app.Activity;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * UIイベント: 送信元、イベントID、パラメータ
 */
public class UIEvent {

    private final Activity mSource;
    private final GenericId mAction;
    private final ParamSet mParam;

    public UIEvent(Activity source, GenericId action, ParamSet param) {
        mSource = source;
        mAction = action;
        mParam = param;
    }

    public GenericId getAction() {
        return mAction;
    }

    /**
     * Returns whatever the constructor was given, possibly null, so receivers check before reading
     * from it.
     */
    public ParamSet getParam() {
        return mParam;
    }

    @Override
    public String toString() {
        // The source Activity has no getter; it appears only in this text form.
        return "UIEvent[" + mAction + ", " + mSource + ", " + mParam + "]";
    }
}
