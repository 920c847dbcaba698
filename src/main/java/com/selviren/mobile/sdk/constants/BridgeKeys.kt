/*
 * Holds the string constants used as map keys when SDK data is turned into maps.
 * SdkInfoPayload.toMap takes six of its keys from here: PACKAGE_NAME, VERSION, VARIANT,
 * BUILD_NUMBER, INTEGRATION and DEPRECATED. The object has no state and no methods, so nothing
 * depends on call order. The order of the declarations has no effect on any value either.
 */
package com.selviren.mobile.sdk.constants

/**
 * The suppression only silences an IDE visibility inspection and changes nothing at runtime; the
 * internal modifier already limits use to this module.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal object BridgeKeys {
    /**
     * Each value is compared as exact, case-sensitive text, so changing its spelling or casing
     * changes which map entry is read or written.
     */
    const val NAME = "name"

    const val ACTION = "action"
    const val ACTION_TYPE = "actionType"
    const val PAYMENT_METHOD_CATEGORIES = "paymentMethodCategories"
    const val PARAMS = "params"
    const val EXTRA_PARAMS = "extraParams"
    const val URL = "url"
    const val HTML = "html"
    const val LEVEL = "level"
    const val SHOW_FORM = "showForm"
    const val APPROVED = "approved"
    const val MESSAGE = "message"
    const val ERROR = "error"
    const val TYPE = "type"
    const val SHOULD_LOG_TO_CONSOLE_APP = "shouldLogToConsoleApp"
    const val SHOULD_SCROLL_TO_TOP = "shouldScrollToTop"
    const val ANIMATED = "animated"
    const val EXPERIMENTS = "experiments"
    const val FEATURES = "features"
    /**
     * This has the same text as the "featureset" literal that SdkInfoPayload.toMap writes
     * directly, so editing this value does not move that entry; FEATURES is a separate key.
     */
    const val FEATURESET = "featureset"
    const val PLACEMENT = "placement"
    const val INITIAL_HEIGHT = "initialHeight"
    const val BACKGROUND = "background"
    const val CAN_SCROLL = "canScroll"
    const val CAN_DISMISS = "canDismiss"
    const val HEIGHT = "height"
    const val WIDTH = "width"
    const val TOP = "top"
    const val LEFT = "left"
    const val KEY = "key"
    const val VALUE = "value"
    const val EVENT_BODY = "eventBody"
    const val EVENT_NAME = "eventName"

    const val ID = "id"

    const val IID = "iid"

    const val SID = "sid"

    const val TIMESTAMP = "timestamp"

    const val URI = "uri"

    /**
     * SdkInfoPayload.toMap stores the result of DeviceInfo.getSdkVersion() under this key.
     */
    const val VERSION = "version"
    /**
     * This key uses an underscore rather than camelCase and must be matched as written.
     */
    const val URL_DATA = "url_data"
    const val BLACKLIST = "blacklist"
    const val CLOSE_REASON = "closeReason"
    const val CAUSE = "cause"
    const val SOURCE = "source"
    const val SUCCESS = "success"
    const val AVAILABLE = "available"
    /**
     * THREE_D_SECURE and THREE_DS hold different text and both begin with a digit; neither can
     * stand in for the other.
     */
    const val THREE_D_SECURE = "3dSecure"
    const val THREE_DS = "3ds"
    const val MAIN_URL = "mainUrl"
    const val SUCCESS_URL = "successUrl"
    const val FAILURE_URL = "failureUrl"
    const val HIDE_ON_SUCCESS = "hideOnSuccess"
    const val HIDE_ON_FAILURE = "hideOnFailure"
    const val HIDE_ON_URLS = "hideOnUrls"
    const val IS_FATAL = "isFatal"
    const val IS_PUBLIC = "isPublic"
    const val INVALID_FIELDS = "invalidFields"
    const val AUTH_TOKEN = "authToken"
    const val FINALIZE_REQUIRED = "finalizeRequired"
    const val SESSION_ID = "sessionId"
    const val MERCHANT_NAME = "merchantName"
    const val PURCHASE_COUNTRY = "purchaseCountry"
    const val SESSION_DATA = "sessionData"
    const val SESSION_DATA_STRING = "sessionDataString"
    const val AUTO_FINALIZE = "autoFinalize"
    const val INITIALIZE_RESPONSE = "initializeResponse"
    const val LOAD_RESPONSE = "loadResponse"
    const val AUTHORIZE_RESPONSE = "authorizeResponse"
    const val REAUTHORIZE_RESPONSE = "reauthorizeResponse"
    const val FINALIZE_RESPONSE = "finalizeResponse"
    const val ERROR_RESPONSE = "errorResponse"
    const val KLARNA_INIT_DATA = "klarnaInitData"
    const val CLIENT_TOKEN = "clientToken"
    const val RETURN_URL = "returnUrl"
    const val PAYLOAD = "payload"
    const val LOGGED_FROM = "loggedFrom"
    const val BRIDGE_MESSAGE = "bridgeMessage"
    const val RECEIVER_NAME = "receiverName"
    const val ENDPOINT = "endpoint"
    const val DEBUG_CLASS = "debugClass"
    const val CLASS_NAME = "className"
    const val DEVICE = "device"
    const val SYSTEM = "system"
    const val MODEL = "model"
    const val OS_VERSION = "osVersion"
    const val SET_EXPERIMENT = "setExperiment"
    const val REFERENCE = "reference"
    const val SAME_CONTENTS = "sameContents"
    const val VARIATE = "variate"
    const val NATIVE_NAME = "nativeName"
    /**
     * SdkInfoPayload stores the result of StringUtils.normalize("basic") under this key.
     */
    const val VARIANT = "variant"
    const val NATIVE_VERSION = "nativeVersion"
    const val NATIVE_BUILD_NUMBER = "nativeBuildNumber"
    /**
     * Device fields and merchant app fields alternate from here on; the interleaving has no effect
     * because each constant stands alone.
     */
    const val DEVICE_DATA = "deviceData"
    const val BOARD = "board"
    const val MERCHANT_APP_NAME = "merchantAppName"
    const val BRAND = "brand"
    /**
     * The value ends in an uppercase "ID", unlike "clientId" and "instanceId" below, and lookups
     * must keep that casing.
     */
    const val MERCHANT_APP_ID = "merchantAppID"
    const val HARDWARE = "hardware"
    const val MERCHANT_APP_VERSION = "merchantAppVersion"
    const val MANUFACTURER = "manufacturer"
    const val MERCHANT_APP_BUILD_NUMBER = "merchantAppBuildNumber"
    const val DENSITY = "density"
    /**
     * This value ends in an uppercase "URL", while RETURN_URL is "returnUrl", so the two keys
     * differ in casing as well as in prefix.
     */
    const val MERCHANT_RETURN_URL = "merchantReturnURL"
    const val DENSITY_DPI = "densityDpi"
    const val OS_NAME = "osName"
    const val SCALED_DENSITY = "scaledDensity"
    const val DEVICE_NAME = "deviceName"
    const val XDPI = "xdpi"
    /**
     * This value is capitalized and hyphenated, unlike the camelCase keys around it, and is kept
     * exactly as written.
     */
    const val KLARNA_IN_APP_SDK_NAME = "Klarna-In-App-SDK"
    const val YDPI = "ydpi"
    const val PRODUCT_OPTIONS = "productOptions"
    const val HEIGHT_PIXELS = "heightPixels"
    const val WIDTH_PIXELS = "widthPixels"
    const val RUNNING_ON_EMULATOR = "runningOnEmulator"
    const val RUNNING_ON_ROOTED = "runningOnRooted"
    const val FULLSCREEN_CONFIGURATION = "fullscreenConfiguration"
    const val MERCHANT = "merchant"
    /**
     * SdkInfoPayload.toMap writes the text of DeviceInfo.getSdkBuildNumber().toString() here, so
     * the value is never null even though the map allows nulls.
     */
    const val BUILD_NUMBER = "buildNumber"
    /**
     * SdkInfoPayload fills this key from DeviceInfo.getPackageName().
     */
    const val PACKAGE_NAME = "packageName"
    const val MESSAGE_BRIDGE = "messageBridge"
    const val EXTERNAL_APP = "externalApp"
    const val INTERNAL_BROWSER = "internalBrowser"
    const val MESSAGE_QUEUE_CONTROLLER = "messageQueueController"
    const val QUEUE_RECEIVER_NAME = "queueReceiverName"
    const val QUEUE_IS_READY = "queueIsReady"
    const val BRIDGE_VERSION = "bridgeVersion"
    const val MISSING_QUEUE_NAME = "missingQueueName"
    /**
     * Staging and production endpoint keys alternate with unrelated constants here; each staging
     * name has a production counterpart that differs only in its final word.
     */
    const val BRIDGE_ENDPOINTS_ANALYTIC_ENDPOINT_STAGING = "bridgeEndpointsAnalyticEndpointStaging"
    const val META = "meta"
    /**
     * The value wraps only for line length and is the single string shown.
     */
    const val BRIDGE_ENDPOINTS_ANALYTIC_ENDPOINT_PRODUCTION =
        "bridgeEndpointsAnalyticEndpointProduction"
    const val MOVING_FULLSCREEN = "movingFullscreen"
    const val BRIDGE_ENDPOINTS_DEVICE_INFO_STAGING = "bridgeEndpointsDeviceInfoStaging"
    const val OLD_STATE = "oldState"
    const val BRIDGE_ENDPOINTS_DEVICE_INFO_PRODUCTION = "bridgeEndpointsDeviceInfoProduction"
    const val NEW_STATE = "newState"
    const val COMMON_SDK_CONTROLLER = "commonSdkController"
    const val PAYMENTS = "payments"
    const val INSTANCE_ID = "instanceId"
    const val PAYMENTS_ERROR = "paymentsError"
    /**
     * SdkInfoPayload stores sdkType?.name here, which becomes a null entry when no sdkType is
     * passed to create.
     */
    const val INTEGRATION = "integration"
    const val OSM = "osm"
    const val PAYMENT_VIEW = "paymentView"
    const val CATEGORY = "category"
    const val CLIENT_ID = "clientId"
    const val IS_AVAILABLE = "isAvailable"
    /**
     * "placementKey" is a separate key from PLACEMENT ("placement"), and one cannot be used to
     * read the other.
     */
    const val PLACEMENT_KEY = "placementKey"
    const val IS_LOADED = "isLoaded"
    const val LOCALE = "locale"
    /**
     * SdkInfoPayload writes "true" or "false" here from sdkType?.isDeprecated, or null when
     * sdkType is null.
     */
    const val DEPRECATED = "deprecated"
    const val PURCHASE_AMOUNT = "purchaseAmount"
    const val SDK_CONFIG = "sdkConfig"
    const val ENVIRONMENT = "environment"
    /**
     * Same text as the key literal in SdkInfoPayload, which does not reference this constant.
     */
    const val SDK = "sdk"
    const val REGION = "region"
    const val WEB_VIEW_MESSAGE = "webViewMessage"
    const val THEME = "theme"
    const val WEB_VIEW = "webView"
    const val BROWSER_URL = "browserUrl"
    const val WEB_VIEW_URL = "webViewUrl"
    const val WEB_VIEW_INSTANCE_ID = "webViewInstanceId"
    const val WEB_VIEW_WRAPPER = "webViewWrapper"
    const val SENDER = "sender"
    const val RECEIVER = "receiver"
    const val ASSET_VALIDATION = "assetValidation"
    const val ASSET_NAME = "assetName"
    const val CACHED_PRECONDITION = "cachedPrecondition"
    const val NEW_PRECONDITION = "newPrecondition"
}
