/*
 * Decides whether a URL matches any pattern in a blocklist, which by default is read from the
 * configuration asset. Each pattern is a wildcard string: regex metacharacters are escaped, every
 * * becomes .*, and the whole URL must match, ignoring case.
 */
package com.selviren.mobile.sdk.hybrid

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.util.ComponentDelegate

internal class BlacklistChecker(parentComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    fun isBlacklisted(
        url: String,
        list: ArrayList<String>? = configSource?.loadAsset()?.configuration?.featureToggles?.blacklistUrls
    ): Boolean {
        // A null or empty list blocks nothing.
        if (list.isNullOrEmpty()) return false
        return list.any { urlPattern ->
            try {
                val safePattern = urlPattern.let { pattern ->
                    var converted = pattern
                    val specialChars =
                        listOf("\\", ".", "+", "?", "^", "$", "(", ")", "[", "]", "{", "}", "|")
                    for (char in specialChars) {
                        // The backslash is escaped first, so backslashes added for later
                        // characters are not doubled again.
                        converted = converted.replace(char, "\\$char")
                    }
                    converted.replace("*", ".*")
                }
                val regex = safePattern.toRegex(RegexOption.IGNORE_CASE)
                regex.matches(url)
            } catch (e: Throwable) {
                // If pattern compilation throws an error, return false
                false
            }
        }
    }
}
