/*
 * ApiService carries the user and conference requests and ApiKeepService the periodic ones. Both
 * are created from one shared Retrofit with a Gson converter and an RxJava2 call adapter, so every
 * method returns an Observable of ApiResponse. That Retrofit is rebuilt whenever
 * RetrofitUrlManager's global domain changes. Each get function and each read of apiKeepService
 * creates a fresh service, so a caller that holds on to one keeps its old base URL.
 */
package com.cysavan.hileiaps.net.api

import com.cysavan.hileiaps.net.model.AddMemberResponse
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.net.model.ConfigurationResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.net.model.StateResponse
import com.cysavan.hileiaps.net.model.UserResponse
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The server's user and conference requests.
 */
interface ApiService {
    /**
     * start and count page the search and are sent as strings; the answer wraps the list with a
     * total in ApiPagerResponse.
     */
    @GET("api/contact/search")
    fun searchContact(@Query("no") no: String, @Query("keyword") keyword: String, @Query("start") start: String, @Query("count") count: String): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>>

    @FormUrlEncoded
    @POST("api/user/bind")
    fun bindUser(@Field("no") no: String, @Field("name") name: String): Observable<ApiResponse<UserResponse>>

    /** Signs in by account and password, by token, or by account and name: null fields are left out. */
    @FormUrlEncoded
    @POST("api/user/login")
    fun login(@Field("account") account: String?, @Field("password") password: String?, @Field("token") token: String?, @Field("name") name: String?): Observable<ApiResponse<ContactResponse>>

    /** With no, the server answers only a conference that this user is in. */
    @GET("api/conference/detail")
    fun conferenceDetail(@Query("id") id: String, @Query("no") no: String?): Observable<ApiResponse<ConferenceRes>>

    /**
     * autoAnswer is sent as a string (the tests send 0 or 1, and ConferenceRes defaults to "0");
     * Retrofit leaves a null scheduleCode out of the form.
     */
    @FormUrlEncoded
    @POST("api/conference/create")
    fun createConference(@Field("no") no: String, @Field("name") name: String, @Field("userData1") userData1: String, @Field("userData2") userData2: String, @Field("userData3") userData3: String, @Field("scheduleCode") scheduleCode: String?, @Field("autoAnswer") autoAnswer: String): Observable<ApiResponse<ConferenceRes>>

    /** members: numbers joined by commas. */
    @FormUrlEncoded
    @POST("api/conference/addMember")
    fun addMember(@Field("id") id: Int, @Field("no") no: String, @Field("members") members: String): Observable<ApiResponse<AddMemberResponse>>

    /** Sets this user's member state (a ConferenceUserState value) in the conference. */
    @FormUrlEncoded
    @POST("api/conference/member")
    fun memberState(@Field("id") id: Int, @Field("no") no: String, @Field("state") state: Int): Observable<ApiResponse<ConferenceRes>>

    /**
     * Joins by the conference code rather than the id, sending this user's number and name.
     */
    @FormUrlEncoded
    @POST("api/conference/join")
    fun joinConference(@Field("code") code: String, @Field("no") no: String, @Field("name") name: String): Observable<ApiResponse<ConferenceRes>>
}

/**
 * The requests that the one-second tick sends.
 */
interface ApiKeepService {
    @GET("api/configuration")
    fun getConfiguration(): Observable<ApiResponse<ArrayList<ConfigurationResponse>>>

    /**
     * The keep requests send only identifiers, and their answer carries no typed data.
     */
    @FormUrlEncoded
    @POST("api/keep/account")
    fun keepAccountAlive(@Field("no") no: String): Observable<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("api/keep/conference")
    fun keepConferenceAlive(@Field("id") id: Int, @Field("no") no: String): Observable<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("api/keep/largestTick")
    fun updateLargestTick(@Field("no") no: String, @Field("largestTick") largestTick: Long): Observable<ApiResponse<Any>>

    /**
     * DeviceUtils' DeviceInfo fields plus version, platform, location and user fields. latitude,
     * longitude, no and name may be null and are then left out of the form. batteryTemperature
     * goes as a String even though DeviceInfo keeps a Float.
     */
    @FormUrlEncoded
    @POST("api/keep/device")
    fun postDeviceInfo(
        @Field("version") version: String,
        @Field("platform") platform: String,
        @Field("systemVersion") systemVersion: String,
        @Field("model") model: String,
        @Field("latitude") latitude: String?,
        @Field("longitude") longitude: String?,
        @Field("no") no: String?,
        @Field("name") name: String?,
        @Field("netDelay") netDelay: Int,
        @Field("connectionType") connectionType: String,
        @Field("batteryLevel") batteryLevel: Int,
        @Field("memorySize") memorySize: Long,
        @Field("freeMemory") freeMemory: Long,
        @Field("storageSize") storageSize: Long,
        @Field("freeStorage") freeStorage: Long,
        @Field("batteryTemperature") batteryTemperature: String,
        @Field("timezone") timezone: String,
        @Field("packageName") packageName: String,
        @Field("applicationName") applicationName: String,
        @Field("appVersion") appVersion: String,
    ): Observable<ApiResponse<Any>>

    /** The live conference that invites this user, if any. */
    @GET("api/conference/coming")
    fun checkComingCall(@Query("no") no: String): Observable<ApiResponse<StateResponse>>

    /** The conference with the members still in it (invited or accepted). */
    @GET("api/conference/state")
    fun conferenceState(@Query("id") id: Int, @Query("no") no: String): Observable<ApiResponse<StateResponse>>
}

/**
 * The cached instance, read and replaced only inside the synchronized retrofit(), so two threads
 * never build it at once.
 */
private var retrofit: Retrofit? = null

/**
 * Built again when RetrofitUrlManager's domain changes, so a new server address reaches the next request.
 */
@Synchronized
private fun retrofit(): Retrofit {
    val domain = RetrofitUrlManager.getInstance().globalDomain.trimEnd('/') + "/"
    // The cached instance is reused only while its base URL, as a string, equals the current
    // domain; any other value falls through to a rebuild.
    retrofit?.let { if (it.baseUrl().toString() == domain) return it }
    return Retrofit.Builder().baseUrl(domain)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().also { retrofit = it }
}

/**
 * A new proxy on each call, made from whichever Retrofit matches the domain at that moment.
 */
fun getApiService(): ApiService = retrofit().create(ApiService::class.java)

fun getApiKeepService(): ApiKeepService = retrofit().create(ApiKeepService::class.java)

/**
 * Java sees the getter as apiKeepService(), since its default name would clash with the
 * getApiKeepService function above; each read builds a new service.
 */
@get:JvmName("apiKeepService")
val apiKeepService: ApiKeepService
    get() = getApiKeepService()
