package com.selviren.mobile.sdk.api

/**
 * Handed to the merchant with a fullscreen callback; the merchant runs it once it is done.
 */
fun interface OnCompletion {

    /**
     * Tells the library that the merchant has finished its part of the transition.
     */
    fun run()
}
