/*
 * Holds the last browser action and source as shared state and pushes each update to its
 * registered observers. updateState overwrites both fields and then notifies everyone, while
 * addObserver can replay the recorded state to a newly added observer. Nothing resets the state,
 * so the last action stays recorded until the next update.
 */
package com.selviren.mobile.sdk.internalbrowser

internal class InternalBrowserObservable internal constructor() {

    companion object {
        private var instance: InternalBrowserObservable? = null

        // Lazily creates the shared instance on first access
        fun getInstance(): InternalBrowserObservable {
            if (instance == null) {
                instance = InternalBrowserObservable()
            }
            return instance as InternalBrowserObservable
        }
    }

    private var action: String? = null

    private var source: String? = null

    private val observers = ArrayList<InternalBrowserObserver>()

    fun addObserver(observer: InternalBrowserObserver, invokeOnAdd: Boolean = false) {
        if (!observers.contains(observer)) {
            observers.add(observer)

            if (invokeOnAdd) {
                // Before the first updateState the action is null, so nothing is replayed.
                action?.let { action ->
                    observer.onEvent(action = action, source = source)
                }
            }
        }
    }

    /**
     * Unregisters [observer]; the recorded state is kept.
     */
    fun removeObserver(observer: InternalBrowserObserver) {
        observers.remove(observer)
    }

    fun clearObservers() {
        observers.clear()
    }

    private fun notifyObservers() {
        action?.let { action ->
            observers.toList().forEach { observer ->
                observer.onEvent(action = action, source = source)
            }
        }
    }

    fun updateState(action: String, source: String? = null) {
        this.action = action
        // An omitted source resets the field to null rather than keeping the previous value.
        this.source = source
        notifyObservers()
    }
}
