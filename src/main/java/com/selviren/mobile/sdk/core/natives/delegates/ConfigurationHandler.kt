/*
 * Takes the web side's set-experiments messages, parses their parameters into experiments and
 * hands them to the experiments controller; nothing is sent back to the page.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.messages.ExperimentMessages
import com.selviren.mobile.sdk.core.communication.parameters.parseExperiments
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Applies the experiments the web side sets.
 */
internal class ConfigurationHandler : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    override fun canHandleMessage(message: WebViewMessage): Boolean =
        message.action == ExperimentMessages.SET_EXPERIMENTS

    /**
     * Passes the message's experiments to the experiments controller.
     */
    override fun handleMessage(message: WebViewMessage, nativeComponent: NativeComponent) {
        // When no experiments controller is reachable, the safe call skips the whole call, so the
        // parameters are not even parsed.
        experimentsController?.updateExperiments(message.params.parseExperiments(this))
    }
}
