/*
 * Defines, as compile-time string constants, the keys that name each error scenario. Comment
 * headers group them into resource-file reads, asset reads, fetch and parse failures, updates,
 * general runtime failures and feature-specific ones. Each value is the constant's name in lower
 * camel case, with one exception noted below. Every member is internal const val, so the strings
 * are inlined wherever they are used and are visible only inside this module. The object holds no
 * state and runs no code; it is only a namespace.
 */
package com.selviren.mobile.sdk.events

/**
 * This class contains keys for each individual error scenario
 */
internal object ErrorKeys {
    // Resource file fetching errors

    internal const val FAILED_TO_READ_CONFIG_FILE = "failedToReadConfigFile"
    /**
     * Each of the four resources in this group (config, init script, KP wrapper, message bridge)
     * has a file key and a matching preconditions-file key. A new resource added here needs both
     * keys, with the same File suffix and the same Preconditions wording.
     */
    internal const val FAILED_TO_READ_CONFIG_PRECONDITIONS_FILE = "failedToReadConfigPreconditionsFile"
    internal const val FAILED_TO_READ_INIT_SCRIPT_FILE = "failedToReadInitScriptFile"
    internal const val FAILED_TO_READ_INIT_SCRIPT_PRECONDITIONS_FILE = "failedToReadInitScriptPreconditionsFile"
    internal const val FAILED_TO_READ_KP_WRAPPER_FILE = "failedToReadKpWrapperFile"
    internal const val FAILED_TO_READ_KP_WRAPPER_PRECONDITIONS_FILE = "failedToReadKpWrapperPreconditionsFile"
    internal const val FAILED_TO_READ_MESSAGE_BRIDGE_FILE = "failedToReadMessageBridgeFile"
    internal const val FAILED_TO_READ_MESSAGE_BRIDGE_PRECONDITIONS_FILE = "failedToReadMessageBridgePreconditionsFile"

    // Asset fetching errors

    internal const val FAILED_TO_READ_KP_WRAPPER_ASSET = "failedToReadKpWrapperAsset"
    /**
     * The asset keys cover the same four resources as the file keys above, in a different order.
     * They differ from their file counterparts only in the Asset suffix, so
     * failedToReadConfigAsset and failedToReadConfigFile are separate, unequal keys.
     */
    internal const val FAILED_TO_READ_KP_WRAPPER_PRECONDITIONS_ASSET = "failedToReadKpWrapperPreconditionsAsset"

    /**
     * Config follows the same pattern as the KP wrapper: one key for the main asset and one for
     * its preconditions asset.
     */
    internal const val FAILED_TO_READ_CONFIG_ASSET = "failedToReadConfigAsset"
    internal const val FAILED_TO_READ_CONFIG_PRECONDITIONS_ASSET = "failedToReadConfigPreconditionsAsset"

    internal const val FAILED_TO_READ_INIT_SCRIPT_ASSET = "failedToReadInitScriptAsset"
    internal const val FAILED_TO_READ_INIT_SCRIPT_PRECONDITIONS_ASSET = "failedToReadInitScriptPreconditionsAsset"

    internal const val FAILED_TO_READ_MESSAGE_BRIDGE_ASSET = "failedToReadMessageBridgeAsset"
    internal const val FAILED_TO_READ_MESSAGE_BRIDGE_PRECONDITIONS_ASSET = "failedToReadMessageBridgePreconditionsAsset"

    // Resource or asset fetching, parsing errors

    internal const val FAILED_TO_PARSE_CONFIG = "failedToParseConfig"
    /**
     * Only config has both a parse key and a fetch key. Init script and message bridge have fetch
     * keys only, and the KP wrapper's fetch key sits lower down under a repeated section header.
     */
    internal const val FAILED_TO_FETCH_CONFIG = "failedToFetchConfig"

    internal const val FAILED_TO_FETCH_INIT_SCRIPT = "failedToFetchInitScript"

    internal const val FAILED_TO_FETCH_MESSAGE_BRIDGE = "failedToFetchMessageBridge"

    // Updating resource errors

    internal const val FAILED_TO_UPDATE_CONFIG = "failedToUpdateConfig"
    /**
     * Update keys come in plain and preconditions pairs for config, init script and message
     * bridge. The KP wrapper's update pair appears further down, so a search for all update keys
     * must cover both places.
     */
    internal const val FAILED_TO_UPDATE_CONFIG_PRECONDITIONS = "failedToUpdateConfigPreconditions"
    internal const val FAILED_TO_UPDATE_INIT_SCRIPT = "failedToUpdateInitScript"
    internal const val FAILED_TO_UPDATE_INIT_SCRIPT_PRECONDITIONS = "failedToUpdateInitScriptPreconditions"
    internal const val FAILED_TO_UPDATE_MESSAGE_BRIDGE = "failedToUpdateMessageBridge"
    internal const val FAILED_TO_UPDATE_MESSAGE_BRIDGE_PRECONDITIONS = "failedToUpdateMessageBridgePreconditions"

