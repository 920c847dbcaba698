package com.selviren.mobile.sdk.common

/**
 * This class is used to identify the SDK.
 */
sealed class SdkType private constructor(
    val name: String,
    val sdkName: String,
    val isDeprecated: Boolean
) {
    /**
     * These fill name, while the display names below fill sdkName.
     */
    object SdkNames {
        const val PAYMENTS = "payments"
        const val HYBRID = "hybrid"
        const val CHECKOUT = "checkout"
        const val OSM = "osm"
    }

    object SdkDisplayNames {
        const val PAYMENT_SDK_NAME = "Payment SDK"
        const val HYBRID_SDK_NAME = "Hybrid SDK"
        const val CHECKOUT_SDK_NAME = "Checkout SDK"
        const val OSM_SDK_NAME = "OSM SDK"
    }

    /**
     * This represents Klarna Payments SDK
     */
    class PaymentSdk(isDeprecated: Boolean):SdkType(SdkNames.PAYMENTS, SdkDisplayNames.PAYMENT_SDK_NAME, isDeprecated)

    /**
     * This represents Hybrid SDK
     */
    class HybridSdk(isDeprecated: Boolean):SdkType(SdkNames.HYBRID, SdkDisplayNames.HYBRID_SDK_NAME, isDeprecated)

    /**
     * This represents Klarna Checkout SDK
     */
    object CheckoutSdk:SdkType(SdkNames.CHECKOUT, SdkDisplayNames.CHECKOUT_SDK_NAME, false)

    /**
     * This represents OSM SDK
     */
    object OsmSdk:SdkType(SdkNames.OSM, SdkDisplayNames.OSM_SDK_NAME, false)


    /**
     * Used to check whether the given object is equal to this one.
     *
     *  - if the other object is an [SdkType] whose class is assignable from this object's class,
     *    [name], [sdkName] and [isDeprecated] are compared.
     *
     *  - else, the equality is checked by the reference.
     *
     * @param other Any object to be checked.
     * @return    TRUE if the objects are equal and FALSE otherwise.
     */
    override fun equals(other: Any?): Boolean {
        /**
         * Two PaymentSdk instances built with the same flag compare equal. A PaymentSdk never
         * equals a HybridSdk, since neither class is assignable from the other.
         */
        if (other is SdkType && other.javaClass.isAssignableFrom(this.javaClass)) {
            return this.name == other.name && this.sdkName == other.sdkName && this.isDeprecated == other.isDeprecated
        }
        return super.equals(other)
    }

    /**
     * Used to get the hash code for the current [SdkType].
     *
     * [name], [sdkName] and [isDeprecated] hash codes are combined to calculate the current objects hash code.
     *
     * @return an integer representing the object's hash code.
     */
    override fun hashCode(): Int {
        // Uses the same three fields as equals, so equal instances hash alike.
        var result: Int = name.hashCode()
        result = 31 * result + sdkName.hashCode()
        // On the JVM true contributes 1231 and false 1237, so deprecated and current PaymentSdk
        // hash differently.
        result = 31 * result + isDeprecated.hashCode()
        return result
    }

}
