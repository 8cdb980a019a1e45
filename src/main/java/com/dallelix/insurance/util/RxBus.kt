package com.dallelix.insurance.util

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * App-wide event bus; subscribers get the events sent after they subscribe.
 */
class RxBus private constructor() {
    interface Event

    private val bus = SerializedSubject<Event, Event>(PublishSubject.create())

    fun send(event: Event) = bus.onNext(event)

    fun toObservable(): Observable<Event> = bus

    companion object {
        private val INSTANCE = RxBus()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
