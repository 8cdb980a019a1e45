/*
 * Detects the soft keyboard showing or hiding by watching the visible window height of an
 * Activity's content view. The init block registers this object as a global layout listener on
 * that view, so each layout pass calls onGlobalLayout. That method compares the new visible height
 * with the last stored one and reports changes larger than 200 pixels to the KeyBoardListener
 * given through setKeyBoardListener.
 */
package com.dallelix.insurance.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardChangeListener(contextObj: Activity?) :
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The last visible height seen; 0 means there is no baseline yet, so the first layout pass
     * only records it.
     */
    private var rootViewVisibleHeight = 0
    private var mKeyBoardListen: KeyBoardListener? = null

    //当前activty最外层布局
    private var mContentView: View? = null

    interface KeyBoardListener {
        fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int)
    }

    private val TAG = "ListenerHandler"
    //给布局设注册监听者
    private fun addContentTreeObserver() {
        val viewTreeObserver: ViewTreeObserver? = mContentView?.getViewTreeObserver()
        viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    //设置监听者回调
    fun setKeyBoardListener(keyBoardListen: KeyBoardListener) {
        mKeyBoardListen = keyBoardListen
    }

    //当前布局视图发生变化时调用方法
    override fun onGlobalLayout() {
        val r = Rect()
        mContentView?.let {
            mContentView?.getWindowVisibleDisplayFrame(r)
        }
        val visibleHeight: Int = r.height()
        println("" + visibleHeight)
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight
            return
        }

        //根布局高度没变的时候
        if (rootViewVisibleHeight == visibleHeight) {
            return
        }

        //根据布局高度前后变化是否超过200来判断软键盘的显示与隐藏
        if (rootViewVisibleHeight - visibleHeight > 200) {
            if (mKeyBoardListen != null) {
                mKeyBoardListen?.onKeyboardChange(true, rootViewVisibleHeight - visibleHeight)
            }
            rootViewVisibleHeight = visibleHeight
            return
        }
        if (visibleHeight - rootViewVisibleHeight > 200) {
            if (mKeyBoardListen != null) {
                // On hiding the height passed is baseline minus visible, so it is negative: going
                // from 1000 to 1800 reports -800.
                mKeyBoardListen?.onKeyboardChange(false, rootViewVisibleHeight - visibleHeight)
            }
            rootViewVisibleHeight = visibleHeight
            return
        }
    }

    //通过当前activity获得根布局
    private fun findContentView(contextObj: Activity): View {
        return contextObj.findViewById<View>(android.R.id.content)
    }

    //构造函数，将activty传入
    init {
        if (contextObj != null) {
            mContentView = findContentView(contextObj)
            if (mContentView != null) {
                addContentTreeObserver()
            }
        }
    }
}
