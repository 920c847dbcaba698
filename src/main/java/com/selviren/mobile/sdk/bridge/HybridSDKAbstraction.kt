package com.selviren.mobile.sdk.bridge

/**
 * The hybrid integration as the library sees it. An implementer other than
 * [com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDK] is a deprecated integration.
 */
interface HybridSDKAbstraction
