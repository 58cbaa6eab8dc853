/*
 * Runs package-management commands and package queries for an app-info screen. clearPackage,
 * disablePackage and enablePackage start a su shell, write one pm command to its standard input
 * and close it. isDisabledPackage and isRunningPackage run pm list and ps directly and scan their
 * output line by line for the package name. getPermissionsByGroup and getLauncherActivities ask
 * the PackageManager of a passed Context instead. The only shared state is the attached activity,
 * which disablePackage uses to report a failed shell, so setActivity should be called before it.
 */
package cheng.person.appsetting.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import cheng.person.appsetting.util.TagLogger
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedList
import java.util.Vector

class PackageController<V : AppInfoActivity> {

    /**
     * Null until setActivity is called. Only the IOException path of disablePackage reads it, and
     * it shows no dialog while this is still null.
     */
    private var activity: V? = null

    fun setActivity(activity: V) {
        this.activity = activity
    }

    /**
     * Blocks the calling thread until the shell's output has been read to the end. Every failure
     * is logged and swallowed, so the caller gets no result either way.
     */
    fun clearPackage(packageName: String) {
        try {

            val sh = Runtime.getRuntime().exec("su")
            LOG.debug("clearPackage() su:")
            val switchStream = sh.outputStream
            val switchOutputStream = DataOutputStream(switchStream)
            switchOutputStream.writeBytes("pm clear $packageName\n")
            LOG.debug("clearPackage() pm:")
            switchOutputStream.flush()
            // Closing stdin ends the shell's input after the single command, so the shell can exit
            // and the read loop below reaches end of stream.
            switchOutputStream.close()

            val stdo = sh.inputStream
            val streamReader = InputStreamReader(stdo)
            // Wrap the input stream
            val bufReader = BufferedReader(streamReader)
            var aLine: String?
            while (bufReader.readLine().also { aLine = it } != null) {
                LOG.info("clearPackage() aLine:$aLine")
                if (aLine!!.contains(packageName)) {
                    LOG.info("clearPackage() packageName:$packageName")
                }
            }
            sh.destroy()
        } catch (e: Exception) {
            LOG.warnWithThrowable("clearPackage() ", e)
        }
    }


