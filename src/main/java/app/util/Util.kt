/*
 * Util is a singleton of helpers for an app-settings screen. It loads bundled fonts, probes for
 * root through su, opens the developer's store page, builds a feedback share intent, and reports
 * package data sizes and signing-certificate fingerprints. Package size goes through
 * getApkDataSize. On API 25 and lower, a PackageStatsObserver receives the older stats and posts
 * the formatted string back to the main looper. On later versions, StorageStatsManager is queried
 * on the calling thread. Both paths format through formatSize and deliver through the same
 * callback.
 */
package app.util

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.storage.StorageManager
import cheng.person.appsetting.AppSettingApp
import cheng.person.appsetting.R
import cheng.person.appsetting.util.TagLogger
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigInteger
import java.security.MessageDigest

object Util {

    private val LOG = TagLogger.create(Util::class.java)

    /**
     * Each call reads the font asset again and builds a new Typeface.
     */
    @JvmStatic
    fun loadRegularFont(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "font/HelvCL76.ttf")
    }

    @JvmStatic
    fun loadBoldFont(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "font/HelvCB55.ttf")
    }

    /**
     * Starts a su shell and writes one listing command to its input. Root is reported only if the
     * shell prints at least one line, so a missing su binary, a denied prompt or empty output all
     * leave the result false.
     */
    fun isRootPhone(): Boolean {
        var isRoot = false
        val command = "ls /data"
        var process: Process? = null

        try {
            process = Runtime.getRuntime().exec("su")
            LOG.info("isRootPhone()" + " su:")

            val dos = DataOutputStream(process.outputStream)
            dos.writeBytes("ls /data/data \n")
            LOG.info("isRootPhone()" + " $command:")

            dos.flush()
            // Closing the shell's input lets it exit after the single command, so the read loop
            // below reaches end of stream instead of waiting for more input.
            dos.close()

            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            var line: String? = bufferedReader.readLine()
            while (line != null) {
                LOG.debug("isRootPhone() aLine:$line")
                isRoot = true
                line = bufferedReader.readLine()
            }
        } catch (e: IOException) {
            LOG.info("isRootPhone() IOException:" + e.message)
        } catch (e: Exception) {
            LOG.warnWithThrowable("isRootPhone() ", e)
        } finally {
            // Runs on both the success and the exception paths, so the su process is released
            // either way.
            process?.destroy()
        }
        return isRoot
    }

    /**
     * Returns true only for a non-null intent that at least one installed activity can handle.
     */
    private fun isIntentResolvable(intent: Intent?): Boolean {
        val pm = AppSettingApp.application.packageManager
        return intent != null && pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS).size > 0
    }

    fun openDeveloperPage() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW

        val builder = StringBuilder()
        builder.append("market://search?q=")
        builder.append("sampledev")

        intent.data = Uri.parse(builder.toString())
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // When nothing handles the market scheme, the same intent and flags are reused with the
        // web store page instead.
        if (!isIntentResolvable(intent)) {
            intent.data =
                Uri.parse("https://play.google.com/store/apps/developer?id=Sampledev")
        }
        // FLAG_ACTIVITY_NEW_TASK set above is required here because the activity is started from
        // the application context rather than from an activity.
        AppSettingApp.application.startActivity(intent)
    }

    /**
     * Falls back to "0" when looking up the package info throws.
     */
    fun getAppVersionName(context: Context): String {
        var versionName: String
        try {
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            LOG.errorWithThrowable("Exception ", e)
            versionName = "0"
        }
        return versionName
    }

    /**
     * Mutates the caller's intent and returns it. The body lists country, app version, device
     * model and Android release, with the version coming from getAppVersionName.
     */
    fun buildShareIntent(context: Context, intent: Intent): Intent {
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        val res = context.resources
        val config = res.configuration
        val locale = config.locale
        @Suppress("DEPRECATION")
        val country = locale.country
        val model = Build.MODEL
        val sdk = Build.VERSION.RELEASE

        val appVersionName = getAppVersionName(context)

        val mailSubject = context.getString(R.string.help_mail_subject)
        val mailSummary = "\n" +
                "Language-Country: " + country +
                "\nApp version:" + appVersionName +
                "\nDevices:" + model +
                "\nSDK:" + sdk
        intent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf(context.getString(R.string.help_mail_address))
        )
        intent.putExtra(Intent.EXTRA_SUBJECT, "" + mailSubject)
        intent.putExtra(Intent.EXTRA_TEXT, mailSummary)
        return intent
    }

    /**
     * format apk data
     *
     * @param fileSizeIn
     * @return data size string , easy read
     */
    fun formatSize(fileSizeIn: Long): String {
        // Below 1024 bytes the raw count is kept, for example "512 B". An input of 1536 gives
        // kbsize 1.5, which falls in the KB branch and yields "1.5KB". An input of 3145728 gives
        // kbsize 3072, which is above 1023.99 and yields "3.0MB".
        val kbsize = fileSizeIn / 1024f
        var fileSizeString: String
        try {
            fileSizeString =
                if (kbsize < 1f) {
                    "$fileSizeIn B"
                } else if (kbsize > 1023.99) {
                    //MB
                    val mbsize = kbsize / 1024
                    // Keeps two decimals by scaling by 100, rounding to an Int and dividing by
                    // 100f. For example, 1.23456 becomes round(123.456) = 123, which gives 1.23.
                    val rounded = Math.round(mbsize * 100) / 100f
                    "${rounded}MB"
                } else {
                    //KB
                    val rounded = Math.round(kbsize * 100) / 100f
                    "${rounded}KB"
                }
        } catch (e: Exception) {
            fileSizeString = "$fileSizeIn B"
        }
        return fileSizeString
    }

    /**
     * get the APK/APP Extract Size
     *
     * @param targetPkg can Get the package info from PM(PackageManager)
     */
    fun getApkDataSize(targetPkg: String?, context: Context, callback: (String) -> Unit) {
        // The legacy branch answers asynchronously on the main thread, while the newer branch
        // calls back before returning, on the caller's thread. A null package name on the newer
        // branch throws at the non-null assertion and is caught below as "Fail".
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion <= Build.VERSION_CODES.N_MR1) {
            val pm = context.packageManager
            val mainHandler = Handler(context.mainLooper)
            val listener = PackageStatsObserver(mainHandler, callback)
            // The result arrives in PackageStatsObserver, which hands it to mainHandler.
            pm.getPackageSizeInfo(targetPkg, listener)
        } else if (sdkVersion > Build.VERSION_CODES.N_MR1) {
            try {
                val userHandle = android.os.Process.myUserHandle()
                val storageStats = context.getSystemService(Context.STORAGE_STATS_SERVICE)
                    as StorageStatsManager
                val stats = storageStats.queryStatsForPackage(
                    StorageManager.UUID_DEFAULT,
                    targetPkg!!,
                    userHandle
                )
                LOG.info("getApkDataSize() getDataBytes:" + stats.dataBytes)
                LOG.info("getApkDataSize() getAppBytes:" + stats.appBytes)
                LOG.info("getApkDataSize() getCacheBytes:" + stats.cacheBytes)
                // dataBytes already holds the cache. appBytes is logged but excluded.
                val dataSize = stats.dataBytes
                callback(Util.formatSize(dataSize))
            } catch (e: SecurityException) {
                LOG.errorWithThrowable("getApkDataSize() error", e)
                // A SecurityException is reported separately so the caller can show a
                // missing-access message rather than a generic failure.
                callback("No permission")
            } catch (e: Exception) {
                LOG.errorWithThrowable("getApkDataSize() error", e)
                callback("Fail")
            }
        }
    }

    /**
     * get Sign Certificate Fingerprint Data
     *
     * @return Fingerprint
     */
    fun getCertFingerprint(packageInfo: PackageInfo): String {
        //for API 28 更新方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only the first signer is used.
            val signatures = packageInfo.signingInfo.apkContentsSigners
            if (null != signatures[0]) {
                val cert = signatures[0].toByteArray()
                val md = MessageDigest.getInstance("SHA-256")
                val digest = md.digest(cert)
                // The signum of 1 keeps the digest unsigned. Leading zero digits disappear from the
                // hex string, and padStart restores all 64.
                val hexString = BigInteger(1, digest).toString(16)
                val array = hexString.padStart(64, '0').toCharArray()
                var output = ""
                var temp = ""
                for (i in array.indices) {
                    temp += Character.toUpperCase(array[i])
                    if (temp.length % 2 == 0) {
                        output = output + temp + ":"
                        temp = ""
                    }
                }
                return output
            }
            return ""
        } else {
            // Before API 28 there is no signingInfo, so an empty string is returned.
            return ""
        }
    }

    private class PackageStatsObserver(
        private val handler: Handler,
        private val callback: (String) -> Unit
    ) : IPackageStatsObserver.Stub() {
        override fun onGetStatsCompleted(stats: PackageStats, succeeded: Boolean) {
            // Code size is left out of the sum, matching the newer path, which excludes appBytes.
            val dataSize = stats.externalCodeSize + stats.cacheSize + stats.dataSize
            val readableSize = Util.formatSize(dataSize)
            LOG.info("getApkDataSize() dataSize:$readableSize")

            // Moves the callback off the binder thread onto the handler's looper, which is the
            // main looper as passed from getApkDataSize.
            handler.post {
                callback(readableSize)
            }
        }
    }

    enum class APPInfoStatus {
        NEED_USAGE_STATS_PERMISSION, SUCCESS, FAIL
    }
}
