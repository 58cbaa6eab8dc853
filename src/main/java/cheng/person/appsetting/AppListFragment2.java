/*
 * Lists the installed packages taken as system ones and lets the user act on them. Packages whose
 * source path starts with /system or that carry the updated-system-app flag feed an AppListAdapter
 * on the ListView; the display and order buttons change that adapter and redraw, and tapping a row
 * opens AppInfoActivity with that row's PackageInfo. Views exist only after onCreateView, so
 * wiring and loading wait for onActivityCreated, and the packages field is shared by the load and
 * the click handler.
 */
package cheng.person.appsetting;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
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

public class AppListFragment2 extends Fragment {


    TagLogger logger = TagLogger.Companion.create(AppListFragment2.class);

    /**
     * Held statically, so every getInstance call after the first returns this same fragment
     * object.
     */
    private static AppListFragment2 instance;

    private ListView listView;

    private Button displayButton;

    private Button orderButton;

    private ArrayList<PackageInfo> packages;


    /**
     * The arguments bundle, with propertyType 1, is attached only on first creation; later calls
     * skip it and return the stored instance unchanged.
     */
    public static AppListFragment2 getInstance() {
        if (instance == null) {
            instance = new AppListFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt("propertyType", 1);
            instance.setArguments(bundle);
        }
        return instance;
    }


    public ArrayList<PackageInfo> getSystemPackages() {

        ArrayList<PackageInfo> allPackages = new ArrayList<PackageInfo>();

        List<PackageInfo> packages = AppSettingApp.Companion.getApplication().getPackageManager().getInstalledPackages(
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_GIDS);

        for (PackageInfo packageInfo : packages) {


            // Example: a package in /data/app is kept only if the updated-system-app bit is set in
            // its flags, while a package under /system is kept either way; if nothing matches, the
            // returned list is empty.
            if (packageInfo.applicationInfo.publicSourceDir.startsWith("/system")
                    || (packageInfo.applicationInfo.flags &
                    ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
                allPackages.add(packageInfo);
            }
        }

        return allPackages;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wiring waits until here because getView() returns the view built in onCreateView, and
        // findViewById needs it.
        this.initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.logger.debug("onCreateView()");

        return inflater.inflate(R.layout.content_fragment_all_app, container, false);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        this.logger.debug("onDestroy()");
    }

    @Override
    public void onResume() {

        super.onResume();
        this.logger.debug("onResume()");
    }

    public ListView getListView() {
        return listView;
    }


    /**
     * The listener fields are assigned when the fragment is constructed, so they are already set
     * when this runs.
     */
    private void initViews() {

        this.listView = getView().findViewById(R.id.lvApps);

        this.listView.setOnItemClickListener(this.itemClickListener);

        this.displayButton = getView().findViewById(R.id.btDisplay);

        this.displayButton.setOnClickListener(this.displayClickListener);

        this.orderButton = getView().findViewById(R.id.btOrder);

        this.orderButton.setOnClickListener(this.orderClickListener);

        this.loadAppList();
    }

    private void loadAppList() {

        this.logger.debug("setListFromPM()");


        // An adapter is built only when this ListView has none, so repeated calls on the same view
        // do not query the package manager again.
        if (this.listView.getAdapter() == null) {


            this.packages = this.getSystemPackages();

            AppListAdapter adapter = new AppListAdapter(AppListFragment2.this.getActivity(), this.packages);
            this.listView.setAdapter(adapter);

        }
    }

    /**
     * 显示按钮
     */
    private final View.OnClickListener displayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Relies on loadAppList having set an AppListAdapter; notifyDataSetChanged makes the
            // ListView rebind its rows to the adapter's new state.
            AppListAdapter adapter = (AppListAdapter) AppListFragment2.this.listView.getAdapter();
            adapter.toggleDisplay();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 选择排序方式按钮
     */
    private final View.OnClickListener orderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            AppListAdapter adapter = (AppListAdapter) AppListFragment2.this.listView.getAdapter();
            adapter.sort(adapter.getSortOrder());
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * 对项目的点击
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            AppListFragment2.this.logger.debug("onItemClick()");

            AppListAdapter adapter = (AppListAdapter) AppListFragment2.this.listView.getAdapter();
            // Taken from the adapter so that position is looked up in the list the adapter
            // reports, not in the one built at load time.
            AppListFragment2.this.packages = adapter.getPackages();

            PackageInfo packageInfo = AppListFragment2.this.packages.get(position);


            Intent intent = new Intent();
            // PackageInfo is Parcelable, so the whole object travels in the intent's extras.
            intent.putExtra(AppInfoActivity.EXTRA_APP_INFO, packageInfo);
            intent.setClass(AppListFragment2.this.getActivity(), AppInfoActivity.class);
            AppListFragment2.this.getActivity().startActivity(intent);
        }
    };

}
