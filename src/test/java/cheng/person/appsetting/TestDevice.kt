/*
 * Holds the test device's state as files under one directory and installs fake packages into
 * Robolectric's package manager. Tests call reset first, then write files and install packages;
 * read lets them check files the app has changed.
 */
package cheng.person.appsetting

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test helper: the device stand-in's state (stubs/bin) and packages in the shadow package manager. */
object TestDevice {
    /**
     * The directory comes from the DEVICE_DIR environment variable; if it is unset, File receives
     * null and throws when the object is first used.
     */
    val dir = File(System.getenv("DEVICE_DIR"))

    /**
     * Wipes the whole directory, recreates this app's data directory and, when asked, creates the
     * "rooted" marker file.
     */
    fun reset(rooted: Boolean = false) {
        dir.deleteRecursively()
        File(dir, "data/data/cheng.person.appsetting").mkdirs()
        if (rooted) File(dir, "rooted").createNewFile()
    }

    /**
     * Parent directories are created first, so nested paths such as data/system/... can be written
     * into an empty device.
     */
    fun write(name: String, text: String) = File(dir, name).apply { parentFile.mkdirs() }.writeText(text)

    /**
     * A missing file reads as an empty string rather than throwing.
     */
    fun read(name: String) = File(dir, name).let { if (it.exists()) it.readText() else "" }

    /**
     * Builds a PackageInfo with version "1.0", equal first-install and last-update times, and an
     * ApplicationInfo whose source and public source dirs share one path. The object is returned,
     * so callers can change fields after installing it.
     */
    fun install(
        name: String, label: String = name, sourceDir: String = "/data/app/$name/base.apk",
        flags: Int = 0, installed: Long = 0, permissions: Array<String>? = null
    ): PackageInfo {
        val info = PackageInfo()
        info.packageName = name
        info.versionName = "1.0"
        info.firstInstallTime = installed
        info.lastUpdateTime = installed
        info.requestedPermissions = permissions
        info.applicationInfo = ApplicationInfo().apply {
            packageName = name
            nonLocalizedLabel = label
            this.sourceDir = sourceDir
            publicSourceDir = sourceDir
            this.flags = flags
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
        return info
    }
}
