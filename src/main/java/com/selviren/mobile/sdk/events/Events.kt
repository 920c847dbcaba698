/*
 * Catalogues the analytics event types, pairing each with its string name and a severity level.
 * Events has no members of its own; it only nests Severity and EventType, so code refers to
 * Events.EventType.X without creating an Events instance. The imports of the three Severity
 * constants let each entry write Debug, Info or Error without the Severity prefix.
 */
package com.selviren.mobile.sdk.events

import com.selviren.mobile.sdk.events.Events.Severity.Debug
import com.selviren.mobile.sdk.events.Events.Severity.Error
import com.selviren.mobile.sdk.events.Events.Severity.Info

/**
 * All the events and notifications that are logged into Analytics.
 */
internal class Events {

    /**
     * Severity of an event
     */
    enum class Severity {
        /**
         * Declaration order fixes the ordinals at Debug 0, Info 1 and Error 2. Enum comparison
         * therefore ranks Error above Info above Debug, and reordering these entries would change
         * any check that compares severities.
         */
        Debug,
        Info,
        Error
    }

    /**
     * Types of Mobile SDK events
     */
    enum class EventType(val eventName: String, val severity: Severity) {

        /**
         * The string name of an entry is eventName, not the enum constant's name.
         * valueOf("internalError") would throw, while valueOf("INTERNAL_ERROR") works. This is one
         * of four Error-severity entries, along with MERCHANT_USED_DEBUG_IN_PRODUCTION,
         * ASSET_VALIDATION_FAILURE and ASSET_VALIDATION_ERROR.
         */
        INTERNAL_ERROR("internalError", Error),
        DEVICE_DATA_SENT("deviceDataSent", Debug),

        CONTROLLER_INITIALIZED("controllerInitialized", Info),

        NEW_PAGE_WILL_LOAD("newPageWillLoad", Info),

        ATTACH_WEB_VIEW("attachWebView", Info),

        /**
         * Config, init script, message bridge and KP wrapper each have four success events:
         * persisted load, persisted precondition load, fetch and update. All of them are Debug.
         */
        LOADED_PERSISTED_CONFIG_SUCCESS("loadedPersistedConfigSuccess", Debug),
        LOADED_PERSISTED_CONFIG_PRECONDITION_SUCCESS("loadedPersistedConfigPreconditionSuccess", Debug),
        FETCH_CONFIG_SUCCESS("fetchConfigSuccess", Debug),
        UPDATE_CONFIG_SUCCESS("updateConfigSuccess", Debug),

        LOADED_PERSISTED_INIT_SCRIPT_SUCCESS("loadedPersistedInitScriptSuccess", Debug),
        LOADED_PERSISTED_INIT_SCRIPT_PRECONDITION_SUCCESS("loadedPersistedInitScriptPreconditionSuccess", Debug),
        FETCH_INIT_SCRIPT_SUCCESS("fetchInitScriptSuccess", Debug),
        UPDATE_INIT_SCRIPT_SUCCESS("updateInitScriptSuccess", Debug),

        LOADED_PERSISTED_MESSAGE_BRIDGE_SUCCESS("loadedPersistedMessageBridgeSuccess", Debug),
        LOADED_PERSISTED_MESSAGE_BRIDGE_PRECONDITION_SUCCESS("loadedPersistedMessageBridgePreconditionSuccess", Debug),
        FETCH_MESSAGE_BRIDGE_SUCCESS("fetchMessageBridgeSuccess", Debug),
        UPDATE_MESSAGE_BRIDGE_SUCCESS("updateMessageBridgeSuccess", Debug),

        OPEN_EXTERNAL_APP("openExternalApp", Debug),
        OPEN_EXTERNAL_APP_MARKET_PAGE("openExternalAppMarketPage", Debug),
        OPEN_EXTERNAL_APP_FALLBACK_URL("openExternalAppFallbackUrl", Debug),
        OPEN_INTERNAL_BROWSER("openInternalBrowser", Debug),
        CLOSE_INTERNAL_BROWSER("closeInternalBrowser", Debug),

        MESSAGE_QUEUE_ADDED_RECEIVER("messageQueueAddedReceiver", Debug),
        /**
         * Among the message-queue events, only this and MESSAGE_QUEUE_REMOVED_NO_RECEIVERS are
         * Info; the rest are Debug.
         */
        MESSAGE_QUEUE_ADDED_DUPLICATE_RECEIVER("messageQueueAddedDuplicateReceiver", Info),
        MESSAGE_QUEUE_ENABLED_RECEIVER("messageQueueEnabledReceiver", Debug),
        MESSAGE_QUEUE_REMOVED_RECEIVER("messageQueueRemovedReceiver", Debug),
        MESSAGE_QUEUE_REMOVED_NO_RECEIVERS("messageQueueRemovedNoReceivers", Info),
        MESSAGE_QUEUE_WIPED_ALL_RECEIVERS("messageQueueWipedAllReceivers", Debug),
        MESSAGE_QUEUE_FORWARDED_WEB_VIEW_MESSAGE("messageQueueForwardedWebViewMessage", Debug),

