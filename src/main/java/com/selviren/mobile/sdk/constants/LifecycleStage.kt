package com.selviren.mobile.sdk.constants

import com.selviren.mobile.sdk.util.StringUtils

/**
 * Stages of the payment lifecycle.
 */
internal enum class LifecycleStage {
    Initialize,
    Load,
    LoadPaymentReview,
    Authorize,
    Reauthorize,
    Finalize;

    companion object LifecycleStageFactory {
        /**
         * Maps a stage name to a [LifecycleStage] by comparing normalized names;
         * returns null if no stage matches.
         */
        fun fromName(name: String): LifecycleStage? {
            // Both sides are normalized on every call, so matching follows StringUtils.normalize.
            // If two stage names normalize alike, the earlier one wins.
            return values().firstOrNull { StringUtils.normalize(it.name) == StringUtils.normalize(name) }
        }
    }
}
