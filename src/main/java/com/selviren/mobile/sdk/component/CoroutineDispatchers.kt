/*
 * Exposes the standard IO and Main coroutine dispatchers, read from Dispatchers on each access.
 */
package com.selviren.mobile.sdk.component

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object CoroutineDispatchers {

    val IO: CoroutineDispatcher
        get() = Dispatchers.IO

    val Main: CoroutineDispatcher
        get() = Dispatchers.Main
}
