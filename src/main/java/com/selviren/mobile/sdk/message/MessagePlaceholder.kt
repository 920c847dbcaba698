/*
 * Declares an empty class with no members, state or behavior.
 */
package com.selviren.mobile.sdk.message

class MessagePlaceholder