    /**
     * These two keys sit under the update header but name a failed override step, not a failed
     * resource update.
     */
    internal const val FAILED_TO_APPLY_CONFIG_OVERRIDES = "failedToApplyConfigOverrides"
    internal const val FAILED_TO_OVERRIDE_ANALYTICS = "failedToOverrideAnalytics"

    // General errors

    internal const val FAILED_TO_RESOLVE_FULLSCREEN_URL = "failedToResolveFullscreenUrl"
    internal const val EXTERNAL_ACTIVITY_NOT_FOUND = "externalActivityNotFound"
    /**
     * This is one of four URI syntax exception keys, each naming where the bad URI arose: app
     * market, internal browser, external browser, and fullscreen load further down.
     */
    internal const val APP_MARKET_URI_SYNTAX_EXCEPTION = "appMarketUriSyntaxException"
    internal const val FAILED_TO_REPLACE_OVERLAY = "failedToReplaceOverlay"
    internal const val FAILED_TO_ADD_SCREENSHOT_TO_PAYMENT_VIEW = "failedToAddScreenshotToPaymentView"
    internal const val FAILED_TO_CREATE_FULLSCREEN_DIALOG = "failedToCreateFullscreenDialog"
    internal const val FAILED_TO_SHOW_FULLSCREEN_DIALOG = "failedToShowFullscreenDialog"
    internal const val FAILED_TO_RESTORE_WEB_VIEW = "failedToRestoreWebView"
    internal const val INCORRECT_MOVING_FULLSCREEN_TRANSITION = "incorrectMovingFullscreenTransition"
    internal const val FAILED_TO_VERIFY_URL_FOR_INTERNAL_BROWSER = "failedToVerifyUrlForInternalBrowser"
    internal const val INTERNAL_BROWSER_URI_SYNTAX_EXCEPTION = "internalBrowserUriSyntaxException"
    internal const val EXTERNAL_BROWSER_URI_SYNTAX_EXCEPTION = "externalBrowserUriSyntaxException"
    /**
     * This and the separate-fullscreen key below describe a repeated request rather than a failure
     * of the operation itself; both end in Twice.
     */
    internal const val TRYING_TO_OPEN_IN_APP_BROWSER_TWICE = "tryingToOpenInAppBrowserTwice"
    internal const val FAILED_TO_FIND_HANDLER_FOR_ACTION = "failedToFindHandlerForAction"
    internal const val TRYING_TO_SHOW_SEPARATE_FULLSCREEN_TWICE = "tryingToShowSeparateFullscreenTwice"
    internal const val MISSING_MESSAGE_QUEUE_CONTROLLER = "missingMessageQueueController"
    internal const val FAILED_TO_SHOW_SEPARATE_FULLSCREEN = "failedToShowSeparateFullscreen"
    internal const val PERFORMING_METHOD_BEFORE_SDK_INITIALIZED = "performingMethodBeforeSdkInitialized"
    /**
     * Persisted-load keys exist for config, init script, KP wrapper and message bridge, each with
     * a paired precondition key.
     */
    internal const val FAILED_TO_LOAD_PERSISTED_CONFIG = "failedToLoadPersistedConfig"
    /**
     * Persisted-load keys use the singular Precondition, while the read and update keys use the
     * plural Preconditions. Because matching is by exact string,
     * failedToLoadPersistedConfigPrecondition and failedToUpdateConfigPreconditions must each be
     * spelled as written.
     */
    internal const val FAILED_TO_LOAD_PERSISTED_CONFIG_PRECONDITION = "failedToLoadPersistedConfigPrecondition"
    internal const val FAILED_TO_LOAD_PERSISTED_INIT_SCRIPT = "failedToLoadPersistedInitScript"
    internal const val FAILED_TO_LOAD_PERSISTED_INIT_SCRIPT_PRECONDITION = "failedToLoadPersistedInitScriptPrecondition"
    internal const val FAILED_TO_RESPOND_TO_GET_API_FEATURES = "failedToRespondToGetApiFeatures"
    /**
     * This is the one value that is not the constant name in camel case: it is
     * "merchantUsedDebugInProd", not "merchantUsedDebugInProduction". It is the same string as the
     * eventName of Events.EventType.MERCHANT_USED_DEBUG_IN_PRODUCTION, so changing either side
     * breaks the match between them.
     */
    internal const val MERCHANT_USED_DEBUG_IN_PRODUCTION = "merchantUsedDebugInProd"
    /**
     * This pair and the message bridge pair below complete the persisted-load set, each following
     * the load-plus-precondition pattern of config and init script.
     */
    internal const val FAILED_TO_LOAD_PERSISTED_KP_WRAPPER = "failedToLoadPersistedKpWrapper"
    internal const val FAILED_TO_LOAD_PERSISTED_KP_WRAPPER_PRECONDITION = "failedToLoadPersistedKpWrapperPrecondition"
    internal const val FAILED_TO_LOAD_PERSISTED_MESSAGE_BRIDGE = "failedToLoadPersistedMessageBridge"
    internal const val FAILED_TO_LOAD_PERSISTED_MESSAGE_BRIDGE_PRECONDITION = "failedToLoadPersistedMessageBridgePrecondition"
    /**
     * The key spells out the rule it reports in full: once the availability flag has turned false,
     * a later change to true is reported under this key.
     */
    internal const val IS_AVAILABLE_CAN_NOT_BECOME_TRUE_ONCE_BECOME_FALSE = "isAvailableCanNotBecomeTrueOnceBecomeFalse"
    internal const val MISSING_CATEGORY = "missingCategory"
    internal const val NO_CALLBACK_REGISTERED = "noCallbackRegistered"
    /**
     * The OSM keys share the lower-case prefix osm, which their constant names keep as OSM_.
     */
    internal const val OSM_INVALID_CLIENT_PARAMS = "osmInvalidClientParams"
    internal const val OSM_FAILED_TO_FETCH_ENDPOINT_CONFIG = "osmFailedToFetchEndpointConfig"
    internal const val OSM_FAILED_TO_FETCH_PLACEMENT = "osmFailedToFetchPlacement"
    internal const val OSM_FETCHED_INVALID_PLACEMENT = "osmFetchedInvalidPlacement"
    internal const val OSM_FAILED_TO_SEND_IMPRESSION = "osmFailedToSendImpression"
    internal const val OSM_FAILED_TO_OPEN_URL = "osmFailedToOpenUrl"

