package com.selviren.mobile.sdk.core.natives

import com.selviren.mobile.sdk.component.controller.NativeComponent

/**
 * The native component handlers receive messages with.
 */
internal typealias NativeFunctionsController = NativeComponent
