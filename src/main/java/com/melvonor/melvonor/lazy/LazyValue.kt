/*
 * Caches one value built by the initializer on the first getOrCreate call; the volatile field and
 * double-checked lock keep concurrent callers to a single build, and setValue can replace the
 * cached value.
 */
package com.melvonor.melvonor.lazy

import android.content.Context

open class LazyValue<T, in CTX : Context, in A>(private val initializer: (ctx: CTX, arg: A) -> T) {
    @Volatile
    private var value: T? = null

    fun setValue(newValue: T) {
        value = newValue
    }

    fun getOrCreate(context: CTX, arg: A): T =
        value ?: synchronized(this) {
            value ?: initializer(context, arg).also { value = it }
        }
}