    // Session data parsing errors

    internal const val FAILED_TO_PARSE_SESSION_DATA = "failedToParseSessionData"
    /**
     * These two separate-fullscreen load keys sit under the session data header, but their values
     * name URL and HTML loading.
     */
    internal const val FAILED_TO_LOAD_SEPARATE_FULLSCREEN_URL = "failedToLoadSeparateFullscreenUrl"
    internal const val FAILED_TO_LOAD_SEPARATE_FULLSCREEN_HTML = "failedToLoadSeparateFullscreenHtml"

    internal const val UPDATE_HOOKS_FAILED = "updateHooksFailed"
    internal const val JS_INIT_SCRIPT_MISSING = "jsInitScriptMissing"
    internal const val UNHANDLED_WEB_VIEW_BRIDGE_MESSAGE = "unhandledWebViewBridgeMessage"
    internal const val INVALID_WEB_VIEW_BRIDGE_MESSAGE = "invalidWebViewBridgeMessage"
    internal const val FAILED_TO_SEND_WEB_VIEW_MESSAGE = "failedToSendWebViewMessage"
    internal const val FAILED_TO_PARSE_WEB_VIEW_MESSAGE_TO_WRAPPER = "failedToParseWebViewMessageToWrapper"

    // Controller or manager lifecycle errors

    internal const val NEW_PAGE_WILL_LOAD_FAILED = "newPageWillLoadFailed"

    // Resource or asset fetching, parsing errors

    internal const val FAILED_TO_FETCH_KP_WRAPPER = "failedToFetchKpWrapper"

    // Updating resource errors

    internal const val FAILED_TO_UPDATE_KP_WRAPPER = "failedToUpdateKpWrapper"
    /**
     * This completes the update plain-and-preconditions pairs for all four resources.
     */
    internal const val FAILED_TO_UPDATE_KP_WRAPPER_PRECONDITIONS = "failedToUpdateKpWrapperPreconditions"

    // Fullscreen errors

    internal const val FULLSCREEN_LOAD_URI_SYNTAX_EXCEPTION = "fullscreenLoadUriSyntaxException"
    internal const val FAILED_TO_SHOW_DIALOG = "failedToShowDialog"

    // Card scanning errors

    internal const val FAILED_TO_CHECK_IF_CARD_SCANNING_IS_SUPPORTED = "failedToCheckIfCardScanningIsSupported"
    /**
     * Card scanning failures are split into three stages: checking support, processing the scan,
     * and parsing its origin.
     */
    internal const val FAILED_TO_PROCESS_CARD_SCANNING = "failedToProcessCardScanning"
    internal const val FAILED_TO_PARSE_ORIGIN_CARD_SCANNING = "failedToParseOriginCardScanning"

    // Experiment errors

    internal const val FAILED_TO_READ_EXPERIMENTS_FROM_PARAMETERS = "failedToReadExperimentsFromParameters"
    /**
     * The experiment keys separate reading experiments from parameters, initialising them, and
     * handling a single experiment.
     */
    internal const val FAILED_TO_INIT_EXPERIMENTS = "failedToInitExperiments"
    internal const val FAILED_TO_HANDLE_EXPERIMENT = "failedToHandleExperiment"
}
