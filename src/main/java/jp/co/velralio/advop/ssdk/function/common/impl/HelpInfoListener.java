/*
 * Callback that HelpInfoReceiver invokes when a help-info ask names this application's package.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

public interface HelpInfoListener {
    abstract void onHelpInfoAsk();
}
