package com.cysavan.hileiaps.net.model

/**
 * Every server answer: retCode 0 is success, another code comes with the server's comment.
 */
data class ApiResponse<T>(
    val retCode: Int = 0,
    val comment: String = "",
    val data: T? = null
)

data class ApiPagerResponse<T>(
    val datas: T? = null,
    val total: Int = 0
)
