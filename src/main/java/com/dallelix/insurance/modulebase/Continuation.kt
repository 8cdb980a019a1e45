package com.dallelix.insurance.modulebase

abstract class Continuation<T> : kotlin.coroutines.Continuation<T> {
    /**
     * Splits Result into the two callbacks; exactly one runs per resumeWith call.
     */
    override fun resumeWith(result: Result<T>) {
        val exception = result.exceptionOrNull()
        exception?.let { resumeWithException(it) } ?: resume(result.getOrThrow())
    }
    abstract fun resume(value: T)
    abstract fun resumeWithException(exception: Throwable)
}
