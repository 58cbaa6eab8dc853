/*
 * Tests PackageHelper against the test device: the rows loadAppInfo builds for a signed package,
 * how requested permissions are grouped, and the launcher lookup together with the disable,
 * enable, running and clear commands. The rows come through loadAppInfo's callback, which must
 * have run by the time loadAppInfo returns, since the result is read straight after.
 */
package app.packages

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PermissionInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Process
import android.os.storage.StorageManager
import app.util.Util
import attr.BaseInfo
import cheng.person.appsetting.TestDevice
import cheng.person.appsetting.ui.AppInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.LinkedList

@RunWith(RobolectricTestRunner::class)
class PackageHelperTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val helper = PackageHelper<AppInfoActivity>()

    /**
     * Installs a package with a fixed install time, one four-byte signature, target SDK 30 and a
     * native library directory, so every row of the info list has a known value.
     */
    private fun signed(name: String): PackageInfo = TestDevice.install(name, installed = 1_700_000_000_000).apply {
        signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(byteArrayOf(1, 2, 3, 4)))) }
        applicationInfo.targetSdkVersion = 30
        applicationInfo.nativeLibraryDir = "/data/app/lib"
    }

    private fun rows(info: PackageInfo): List<String> {
        var rows: LinkedList<BaseInfo>? = null
        helper.loadAppInfo(info, app) { rows = it }
        // Each row becomes name=value, so a whole row list compares as plain strings.
        return rows!!.map { it.attriName + "=" + it.attriValue }
    }

    @Test
    fun loadAppInfoGivesRowsInOrderWithDataSizeOnlyWithUsageAccess() {
        TestDevice.reset()
        val info = signed("com.example.rows")
        val date = cheng.person.appsetting.util.DateFormatter.getInstance().formatDate(1_700_000_000_000)
        // Built with the same fingerprint helper, so the test checks the row's place and label
        // rather than the digest itself.
        val sign = "Sign=" + Util.getCertFingerprint(info)
        val expected = listOf("Package=com.example.rows", "Native library dir=/data/app/lib", "Source dir=/data/app/com.example.rows/base.apk",
            "First install=$date", "Last update=$date", "APK size=0 B", "UID=0", "Debuggable=false", "Target SDK=30",
            "Allowbackup=false", sign)
        assertEquals(expected, rows(info))

        shadowOf(app).grantPermissions(android.Manifest.permission.PACKAGE_USAGE_STATS)
        shadowOf(app.getSystemService(StorageStatsManager::class.java)).addStorageStats(StorageManager.UUID_DEFAULT,
            "com.example.rows", Process.myUserHandle(), StorageStats().apply { dataBytes = 4096; cacheBytes = 1024 })
        // With usage access and storage stats of 4096 data bytes, a Data size row of 4096 / 1024 =
        // 4.0KB goes right after APK size; the 1024 cache bytes do not change it.
        assertEquals(expected.subList(0, 6) + "Data size=4.0KB" + expected.subList(6, 11), rows(info))
    }

    @Test
    fun permissionsAreGroupedWithUngroupedUnderDefault() {
        val pm = shadowOf(app.packageManager)
        pm.addPermissionInfo(PermissionInfo().apply { name = "perm.A"; group = "group.X" })
        pm.addPermissionInfo(PermissionInfo().apply { name = "perm.B"; group = "group.X" })
        pm.addPermissionInfo(PermissionInfo().apply { name = "perm.C" })
        val info = TestDevice.install("com.example.perms", permissions = arrayOf("perm.A", "perm.C", "perm.UNKNOWN", "perm.B"))
        val groups = helper.packageGroupedPermissions(app, info).mapValues { e -> e.value.map { it.name } }
        // Permissions keep the requested order within a group, perm.C has no group and lands under
        // default, and the permission the package manager does not know appears nowhere.
        assertEquals(mapOf("group.X" to listOf("perm.A", "perm.B"), "default" to listOf("perm.C")), groups)
    }

    @Test
    fun launchableActivitiesAndDeviceCommands() {
        TestDevice.reset(rooted = true)
        val launcher = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.cmd"; name = "Main" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher)
        val info = TestDevice.install("com.example.cmd")
        assertEquals(listOf("Main"), helper.getLaunchableActivities(app, info).map { it.name })
        // A package with no launcher entry gets an empty list.
        assertEquals(emptyList<ActivityInfo>(), helper.getLaunchableActivities(app, TestDevice.install("com.example.none")))

        assertFalse(helper.isPackageDisabled("com.example.cmd"))
        helper.disablePackage("com.example.cmd")
        assertTrue(helper.isPackageDisabled("com.example.cmd"))
        helper.enablePackage("com.example.cmd")
        assertFalse(helper.isPackageDisabled("com.example.cmd"))

        assertFalse(helper.isPackageRunning("com.example.cmd"))
        // Writing the package into the running file makes it count as running.
        TestDevice.write("running", "com.example.cmd\n")
        assertTrue(helper.isPackageRunning("com.example.cmd"))

        TestDevice.write("data/data/com.example.cmd/db", "x")
        helper.clearPackage("com.example.cmd")
        // The data directory must still exist, since list() returns null otherwise, but hold no
        // entries.
        assertEquals(0, java.io.File(TestDevice.dir, "data/data/com.example.cmd").list()!!.size)
    }
}
