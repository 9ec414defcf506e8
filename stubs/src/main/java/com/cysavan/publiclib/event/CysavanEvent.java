// Stand-in for the maker's event bus (com.cysavan.publiclib.event.CysavanEvent):
// what the SDK posts reaches the host through toObservable().
package com.cysavan.publiclib.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class CysavanEvent {
    private static final CysavanEvent INSTANCE = new CysavanEvent();
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static CysavanEvent get() {
        return INSTANCE;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public Observable<Object> toObservable() {
        return subject;
    }
}
