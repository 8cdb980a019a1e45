/*
 * Turns view clicks into throttled Observables that emit the clicked View on the Android main
 * thread. rxClicks merges several views by passing each one through rxClick.
 */
package com.minofen.appbasemodule.utils;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Description: 防抖点击事件工具
 */
public class RxViewUtils {

    /**
     * flatMap merges the per-view streams, so one subscriber gets clicks from every given view,
     * and each view is throttled on its own.
     */
    public static Observable<View> rxClicks(View... view) {
        return Observable.from(view)
                .flatMap(new Func1<View, Observable<View>>() {
                    @Override
                    public Observable<View> call(View view) {
                        return rxClick(view);
                    }
                });
    }

    /**
     * 限制1秒内重复点击
     *
     * @param view View
     * @return Observable<View>
     */
    public static Observable<View> rxClick(final View view) {
        Observable<Void> click = RxView.clicks(view);
        // throttleFirst passes a click and drops later ones within the next 1000 ms; for example,
        // clicks at 0, 400 and 1200 ms emit at 0 and 1200.
        return click.throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Void, View>() {
                    @Override
                    public View call(Void aVoid) {
                        return view;
                    }
                });
    }
}
