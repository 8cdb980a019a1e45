/*
 * Observes String values and forwards one to onChange only when more than 3000 ms have passed
 * since the last forwarded one; lastTime 0 lets the first through.
 */
package com.dallelix.insurance.util

import androidx.lifecycle.Observer

abstract class ThrottleObserver(): Observer<String> {
    var lastTime = 0L

    // 3 秒内只处理一次变化
    override
    fun onChanged(t: String) {
        if (System.currentTimeMillis() - lastTime > 3000) {
            onChange(t)
            lastTime = System.currentTimeMillis()
        }
    }

    abstract fun onChange(data: String)
}
