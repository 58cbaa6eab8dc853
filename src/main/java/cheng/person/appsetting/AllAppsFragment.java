/*
 * Shows the installed packages whose public APK path lies under /data in a ListView, and opens an
 * app detail screen for a tapped row. onCreateView inflates the layout, and onActivityCreated then
 * runs initViews, which binds the list and both buttons and loads the packages. The display and
 * order buttons act on the AppListAdapter that this load sets on the list, so they depend on it
 * having run first. One shared instance is handed out through getInstance.
 */
package cheng.person.appsetting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cheng.person.appsetting.adapter.AppListAdapter;
import cheng.person.appsetting.ui.AppInfoActivity;
import cheng.person.appsetting.util.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class AllAppsFragment extends Fragment {
    private static TagLogger logger = TagLogger.Companion.create(AllAppsFragment.class);

    private ArrayList<PackageInfo> packages;

    /**
     * Lazily creates the shared instance. The argument bundle with propertyType 1 is set only on
     * that first creation, and every later call returns the same object.
     */
    public static AllAppsFragment getInstance() {
        logger.debug("getInstance() downlaoadAppFragment:" + instance);
        if (instance == null) {
            instance = new AllAppsFragment();
            //设置参数
            Bundle args = new Bundle();
            args.putInt("propertyType", 1);
            instance.setArguments(args);
        }
        return instance;
    }

    private static AllAppsFragment instance;
    private ListView listView;

    /**
     * Needs getView() to be non-null, so it must run after onCreateView has returned the root
     * view. The listeners are attached before the data load, so they are in place as soon as the
     * adapter exists.
     */
    private void initViews() {
        listView = getView().findViewById(R.id.lvApps);
        listView.setOnItemClickListener(itemClickListener);

        displayButton = getView().findViewById(R.id.btDisplay);
        displayButton.setOnClickListener(displayClickListener);
        orderButton = getView().findViewById(R.id.btOrder);
        orderButton.setOnClickListener(orderClickListener);
        setListFromPackageManager();
    }

    private final View.OnClickListener displayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
            adapter.toggleDisplay();
            adapter.notifyDataSetChanged();
        }
    };

    private Button displayButton;
    private final View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
            // Passes the adapter's own current sort order back to sort, so AppListAdapter decides
            // how the ordering changes between clicks.
            adapter.sort(adapter.getSortOrder());
            adapter.notifyDataSetChanged();
        }
    };
    private Button orderButton;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position,
                                long id) {
            logger.debug("onItemClick()");
            // Reads the list back from the adapter rather than using the one built at load time,
            // so position indexes the adapter's current list.
            packages = ((AppListAdapter) listView.getAdapter()).getPackages();
            PackageInfo packageInfo = packages.get(position);
            Intent intent = new Intent();
            intent.putExtra(AppInfoActivity.EXTRA_APP_INFO, packageInfo);
            intent.setClass(getActivity(), AppInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };

    private void setListFromPackageManager() {
        logger.debug("setListFromPM()");
        // The adapter check means the package query runs only for a ListView that has no adapter
        // yet, so repeated calls neither reload nor reset the list.
        if (listView.getAdapter() == null) {
            packages = getInstalledPackages();
            final AppListAdapter adapter = new AppListAdapter(getActivity(), packages);
            listView.setAdapter(adapter);
        }
    }

    // 只保留安装在 /data 下的应用
    public ArrayList<PackageInfo> getInstalledPackages() {
        // The flags ask the package manager to fill in permissions, shared library files and group
        // IDs for each PackageInfo. A package is kept when applicationInfo.publicSourceDir starts
        // with "/data": a path such as /data/app/example/base.apk passes, while
        // /system/app/example.apk is dropped.
        List<PackageInfo> packages = AppSettingApp.Companion.getApplication()
                .getPackageManager().getInstalledPackages(
                        PackageManager.GET_PERMISSIONS | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_GIDS);
        ArrayList<PackageInfo> filteredPackages = new ArrayList<>();
        for (PackageInfo pk : packages) {
            if (pk.applicationInfo.publicSourceDir.startsWith("/data")) {
                filteredPackages.add(pk);
            }
        }
        return filteredPackages;
    }

    public ListView getListView() {
        return listView;
    }

    public AllAppsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreateView()");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.content_fragment_all_app, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy()");
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume()");
    }
}
