/*
 * Lists the packages reported by the pm command with the -d option, which selects disabled
 * packages, and opens the app detail screen for a tapped row. onCreateView inflates the same
 * layout as the full app list. onActivityCreated then runs initViews, which binds the list and the
 * display and order buttons and loads the packages while the ListView has no adapter. The buttons
 * act on the AppListAdapter set during that load. newInstance builds a fresh fragment on every
 * call and stores it in the static field.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HiddenAppsFragment extends Fragment {
    TagLogger logger = TagLogger.Companion.create(HiddenAppsFragment.class);

    private ArrayList<PackageInfo> packages;

    /**
     * Runs "pm list package -d" and resolves each listed name. An unknown package is skipped; a
     * read error stops reading. The packages already added are still returned, possibly an empty
     * list.
     */
    private ArrayList<PackageInfo> getHiddenPackages() {
        ArrayList<PackageInfo> pkgs = new ArrayList<>();
        Process process = null;
        try {
            PackageManager pm = getActivity().getPackageManager();
            //这里执行pm list package -d命令获取程序列表
            process = Runtime.getRuntime().exec("pm list package -d ");
            //获取结果流
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            // Each output line looks like package:com.example.app, where indexOf(":") is 7, so the
            // name starts at index 8. A line without a colon gives indexOf -1, so the whole line
            // is used as the name.
            while ((line = br.readLine()) != null) {
                //读到的结果形如package:<包名>，冒号前面是结果的状头，这里要处理下
                String packName = line.subSequence(line.indexOf(":") + 1, line.length()).toString();
                try {
                    // Each PackageInfo carries permissions, shared library files and group IDs. A
                    // name the package manager does not know only logs a warning, and the loop
                    // moves on to the next line.
                    PackageInfo pi = pm.getPackageInfo(packName,
                            PackageManager.GET_PERMISSIONS | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_GIDS);
                    pkgs.add(pi);
                    logger.debug(packName);
                } catch (PackageManager.NameNotFoundException e) {
                    logger.warnWithThrowable("getHidedPackageName() ", e);
                }
            }
        } catch (IOException e) {
            logger.warnWithThrowable("getHidedPackageName() ", e);
        } finally {
            // process stays null when exec itself throws, hence the check. Otherwise the child
            // process is ended whether reading finished or failed.
            if (process != null) {
                process.destroy();
            }
        }
        return pkgs;
    }

    public static HiddenAppsFragment newInstance() {
        // Unlike a singleton getter, each call replaces the static instance with a new fragment
        // that carries propertyType 1 in its arguments.
        instance = new HiddenAppsFragment();
        //设置参数
        Bundle args = new Bundle();
        args.putInt("propertyType", 1);
        instance.setArguments(args);
        return instance;
    }

    private static HiddenAppsFragment instance;
    private ListView listView;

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
            // Hands the adapter its own current sort order, so the adapter decides the resulting
            // ordering.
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
            // Indexes the packages field that setListFromPackageManager assigns. That field is
            // null until the load has run.
            PackageInfo packageInfo = packages.get(position);
            Intent intent = new Intent();
            intent.putExtra(AppInfoActivity.EXTRA_APP_INFO, packageInfo);
            intent.setClass(getActivity(), AppInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };

    private void setListFromPackageManager() {
        logger.debug("setListFromPM()");
        // Loading only when no adapter is set keeps repeated calls from running the pm command
        // again and replacing the list.
        if (listView.getAdapter() == null) {
            packages = getHiddenPackages();
            final AppListAdapter adapter = new AppListAdapter(getActivity(), packages);
            listView.setAdapter(adapter);
        }
    }

    public HiddenAppsFragment() {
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
