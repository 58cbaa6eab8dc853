/*
 * Wraps package lookups and root-shell package commands for an app details screen built on
 * AppInfoActivity. Read-only lookups go through PackageManager. Clearing, disabling and enabling
 * each start a "su" process, write one "pm" command to its stdin, close it, then read output or
 * wait for exit. Running and disabled state come from parsing "ps" and "pm list package -d" output
 * line by line. The only state is the optional activity, which disablePackage uses for its error
 * dialog.
 */
package app.packages

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import androidx.core.content.ContextCompat
import attr.BaseInfo
import cheng.person.appsetting.R
import cheng.person.appsetting.ui.AppInfoActivity
import app.util.Util
import cheng.person.appsetting.util.TagLogger
import cheng.person.appsetting.util.DateFormatter
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedList
import java.util.Vector

class PackageHelper<V : AppInfoActivity> {

    companion object {
        private val LOG = TagLogger.create(PackageHelper::class.java)
    }

    /**
     * Null until setActivity is called; while null, a root failure in disablePackage is only
     * logged.
     */
    private var activity: V? = null

    fun setActivity(view: V) {
        this.activity = view
    }

    /**
     * Asks PackageManager for every MAIN/LAUNCHER activity on the device, then keeps those whose
     * package name matches ignoring case; a package with no launcher entry gives an empty list.
     */
    fun getLaunchableActivities(context: Context, packageInfo: PackageInfo): List<ActivityInfo> {
        val launchableActivities: MutableList<ActivityInfo> = Vector()
        val packageM = context.packageManager
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val allResolveInfo = packageM.queryIntentActivities(intent, 0)
        // Entries with a null activityInfo are dropped before the name comparison.
        allResolveInfo
            .filter { it.activityInfo != null && it.activityInfo.packageName.equals(packageInfo.packageName, ignoreCase = true) }
            .forEach {
                launchableActivities.add(it.activityInfo)
                LOG.info("setHideButtonText() activity_Name:" + it.activityInfo.name)
            }
        return launchableActivities
    }

    fun clearPackage(packageName: String) {
        try {
            // Each call starts its own su shell; if su cannot be run, exec throws IOException and
            // the method only logs it.
            val suProcess = Runtime.getRuntime().exec("su")
            LOG.info("clearPackage()" + " su:")
            val os = DataOutputStream(suProcess.outputStream)
            os.writeBytes(String.format("pm clear %s\n", packageName))
            LOG.info("clearPackage()" + " pm:")
            os.flush()
            // Closing stdin after the single command lets the shell exit, so the read loop below
            // reaches end of stream instead of blocking.
            os.close()
            // Output is read to the end only for logging; a line naming the package changes
            // nothing.
            val stdInput = BufferedReader(InputStreamReader(suProcess.inputStream))
            var aLine: String?
            while ((stdInput.readLine().also { aLine = it }) != null) {
                LOG.debug("clearPackage() aLine:$aLine")
                if (aLine!!.contains(packageName)) {
                    LOG.debug("clearPackage() packageName:$packageName")
                }
            }
            suProcess.destroy()
        } catch (e: IOException) {
            LOG.errorWithThrowable("clearPackage() ", e)
        } catch (e: Exception) {
            LOG.errorWithThrowable("clearPackage() ", e)
        }
    }

    /**
     * Runs "pm disable" through su and blocks until the shell exits; the exit code is logged, not
     * returned, so callers get no success signal.
     */
    fun disablePackage(packageName: String) {
        try {
            val suProcess = Runtime.getRuntime().exec("su")
            LOG.info("disablePackage() su:")
            val os = DataOutputStream(suProcess.outputStream)
            os.writeBytes(String.format("pm disable %s\n", packageName))
            LOG.info("disablePackage() pm:")
            os.flush()
            os.close()
            LOG.info("disablePackage() suProcessRetval:" + suProcess.waitFor())
            LOG.info("disablePackage() exitValue:" + suProcess.exitValue())
            suProcess.destroy()
        } catch (e: IOException) {
            LOG.errorWithThrowable("disablePackage() ", e)
            // Among all failures in these methods, only this one is shown to the user, and only
            // when an activity has been set.
            activity?.showExitDialog("Error", "Need ROOT permission")
        } catch (e: InterruptedException) {
            LOG.errorWithThrowable("disablePackage() ", e)
        } catch (e: Exception) {
            LOG.errorWithThrowable("disablePackage() ", e)
        }
    }

    /**
     * Same flow as disablePackage, but every failure is only logged.
     */
    fun enablePackage(packageName: String) {
        try {
            val suProcess = Runtime.getRuntime().exec("su")
            LOG.info("enablePackage() su:")
            val os = DataOutputStream(suProcess.outputStream)
            os.writeBytes(String.format("pm enable %s\n", packageName))
            LOG.info("enablePackage() pm:")
            os.flush()
            os.close()
            LOG.info("enablePackage() suProcessRetval:" + suProcess.waitFor())
            LOG.info("enablePackage() exitValue:" + suProcess.exitValue())
            suProcess.destroy()
        } catch (e: IOException) {
            LOG.errorWithThrowable("enablePackage() ", e)
        } catch (e: InterruptedException) {
            LOG.errorWithThrowable("enablePackage() ", e)
        } catch (e: Exception) {
            LOG.errorWithThrowable("enablePackage() ", e)
        }
    }

