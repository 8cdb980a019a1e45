package com.dallelix.insurance.modulebase

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class Continuation<T> : kotlin.coroutines.Continuation<T> {
    /**
     * Splits Result into the two callbacks; exactly one runs per resumeWith call.
     */
    override fun resumeWith(result: Result<T>) {
        val exception = result.exceptionOrNull()
        exception?.let { resumeWithException(it) } ?: resume(result.getOrThrow())
    }

    /**
     * Takes what a suspend function called from Java returned: it hands back its result itself,
     * instead of resuming this, when it finishes without suspending.
     */
    @Suppress("UNCHECKED_CAST")
    fun resumeUnlessSuspended(returned: Any?) {
        if (returned !== COROUTINE_SUSPENDED) resume(returned as T)
    }

    abstract fun resume(value: T)
    abstract fun resumeWithException(exception: Throwable)
}
