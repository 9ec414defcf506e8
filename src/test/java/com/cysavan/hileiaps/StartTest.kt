/*
 * Covers the SDK's life cycle and the calls that need no conversation. These are start, pause,
 * resume, stop and unit, the three bind variants, contact search, the configuration list,
 * conference detail and the keep-alive reports. configuration is overridden so the server hands
 * out recognisable values, including device info upload and short upload and tick times.
 */
package com.cysavan.hileiaps

import com.cysavan.hileia.R
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.HiLeiaPSReal
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.publiclib.utils.SpKeyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : SdkTestBase() {

    /**
     * The values differ from the base's, so seeing 7 shows the SDK applied the fetched
     * configuration.
     */
    override fun configuration() = mapOf(
        "needUploadDeviceInfo" to "true", "uploadDeviceTime" to "2", "updateTickTime" to "2", "calleeTimeoutCount" to "7"
    )

    @Test
    fun startBindsTheCallerAppliesTheConfigurationAndRuns() {
        startUser()
        val config = HiLeiPSKit.getSDKConfig()
        // The configuration arrives after start has reported success, so the test waits for it.
        until { config.calleeTimeoutCount == 7 }
        assertEquals(listOf(true, 2, 2, 7), listOf(config.needUploadDeviceInfo, config.uploadDeviceTime, config.updateTickTime, config.calleeTimeoutCount))
        assertEquals(listOf("1001", "Alice", "leia-1001"), HiLeiaPS.instance.getCurrentUser().run { listOf(no, name, config.currentInfo.leiaID) })
        assertEquals(PSState.MainRunning, HiLeiPSKit.getState())
        assertTrue(HiLeiPSKit.isRunningState())
        // Once running, the SDK asks the server about incoming calls for 1001.
        until { server.log.any { it.startsWith("/api/conference/coming no=1001") } }

        var failure: Exception? = null
        // A second start while running fails at once with sdk_is_running.
        HiLeiPSKit.start(screen, Caller("1001", "Alice"), {}, { failure = it })
        assertEquals(app.getString(R.string.sdk_is_running), failure?.message)
    }

    @Test
    fun aRefusedBindFailsWithTheServersCommentAndLeavesTheSdkStopped() {
        var failure: Exception? = null
        // The server refuses the empty number, and its comment becomes the failure message.
        HiLeiPSKit.start(screen, Caller("", "Nobody"), {}, { failure = it })
        until { failure != null }
        assertEquals("number and name are needed", failure?.message)
        assertFalse(HiLeiaPS.instance.isRunning())
        // Starting properly afterwards shows the refused bind left nothing half started.
        startUser()
    }

    @Test
    fun pauseResumeStopAndUnit() {
        // Pausing before any start leaves the SDK in MainInit.
        HiLeiPSKit.pause()
        assertEquals(PSState.MainInit, HiLeiPSKit.getState())
        startUser()
        HiLeiPSKit.pause()
        assertTrue(HiLeiPSKit.isPauseState() && !HiLeiPSKit.isRunningState())
        HiLeiPSKit.resume()
        assertTrue(HiLeiPSKit.isRunningState())

        HiLeiPSKit.stop()
        assertEquals(PSState.MainInit, HiLeiPSKit.getState())
        // Five ticks must then add no server request, showing that stop ended the periodic
        // requests.
        Thread.sleep(300)
        val requests = server.log.size
        ticks(5)
        assertEquals(requests, server.log.size)
        startUser("1003", "Carol")
        // The next start replaces the current number.
        assertEquals("1003", HiLeiaPS.currentNo)

        HiLeiPSKit.unit()
        assertFalse(HiLeiaPSReal.isInit())
    }

    @Test
    fun bindByPasswordTokenAndName() {
        val contacts = ArrayList<ContactResponse>()
        val failures = ArrayList<String?>()
        val ps = HiLeiaPS.instance
        // The token from the password bind is reused in bindByToken. All three binds must answer
        // the same user, 2001.
        HiLeiPSKit.bindByPassword("2001", "secret", { contacts.add(it) }, { failures.add(it.message) })
        until { contacts.size == 1 }
        ps.bindByToken(contacts[0].token, { contacts.add(it) }, { failures.add(it.message) })
        ps.bindByName("2001", "2001", { contacts.add(it) }, { failures.add(it.message) })
        until { contacts.size == 3 }
        assertEquals(listOf("2001"), contacts.map { it.no }.distinct())

        ps.bindByPassword("2001", "wrong", { contacts.add(it) }, { failures.add(it.message) })
        until { failures.size == 1 }
        ps.bindByToken("no-such-token", { contacts.add(it) }, { failures.add(it.message) })
        until { failures.size == 2 }
        ps.bindByName("9999", "Ghost", { contacts.add(it) }, { failures.add(it.message) })
        until { failures.size == 3 }
        // Empty inputs are refused at once, so they need no until and close the expected list in
        // this order.
        ps.bindByPassword("", "secret", { contacts.add(it) }, { failures.add(it.message) })
        ps.bindByToken("", { contacts.add(it) }, { failures.add(it.message) })
        assertEquals(listOf("wrong password", "unknown token", "unknown user", "user or password is null", "token is null"), failures)
        assertEquals(3, contacts.size)
    }

    @Test
    fun searchConfigurationAndConferenceDetail() {
        startUser()
        bind("1002", "Bob")
        bind("1012", "Bobby")
        // searchContact answers synchronously here through blockingFirst.
        val page = HiLeiaPS.instance.searchContact("1001", "Bob", "1", "5").blockingFirst().data!!
        assertEquals(2, page.total)
        assertEquals(listOf("1012"), page.datas!!.map { it.no })
        // The configuration list names come back in the same order as the keys the server was
        // given.
        assertEquals(configuration().keys.toList(), HiLeiPSKit.getConfigurationList().blockingFirst().data!!.map { it.name })

        // Bob creates this conference with userData1 u1 and adds Alice; Bobby's second conference
        // has no other members.
        val mine = device("/api/conference/create", "no", "1002", "name", "Bob", "userData1", "u1").getAsJsonObject("data")["id"].asInt
        device("/api/conference/addMember", "id", "$mine", "no", "1002", "members", "1001")
        val other = device("/api/conference/create", "no", "1012", "name", "Bobby").getAsJsonObject("data")["id"].asInt
        val models = ArrayList<PSConferenceModel>()
        HiLeiaPS.instance.getConferenceDetail("$mine", true) { models.add(it) }
        HiLeiaPS.instance.getConferenceDetail("$other", true) { models.add(it) }
        HiLeiaPS.instance.getConferenceDetail("$other", false) { models.add(it) }
        until { models.size == 2 }
        // Extra ticks give any further answer time to arrive before the ids are compared as a set.
        ticks(3)
        assertEquals(setOf(mine, other), models.map { it.id }.toSet())
        // Members come back with the creator first: 1002, then 1001.
        assertEquals(listOf("u1", "1002,1001"), models.first { it.id == mine }.run { listOf(userData1, members.joinToString(",") { it.memberID }) })
    }

    @Test
    fun keepAliveReportsReachTheServer() {
        HiLeiPSKit.openScheduleConfig(true)
        // A stored largest tick of 12345 must reach the server with the account keep-alive.
        SpKeyUtil.getInstance().largestTick = 12345L
        startUser()
        // Pausing does not stop the wait: the account keep-alive, the tick and the device info are
        // still expected to reach the server.
        HiLeiPSKit.pause()
        until { server.log.any { it.startsWith("/api/keep/account") } && server.largestTick("1001") == 12345L && server.deviceInfo("1001") != null }
        assertEquals(android.os.Build.MODEL, server.deviceInfo("1001")["model"])
        HiLeiPSKit.resume()

        bind("1002", "Bob")
        val id = device("/api/conference/create", "no", "1002", "name", "Bob").getAsJsonObject("data")["id"].asInt
        // Adding Alice to a conference makes the SDK send conference keep-alives as well.
        device("/api/conference/addMember", "id", "$id", "no", "1002", "members", "1001")
        until { server.log.any { it.startsWith("/api/keep/conference") } }
    }
}
