/*
 * Sets up process-wide services when the app starts: a log level picked by whether the app is
 * debuggable, crash reporting, and a receiver for package add, replace and remove broadcasts. It
 * then stores itself in the companion's application so other code, such as
 * AppListFragment.loadInstalledApps, can reach a Context; reading that field before onCreate
 * finishes throws because it is lateinit.
 */
package cheng.person.appsetting

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import cheng.person.appsetting.receiver.PackageChangeReceiver
import cheng.person.appsetting.util.TagLogger
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class AppSettingApp : Application() {

    private var logger: TagLogger? = null;

    private fun initLogger() {
        var defaultLogLevel: Int = 0
        // Debuggable builds use level 1; all others use Log.INFO, which is 4.
        if (isDebuggable(this)) {
            defaultLogLevel = 1
        } else {
            defaultLogLevel = Log.INFO
        }
        TagLogger.initializeWithLevel(this, "cheng", defaultLogLevel)
        // The logger is created only after TagLogger has been initialized with the level, so that
        // order must stay.
        logger = TagLogger.create(AppSettingApp::class.java)
        logger?.info("onCreate() Logger initialized;")
    }

    private fun initCrashlytics() {
        Fabric.with(this, Crashlytics())
    }

    private fun registerPackageReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme matches
        // only intents with no data, so without this line none of the four actions would be
        // received.
        filter.addDataScheme("package");
        // Registered on the Application context and never unregistered here, so it stays active
        // for the life of the process.
        registerReceiver(PackageChangeReceiver(), filter);
    }

    override fun onCreate() {
        super.onCreate()
        initLogger()
        initCrashlytics()
        registerPackageReceiver()
        // Set last, so none of the init steps above can use application.
        application = this
    }

    private fun isDebuggable(context: Context): Boolean {
        var debuggable = false
        try {
            val pm = context.getPackageManager()
            val appInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo
            // The infix and binds tighter than !=, so this reads 0 != (flags and FLAG_DEBUGGABLE);
            // flags of 0x2 give true, 0x0 gives false.
            debuggable = 0 != appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
            Log.i("CCID", "isDebugable() isDebugable:" + debuggable)

        } catch (e: Exception) {
            // Any failure, such as the package not being found, counts as not debuggable and
            // selects Log.INFO.
            debuggable = false
        }
        return debuggable
    }

    companion object {
        lateinit var application: Context
    }
}
