/*
 * A weak-reference property delegate. Reads go through the WeakReference and writes replace it, so
 * the field never keeps the referenced component alive.
 */
package com.selviren.mobile.sdk.util

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that holds its value (usually a parent component) only weakly, so a child
 * does not keep its parent alive. Reads null once the value has been collected.
 */
internal class ComponentDelegate<T : Any>(value: T? = null) : ReadWriteProperty<Any?, T?> {

    /**
     * A null value is stored as no reference at all rather than an empty WeakReference; the getter
     * returns null in both cases.
     */
    private var reference: WeakReference<T>? = value?.let { WeakReference(it) }

    /** Returns the held value, or null if none was set or it has been collected. */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference?.get()

    /** Replaces the held value; null clears it. */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = value?.let { WeakReference(it) }
    }
}