        MOVING_FULLSCREEN("movingFullscreen", Debug),
        MOVING_FULLSCREEN_DIALOG_SHOWN("movingFullscreenDialogShown", Info),
        PAYMENT_VIEW_AVAILABILITY_CHANGED("paymentViewAvailabilityChanged", Info),
        /**
         * These three eventNames say "payments" where the constant says PAYMENT. For example,
         * PAYMENT_ACTION_REQUEST.eventName is "paymentsActionRequest", so a match by name must use
         * that string.
         */
        PAYMENT_ACTION_REQUEST("paymentsActionRequest", Info),
        PAYMENT_ACTION_REQUEST_PENDING("paymentsActionRequestPending", Info),
        PAYMENT_ACTION_RESPONSE("paymentsActionResponse", Info),
        PAYMENTS_CONTROLLER_INIT("paymentsControllerInit", Debug),

        RECEIVED_ADD_RECEIVER_MESSAGE("receivedAddReceiverMessage", Debug),
        RECEIVED_REMOVE_RECEIVER_MESSAGE("receivedRemoveReceiverMessage", Debug),
        WRAPPER_RAN_INIT_SCRIPT("wrapperRanInitScript", Debug),
        RECEIVED_BRIDGE_WILL_START_MESSAGE("receivedBridgeWillStartMessage", Debug),
        RECEIVED_BRIDGE_ALREADY_STARTED_MESSAGE("receivedBridgeAlreadyStartedMessage", Debug),
        WRAPPER_INIT("wrapperInit", Debug),
        WRAPPER_INJECTING_HOOK("wrapperInjectingHook", Debug),
        WRAPPER_INJECTING_MESSAGE_BRIDGE("wrapperInjectingMessageBridge", Debug),
        WRAPPER_INJECTED_MESSAGE_BRIDGE("wrapperInjectedMessageBridge", Debug),
        WRAPPER_INJECTED_HOOK("wrapperInjectedHook", Debug),
        WRAPPER_RUNNING_INIT_SCRIPT("wrapperRunningInitScript", Debug),

        WRAPPER_PAGE_LOAD("wrapperPageLoad", Debug),

        ADDING_WEB_VIEW("addingWebView", Debug),

        NEW_PAGE_WILL_LOAD_REJECTED("newPageWillLoadRejected", Debug),
        NEW_PAGE_WILL_LOAD_IN_WEB_VIEW("newPageWillLoadInWebView", Debug),

        FETCH_KP_WRAPPER_SUCCESS("fetchKpWrapperSuccess", Debug),
        UPDATE_KP_WRAPPER_SUCCESS("updateKpWrapperSuccess", Debug),
        LOADED_PERSISTED_KP_WRAPPER_SUCCESS("loadedPersistedKpWrapperSuccess", Debug),
        LOADED_PERSISTED_KP_WRAPPER_PRECONDITION_SUCCESS("loadedPersistedKpWrapperPreconditionSuccess", Debug),

        RETURN_URL_SET("returnUrlSet", Debug),
        SET_EXPERIMENT("setExperiment", Debug),

        CARD_SCANNING_REQUESTED("cardScanningRequested", Info),
        /**
         * The eventName is longer than the constant name suggests:
         * "cardScanningPermissionRejectedByUser". The next entry similarly uses
         * "cardScanningExpirationDateDetected".
         */
        CARD_SCANNING_PERMISSION_REJECTED("cardScanningPermissionRejectedByUser", Info),
        CARD_SCANNING_EXPIRATION_DETECTED("cardScanningExpirationDateDetected", Info),
        CARD_SCANNING_SUCCESS("cardScanningSuccess", Info),
        CARD_SCANNING_CLOSED_BY_USER("cardScanningClosedByUser", Info),

        MERCHANT_USED_DEBUG("merchantUsedDebug", Info),
        /**
         * The production variant shares its root with MERCHANT_USED_DEBUG but is raised from Info
         * to Error. Its name "merchantUsedDebugInProd" equals
         * ErrorKeys.MERCHANT_USED_DEBUG_IN_PRODUCTION.
         */
        MERCHANT_USED_DEBUG_IN_PRODUCTION("merchantUsedDebugInProd", Error),

        OSM_RENDER_DISABLED("osmRenderDisabled", Info),
        OSM_FETCH_PLACEMENT_SUCCESS("osmFetchPlacementSuccess", Debug),
        OSM_ENDPOINT_OVERRIDE_SUCCESS("osmEndpointOverrideSuccess", Debug),
        OSM_RENDER_SUCCESS("osmRenderSuccess", Info),
        OSM_OPEN_URL_SUCCESS("osmOpenUrlSuccess", Debug),

        /**
         * The four asset-validation outcomes span three severities: success is Debug, uncertain is
         * Info, and failure and error are both Error.
         */
        ASSET_VALIDATION_SUCCESS("assetValidationSuccess", Debug),
        ASSET_VALIDATION_UNCERTAIN("assetValidationUncertain", Info),
        ASSET_VALIDATION_FAILURE("assetValidationFailure", Error),
        /**
         * The trailing comma after the last entry is legal Kotlin, so new entries can be appended
         * below it without editing this line.
         */
        ASSET_VALIDATION_ERROR("assetValidationError", Error),
    }
}