    /**
     * Builds rows in a fixed order: package, native lib dir, source dir, install and update times,
     * APK size, optional data size, UID, debuggable, target SDK, backup flag, signing fingerprint;
     * the callback is invoked directly at the end.
     */
    fun loadAppInfo(packageInfo: PackageInfo, context: Context, callback: (LinkedList<BaseInfo>) -> Unit) {
        val info = LinkedList<BaseInfo>()
        info.add(BaseInfo(context.getString(R.string.attr_package), packageInfo.packageName))
        info.add(BaseInfo(context.getString(R.string.attr_native_lib), packageInfo.applicationInfo.nativeLibraryDir))
        info.add(BaseInfo(context.getString(R.string.attr_source_dir), packageInfo.applicationInfo.sourceDir))

        val dateFormat = DateFormatter.getInstance()
        val firstInstallTime = dateFormat.formatDate(packageInfo.firstInstallTime)
        info.add(BaseInfo(context.getString(R.string.attr_install_first), firstInstallTime))

        val lastUpdateTime = dateFormat.formatDate(packageInfo.lastUpdateTime)
        info.add(BaseInfo(context.getString(R.string.attr_install_update), lastUpdateTime))

        // File.length returns 0 for a missing or unreadable path, so the size row shows zero
        // instead of failing.
        val fileSize = File(packageInfo.applicationInfo.sourceDir).length()
        info.add(BaseInfo(context.getString(R.string.attr_app_size), Util.formatSize(fileSize)))

        val hasUsageStatPerm = ContextCompat.checkSelfPermission(context, android.Manifest.permission.PACKAGE_USAGE_STATS) ==
                PackageManager.PERMISSION_GRANTED
        // Without PACKAGE_USAGE_STATS the data-size row is left out; with it, the row is added
        // only from inside the lambda given to Util.getApkDataSize.
        if (hasUsageStatPerm) {
            Util.getApkDataSize(packageInfo.packageName, context) {
                info.add(BaseInfo(context.getString(R.string.attr_data_size), it))
            }
        }

        info.add(BaseInfo(context.getString(R.string.attr_uid), packageInfo.applicationInfo.uid.toString()))
        info.add(BaseInfo(context.getString(R.string.attr_debugable),
                ((packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0).toString()))
        info.add(BaseInfo(context.getString(R.string.attr_target), packageInfo.applicationInfo.targetSdkVersion.toString()))
        info.add(BaseInfo("Allowbackup",
                ((packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_ALLOW_BACKUP) != 0).toString()))
        info.add(BaseInfo("Sign", Util.getCertFingerprint(packageInfo)))
        return callback(info)
    }

    /**
     * Runs "ps" with a possibly shortened name and returns true once a line contains the full
     * package name; an IOException gives false.
     */
    fun isPackageRunning(packageName: String): Boolean {
        var pidPackageName = packageName
        try {
            // Query ps with at most the last 15 characters of the package name
            if (pidPackageName.length > 15) {
                // For "com.example.myapplication" (25 characters) rLen is 10 and the query becomes
                // "e.myapplication", exactly 15 characters.
                val rLen = pidPackageName.length - 15
                pidPackageName = pidPackageName.substring(rLen)
            }
            val process = Runtime.getRuntime().exec("ps " + pidPackageName)
            val stdInput = BufferedReader(InputStreamReader(process.inputStream))
            var aLine: String?
            while ((stdInput.readLine().also { aLine = it }) != null && !aLine.isNullOrBlank()) {
                LOG.debug("isRunningPackage() aLine:$aLine")
                // Matching uses the full name, so a line showing only the shortened form does not
                // count; reading also stops at the first blank line.
                if (aLine!!.contains(packageName)) {
                    process.destroy()
                    return true
                }
            }
            process.destroy()
        } catch (e: IOException) {
            LOG.errorWithThrowable("isRunningPackage() ", e)
        }
        return false
    }

    /**
     * Runs "pm list package -d" without su and returns true on an exact match; false when the list
     * ends, a blank line appears or the command cannot start.
     */
    fun isPackageDisabled(packageName: String): Boolean {
        try {
            val process = Runtime.getRuntime().exec("pm list package -d ")
            val stdInput = BufferedReader(InputStreamReader(process.inputStream))
            var aLine: String?
            while ((stdInput.readLine().also { aLine = it }) != null && !aLine.isNullOrBlank()) {
                LOG.debug("isDisablePackage() aLine:$aLine")
                // Only a line naming exactly this package counts as disabled.
                if (aLine!!.trim() == "package:$packageName") {
                    LOG.debug("isDisablePackage() disabled packageName:$packageName")
                    process.destroy()
                    return true
                }
            }
            process.destroy()
            return false
        } catch (e: IOException) {
            LOG.errorWithThrowable("isDisablePackage() ", e)
        }
        return false
    }

    /**
     * Groups requested permissions by permission group; permissions PackageManager cannot resolve
     * are skipped.
     */
    fun packageGroupedPermissions(context: Context, packageInfo: PackageInfo):
            MutableMap<String, MutableList<PermissionInfo>> {
        val res = mutableMapOf<String, MutableList<PermissionInfo>>()
        val pm = context.packageManager

        // A package requesting no permissions has a null array, giving an empty map.
        packageInfo.requestedPermissions?.forEach { perm ->
            try {
                val permInfo = pm.getPermissionInfo(perm, PackageManager.GET_META_DATA)

                // Permissions without a group are collected under "default"
                val key = permInfo.group?.takeIf { !it.isBlank() } ?: "default"

                // getOrPut creates each list on first use, so p1 and p2 in group G plus p3 with a
                // blank group give {G: [p1, p2], "default": [p3]}, in request order.
                res.getOrPut(key) { mutableListOf() }.add(permInfo)
            } catch (e: PackageManager.NameNotFoundException) {
                LOG.error("deDuplicatedPerm() $perm not found permission")
            }
        }

        return res
    }
}
