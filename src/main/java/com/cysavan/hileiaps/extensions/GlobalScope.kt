package com.cysavan.hileiaps.extensions

import com.cysavan.hileiaps.utils.DebugUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private val hiLeiaPSGlobalScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

private val hiLeiaPSGlobalExceptionHandler = CoroutineExceptionHandler { _, throwable ->
    DebugUtils.logI("HiLeiaPS coroutine failed: $throwable", 1)
}

/**
 * The SDK's own scope on the main thread; one failed job does not cancel the others.
 */
fun getHiLeiaPSGlobalScope(): CoroutineScope = hiLeiaPSGlobalScope

fun getHiLeiaPSGlobalExceptionHandler(): CoroutineExceptionHandler = hiLeiaPSGlobalExceptionHandler
