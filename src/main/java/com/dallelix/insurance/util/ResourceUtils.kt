package com.dallelix.insurance.util

import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.HQAppManager

object ResourceUtils {
    /**
     * The id of the app's drawable with this name, 0 when there is none.
     */
    @JvmStatic
    fun getDrawableResId(name: String?): Int {
        val context = HQAppManager.instance.applicationContext
        return context.resources.getIdentifier(name, "drawable", R::class.java.`package`!!.name)
    }

    @JvmStatic
    fun getDimens(dimenRes: Int): Int =
        HQAppManager.instance.applicationContext.resources.getDimensionPixelSize(dimenRes)
}
