/*
 * Checks the Util helpers: size formatting, the certificate fingerprint, the support share intent,
 * the version name, the data size fallback, the two fonts, the root check and the developer page
 * intent.
 */
package app.util

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import cheng.person.appsetting.R
import cheng.person.appsetting.TestDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun formatSizeAndFingerprint() {
        assertEquals("500 B", Util.formatSize(500))
        // 1500 / 1024 ≈ 1.4648 gives 1.46KB and 5242880 / 1048576 = 5 gives 5.0MB, while 500 stays
        // in bytes.
        assertEquals("1.46KB", Util.formatSize(1500))
        assertEquals("5.0MB", Util.formatSize(5242880))
        // The digest of the second begins with a zero digit.
        for (cert in listOf(byteArrayOf(1, 2, 3, 4), byteArrayOf(3))) {
            val info = PackageInfo().apply { signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(cert))) } }
            // Every digest byte becomes two upper-case hex digits and a colon, the last byte
            // included.
            val expected = MessageDigest.getInstance("SHA-256").digest(cert).joinToString("") { "%02X:".format(it) }
            assertEquals(expected, Util.getCertFingerprint(info))
        }
    }

    @Test
    fun shareIntentVersionAndDataSize() {
        val intent = Util.buildShareIntent(app, Intent())
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        assertEquals(app.getString(R.string.help_mail_address), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals(app.getString(R.string.help_mail_subject), intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App version:1.0"))
        assertEquals("1.0", Util.getAppVersionName(app))
        var size = ""
        // An unknown package reports Fail through the callback before getApkDataSize returns.
        Util.getApkDataSize("com.example.unknown", app) { size = it }
        assertEquals("Fail", size)
        assertTrue(Util.loadBoldFont(app) != Util.loadRegularFont(app))
    }

    @Test
    fun rootCheckAndDeveloperPage() {
        TestDevice.reset()
        assertFalse(Util.isRootPhone())
        TestDevice.reset(rooted = true)
        // The result follows the rooted flag given to the reset device.
        assertTrue(Util.isRootPhone())
        Util.openDeveloperPage()
        // Only the scheme of the started page is checked.
        assertEquals("https", shadowOf(app).nextStartedActivity.data!!.scheme)
    }
}
