/*
 * Runs CloudApi against a CloudStub and changes the stored tokens by hand. An access token the
 * server does not know leads to a fresh login. An expired token is renewed without the password.
 * With no session left and a wrong password, the fetch throws CloudException with the
 * wrong-credentials message.
 */
package com.melretor.cnccontrol.data.remote

import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.CloudStub
import com.melretor.cnccontrol.data.repo.SyncState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudApiTest {

    @Test
    fun `a rejected token logs in again, an expired one is refreshed, wrong credentials are named`() = CloudStub().use { stub ->
        val locator = AppHarness.start(stub.url)
        // Waits for the startup sync so the prefs already hold a valid session before any token is
        // changed.
        AppHarness.waitFor { locator.sync.state.value is SyncState.Success }
        val prefs = locator.prefs
        runBlocking {
            prefs.accessToken = "unknown-to-the-server"
            assertEquals(1L, locator.api.fetchSnapshot().revision)
            // The fetch succeeded and the stored token changed, which shows that the rejected
            // token was replaced.
            assertNotEquals("unknown-to-the-server", prefs.accessToken)

            // Renewed through the refresh token: the password is not needed for it.
            prefs.cloudPassword = "wrong-password"
            // An expiry of 0 is already in the past, so the next call must renew the token first.
            prefs.tokenExpiresAt = 0L
            assertEquals(1L, locator.api.fetchSnapshot().revision)

            // With the session cleared, only a password login is left, and the password was set
            // wrong above.
            prefs.clearCloudSession()
            val error = assertThrows(CloudException::class.java) { runBlocking { locator.api.fetchSnapshot() } }
            assertEquals("Неверный логин или пароль сервисной учётной записи Cloud.ru", error.message)
        }
    }
}
