package com.cysavan.hileiaps.utils

import android.os.Handler
import android.os.Looper
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

private val mainThread = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }

/**
 * Sends the request on an io thread and hands every answer on as it is, on the main looper. A
 * failed request is reported with EventManager.netWorkException.
 */
fun <T> requestDefaultObservable(
    request: () -> Observable<ApiResponse<T>>,
    success: (ApiResponse<T>?) -> Unit = {},
    error: (Throwable?) -> Unit = {}
): Disposable? = request().subscribeOn(Schedulers.io()).observeOn(mainThread).subscribe({ success(it) }, {
    EventManager.netWorkException("", -1, it.message ?: "")
    error(it)
})

/**
 * As requestDefaultObservable, but an answer with a non-zero retCode is an error, reported with
 * EventManager.netWorkException and handed to error with the server's comment.
 */
fun <T> requestObservable(
    request: () -> Observable<ApiResponse<T>>,
    success: (ApiResponse<T>?) -> Unit = {},
    error: (Throwable?) -> Unit = {}
): Disposable? = requestDefaultObservable(request, {
    if (it?.retCode == 0) {
        success(it)
    } else {
        EventManager.netWorkException("", it?.retCode ?: -1, it?.comment ?: "")
        error(Exception(it?.comment))
    }
}, error)
