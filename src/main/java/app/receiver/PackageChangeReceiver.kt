/*
 * Listens for package add, remove, change and replace broadcasts and, for each, has the all-apps,
 * app-list and user-apps fragments refresh through their shared instances. Other actions are only
 * logged as warnings.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cheng.person.appsetting.util.TagLogger
import app.list.AllAppsFragment
import app.list.AppListFragment
import app.list.UserAppsFragment

class PackageChangeReceiver : BroadcastReceiver() {

    companion object {
        private val LOG = TagLogger.create(PackageChangeReceiver::class.java)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        LOG.info("onReceive() action = $action")

        when (action) {
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REMOVED,
            Intent.ACTION_PACKAGE_CHANGED,
            Intent.ACTION_PACKAGE_REPLACED -> clearCaches()

            else -> LOG.warn("onReceive() Unhandled action = $action")
        }
    }

    /**
     * Calls refreshList on all three fragment instances in turn; no cache is cleared here.
     */
    private fun clearCaches() {
        AllAppsFragment.getInstance().refreshList()
        AppListFragment.instance.refreshList()
        UserAppsFragment.getInstance().refreshList()
    }
}
