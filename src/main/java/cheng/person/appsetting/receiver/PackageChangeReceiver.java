/*
 * Reloads the app lists shown by three fragment singletons whenever a package is added, changed,
 * removed or replaced. onReceive filters the broadcast action and then calls refreshPackageLists,
 * which runs three separate blocks in turn. Each block gets its fragment instance and list view,
 * loads a fresh package list, swaps it into the view's AppListAdapter, re-sorts when the adapter
 * asks for it, and notifies the adapter. An exception inside one block's try is logged and does
 * not stop the later blocks.
 */
package cheng.person.appsetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import cheng.person.appsetting.AllAppsFragment;
import cheng.person.appsetting.AppListFragment;
import cheng.person.appsetting.AppListFragment2;
import cheng.person.appsetting.adapter.AppListAdapter;
import cheng.person.appsetting.util.TagLogger;

import java.util.ArrayList;

/*
 *  Used to monitor app is installed, removed changed
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    private static TagLogger LOG = TagLogger.Companion.create(PackageChangeReceiver.class);



    // update the app lists of all fragments
    private void refreshPackageLists() {
        {
            // First block: the fragment's installed-apps list, loaded through loadInstalledApps.
            AppListFragment appListFragment = AppListFragment.Companion.getInstance();
            final ListView listViewAll = appListFragment.getAppListView();
            try {
                // The list is loaded before the null check on the view, so the load runs even when
                // there is no view to update.
                final ArrayList<PackageInfo> packagesAll = appListFragment.loadInstalledApps();
                LOG.debug("processPackageChanged() listViewAll:" + listViewAll);
                // A null list view means there is nothing on screen to refresh, so the adapter
                // update is skipped.
                if (null != listViewAll) {
                    // The cast assumes the view's adapter is an AppListAdapter; any other adapter
                    // type throws here and is caught by the catch below.
                    AppListAdapter appListAdapter = (AppListAdapter) listViewAll.getAdapter();
                    appListAdapter.setList(packagesAll);
                    // Re-sorting with the adapter's own current order keeps the order the user
                    // chose after the list is replaced.
                    if(appListAdapter.needsSort()) {
                        appListAdapter.sort(appListAdapter.getSortOrder());
                    }
                    // Notifying only after both setList and sort makes the view redraw once,
                    // already in its final order.
                    appListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // All three blocks log under the same tag, so the message alone does not say which
                // list failed.
                LOG.errorWithThrowable("processPackageAdded", e);
            }
        }

        {
            // Second block: the same update for the list returned by getInstalledPackages.
            AllAppsFragment allAppsFragment = AllAppsFragment.getInstance();
            ListView listView = allAppsFragment.getListView();
            try {
                ArrayList<PackageInfo> installedPackages = allAppsFragment.getInstalledPackages();
                LOG.debug("processPackageChanged() listViewDownlaod:" + listView);
                if (null != listView) {
                    AppListAdapter appListAdapter = (AppListAdapter) listView.getAdapter();
                    appListAdapter.setList(installedPackages);
                    if(appListAdapter.needsSort()) {
                        appListAdapter.sort(appListAdapter.getSortOrder());
                    }
                    appListAdapter.notifyDataSetChanged();
                }
            } catch (Exception ne) {
                LOG.errorWithThrowable("processPackageAdded", ne);
            }
        }

        {
            // Third block: the same update for the system package list.
            AppListFragment2 appListFragment = AppListFragment2.getInstance();
            ListView listViewAll = appListFragment.getListView();
            try {
                ArrayList<PackageInfo> packagesAll = appListFragment.getSystemPackages();

                if(null != listViewAll) {
                    AppListAdapter appListAdapter = (AppListAdapter) listViewAll.getAdapter();
                    appListAdapter.setList(packagesAll);
                    if(appListAdapter.needsSort()) {
                        appListAdapter.sort(appListAdapter.getSortOrder());
                    }
                    appListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                LOG.errorWithThrowable("processPackageAdded", e);
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the constants below and ends in the warning branch.
        String action = intent.getAction();
        LOG.debug("onReceive(): action = " +  action);
        // These four package broadcasts all trigger the same full reload; nothing is read from the
        // intent beyond its action.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                Intent.ACTION_PACKAGE_CHANGED.equals(action) ||
                Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            refreshPackageLists();
        } else {
            LOG.warn("onReceive(): Unhandled action = " +  action);
        }


    }
}
