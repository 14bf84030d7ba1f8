/*
 * Holds a view between attachView and detachView; after detach, callers see null.
 */
package com.elmemex.base.baseclass

open class BasePresenter<V> {
    var view: V? = null
        private set

    fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        view = null
    }
}
