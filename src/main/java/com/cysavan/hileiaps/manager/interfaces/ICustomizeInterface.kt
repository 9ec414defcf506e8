package com.cysavan.hileiaps.manager.interfaces

import android.app.Activity

import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.mediaengine.engines.IHiLeiaPSVideoSource
import com.cysavan.mediaengine.engines.IVideoSource

import io.reactivex.Observable

import java.util.ArrayList

/**
 * SDK功能分包接口及数据源
 */
interface ICustomizeInterface {

    /**
     *设置不同Activity、不同场景、不同环境下，内部功能的不同呈现模式
     * */
    fun setDeepCustomize(mode: Int)

    /**
     * 开启/关闭白板
     *
     * @param userId 目标成员ID
     * @param bOpen  true 开启白板 false  关闭白板
     */
    fun openWhiteBoard(bOpen: Boolean, userId: String)

    /**
     * 开启/关闭AR点
     *
     * @param userId 目标成员ID
     * @param bOpen  true 启用AR点 false  关闭AR点
     */
    fun openARPoints(bOpen: Boolean, userId: String)

    /**
     * 开启/关闭抓拍截图(本地共享截图)
     *
     * @param path 截图路径
     * @param bOpen  true 启用截图 false  关闭截图
     */
    fun openSnapDraw(bOpen: Boolean, path: String)

    /**
     * 开启/关闭AR标注
     *
     * @param userId 目标成员ID
     * @param bOpen  true 启用标注 false  关闭标注
     */
    fun openARMarks(bOpen: Boolean, userId: String)

    /**
     * 开启/关闭摄像头视频
     *
     * @param ownerId 目标成员ID
     * @param onOff  true 开启 false  关闭
     */
    fun openCameraVideo(ownerId: String, onOff: Boolean)

    /**
     * 开启/关闭屏幕共享
     * @param bOpen : true 开启当前屏幕共享 false 关闭当前屏幕共享
     */
    fun openScreenShare(bOpen: Boolean)

    /**
     * 当前会议主持人可用功能，全场静音
     */
    fun openMuteAll()

    /**
     *  显示联系人列表界面
     * @param activity : UI容器
     * */
    fun showContactList(activity: Activity)

    /**
     * 添加自定义的音视频数据
     * @param videoSource :经IVideoSource封装过的外部摄像头，数据获取源
     * */
    fun addVideoSource(videoSource: IVideoSource)

    /**
     * 移除自定义的音视频数据
     * @param videoSource :经IVideoSource封装过的外部摄像头，数据获取源
     * */
    fun removeVideoSource(videoSource: IVideoSource)

    /**
     * 注册自有摄像头
     * */
    fun registerCameraEngine(videoSource: IVideoSource)

    /**
     * 解除注册自有摄像头
     * */
    fun unRegisterCameraEngine(videoSource: IVideoSource)

    /**
     * 添加 用于底层书写好的摄像头数据源，可用于内容共享
     * @param videoSource :可用于屏幕共享的摄像头数据源
     * */
    fun addHiLeiaPSVideoSource(videoSource: IHiLeiaPSVideoSource)

    /**
     * 移除 用于底层书写好的摄像头数据源，可用于内容共享
     * @param videoSource :可用于屏幕共享的摄像头数据源
     * */
    fun removeHiLeiaPSVideoSource(videoSource: IHiLeiaPSVideoSource)

    /**
     * 搜索联系人
     *
     * @param no 账号
     * @param keyword 关键字
     * @param start 起始索引
     * @param count 最大返回条数
     */
    fun searchContact(no: String, keyword: String, start: String = "0", count: String = "20"): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>>

    /**
     * 密码绑定账号
     * @param user 账号
     * @param password 账号密码
     * @param success 成功回调
     * @param failure 失败回调
     * */
    fun bindByPassword(
        user: String,
        password: String,
        success: (data: ContactResponse) -> Unit,
        failure: (data: Exception) -> Unit
    )

    /**
     * 令牌绑定账号
     * @param token 登录令牌token
     * @param success 成功回调
     * @param failure 失败回调
     * */
    fun bindByToken(
        token: String,
        success: (data: ContactResponse) -> Unit,
        failure: (data: Exception) -> Unit
    )

    /**
     * 姓名绑定账号
     * */
    fun bindByName(
        userID: String,
        userName: String,
        success: (data: ContactResponse) -> Unit,
        failure: (data: Exception) -> Unit
    )

    /**
     * 设置本地音量，调用完成后将立即生效
     * 0-100
     * @param volume
     */
    fun setLocalVolume(volume: Int)


    /**
     * 显示或隐藏保存图片按钮
     * 默认开启
     * @param show true 显示 false 隐藏
     */
    fun showImageSaveButton(show: Boolean = true)

    /**
     * 设置日程入口按钮开关
     * 默认开启
     * @param open true 显示 false 隐藏
     */
    fun openScheduleConfig(open: Boolean = true)

    /**
     * 设置经度和纬度日程标记用
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    fun setLongitudeAndLatitude(longitude: String, latitude: String)

    /**
     * 会议是否需要录制
     * 默认开启
     * @param open true 录制 false 未录制
     */
    fun needRecord(open: Boolean = true)

    /**
     * 设置被邀请人加入会议提醒
     * @param content 被邀请人加入会议后第三方开发者可以自行显示的任意信息，比如人名、头像、提示语。若不需要可传空
     * @param time 提醒的时间长度，单位为秒，默认10
     */
    fun setCalleeTip(content:String = "",time: Int = 10)
}