    /**
     * Groups the requested permissions by permission group name, e.g. two requested permissions in
     * one group give one key mapped to a two-item list. Permissions without a group are left out,
     * and names the PackageManager does not know are logged and skipped. A name requested twice is
     * added twice.
     */
    fun getPermissionsByGroup(
        context: Context,
        packageInfo: PackageInfo
    ): HashMap<String, LinkedList<PermissionInfo>> {
        val permGroupsMap = HashMap<String, LinkedList<PermissionInfo>>()
        // If an app doesn't declare a permission, requestedPermissions will be null.
        val requestedPermissions = packageInfo.requestedPermissions ?: arrayOfNulls(0)
        val pm = context.packageManager
        for (requestedPermission in requestedPermissions) {
            try {
                val permInfo = pm.getPermissionInfo(
                    requestedPermission!!, PackageManager.GET_META_DATA
                )
                if (permInfo.group != null) {
                    if (permGroupsMap.containsKey(permInfo.group)) {
                        permGroupsMap[permInfo.group]?.add(permInfo)
                    } else {
                        val perms = LinkedList<PermissionInfo>()
                        perms.add(permInfo)
                        permGroupsMap[permInfo.group] = perms
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                LOG.error("$requestedPermission not found permission")
            }
        }
        return permGroupsMap
    }

    /**
     * Waits for the su shell to exit after pm disable. The exit code is only logged, so a refused
     * command is not reported to the caller.
     */
    fun disablePackage(packageName: String) {
        try {

            val sh = Runtime.getRuntime().exec("su")
            LOG.debug("disablePackage() su:")
            val switchStream = sh.outputStream
            val switchOutputStream = DataOutputStream(switchStream)
            switchOutputStream.writeBytes("pm disable $packageName\n")
            LOG.debug("disablePackage() pm:")
            switchOutputStream.flush()
            switchOutputStream.close()

            val suProcessRetval = sh.waitFor()
            LOG.debug("disablePackage() suProcessRetval:$suProcessRetval")
            val exitValue = sh.exitValue()
            LOG.debug("disablePackage() exitValue:$exitValue")
            sh.destroy()
        } catch (e: IOException) {
            // An IOException, such as exec failing to start su, is the one case that asks the
            // attached activity for the root-permission dialog. Other exceptions are only logged.
            LOG.warnWithThrowable("disablePackage() ", e)
            activity?.showExitDialog("Error", "Need ROOT permission")
        } catch (e: Exception) {
            LOG.warnWithThrowable("disablePackage() ", e)
        }
    }

    /**
     * Follows the same steps as disablePackage with pm enable, but every exception, IOException
     * included, is only logged and no dialog is shown.
     */
    fun enablePackage(packageName: String) {
        try {
            val sh = Runtime.getRuntime().exec("su")
            LOG.debug("enablePackage() su:")
            val switchStream = sh.outputStream
            val switchOutputStream = DataOutputStream(switchStream)
            switchOutputStream.writeBytes("pm enable $packageName\n")
            LOG.debug("enablePackage() pm:")
            switchOutputStream.flush()
            switchOutputStream.close()
            val suProcessRetval = sh.waitFor()
            LOG.debug("enablePackage() suProcessRetval:$suProcessRetval")
            val exitValue = sh.exitValue()
            LOG.debug("enablePackage() exitValue:$exitValue")
            sh.destroy()
        } catch (e: Exception) {
            LOG.warnWithThrowable("enablePackage() ", e)
        }
    }

    /**
     * Resolves every MAIN/LAUNCHER activity on the device and keeps those whose package matches
     * the given one, ignoring case. The list is empty when the package has no launcher entry.
     */
    fun getLauncherActivities(context: Context, packageInfo: PackageInfo):
            List<ActivityInfo>{
        val launcherApps = Vector<ActivityInfo>()
        val pm = context.packageManager
        val intentToResolve = Intent()
        intentToResolve.action = Intent.ACTION_MAIN
        intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER)
        val ris = pm.queryIntentActivities(intentToResolve, 0)
        for (resolveInfo in ris) {
            if (resolveInfo.activityInfo != null) {
                if (resolveInfo.activityInfo.packageName.equals(
                        packageInfo.packageName, ignoreCase = true)) {
                    launcherApps.add(resolveInfo.activityInfo)
                    LOG.debug("setHideButtonText() activity_Name:" + resolveInfo.activityInfo.name)
                }
            }
        }
        return launcherApps
    }

    /**
     * Runs pm list package -d without su. Returns true only when a trimmed line equals package:
     * plus the exact name, so a name that is merely a prefix of a disabled package does not match.
     * Reading stops at the first blank line, and an IOException or no match gives false.
     */
    fun isDisabledPackage(packageName: String): Boolean {
        try {
            val process = Runtime.getRuntime().exec("pm list package -d ")
            val reader = process.inputStream
            // Create an input stream reader
            val streamReader = InputStreamReader(reader)
            // Wrap the input stream
            val bufReader = BufferedReader(streamReader)
            // Used to read each line of output
            var aLine: String?
            while (bufReader.readLine().also { aLine = it } != null) {
                if (aLine!!.isBlank()) {
                    break
                }
                LOG.info("isDisablePackage() aLine:$aLine")
                if (aLine!!.trim() == "package:$packageName") {
                    LOG.info("isDisablePackage() disabled packageName:$packageName")
                    process.destroy()
                    return true
                }
            }
            process.destroy()
        } catch (e: IOException) {
            LOG.warnWithThrowable("isDisablePackage() ", e)
        }
        return false
    }


    /**
     * Returns true when any ps output line before the first blank one contains the full package
     * name. An IOException or no match gives false.
     */
    fun isRunningPackage(packageName: String): Boolean {
        try {
            var pidPackageName: String
            // ps receives at most the last 15 characters of the name, e.g. com.example.mail.client
            // (23 characters) becomes ple.mail.client. Shorter names pass unchanged.
            pidPackageName =
                if (packageName.length > 15) packageName.substring(packageName.length - 15)
                else packageName
            val process = Runtime.getRuntime().exec("ps $pidPackageName")
            val reader = process.inputStream
            // Create an input stream reader
            val streamReader = InputStreamReader(reader)
            // Wrap the input stream
            val bufReader = BufferedReader(streamReader)
            // Used to read each line of output
            var aLine: String?
            while (bufReader.readLine().also { aLine = it } != null) {
                if (aLine!!.isBlank()) {
                    break
                }
                LOG.info("isRunningPackage() aLine:$aLine")
                if (aLine!!.contains(packageName)) {
                    process.destroy()
                    return true
                }
            }
            process.destroy()
        } catch (e: IOException) {
            LOG.warnWithThrowable("isRunningPackage() ", e)
        }
        return false
    }


    companion object {
        private val LOG = TagLogger.create(PackageController::class.java)
    }
}
