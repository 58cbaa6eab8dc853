package cheng.person.appsetting.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cheng.person.appsetting.R;
import cheng.person.appsetting.util.DateFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Rows of packages for every app list. Each row shows the icon, the label and, by the display
 * mode, the package name or the first install date; the order follows what the rows show. The
 * selection is kept by package name, so it survives a new list of the same packages.
 */
public class AppListAdapter extends BaseAdapter {
    public static final int DISPLAY_PACKAGE_NAME = 0;
    public static final int DISPLAY_INSTALL_DATE = 1;

    private final Context context;
    private final PackageManager packageManager;
    private ArrayList<PackageInfo> packages;
    private final Set<String> selection = new HashSet<>();
    private int display = DISPLAY_PACKAGE_NAME;
    private boolean sorted = false;

    public AppListAdapter(Context context, ArrayList<PackageInfo> packages) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.packages = packages;
    }

    public ArrayList<PackageInfo> getPackages() {
        return packages;
    }

    /**
     * Replaces the rows; selected names that are no longer listed leave the selection.
     */
    public void setList(ArrayList<PackageInfo> packages) {
        this.packages = packages;
        Set<String> names = new HashSet<>();
        for (PackageInfo packageInfo : packages) {
            names.add(packageInfo.packageName);
        }
        selection.retainAll(names);
    }

    public void toggleDisplay() {
        display = display == DISPLAY_PACKAGE_NAME ? DISPLAY_INSTALL_DATE : DISPLAY_PACKAGE_NAME;
    }

    /**
     * The order that matches the display: by label when the package names show, newest first
     * when the install dates show.
     */
    public int getSortOrder() {
        return display;
    }

    /**
     * True once the rows were sorted, so a new list is sorted again.
     */
    public boolean needsSort() {
        return sorted;
    }

    public void sort(int order) {
        Comparator<PackageInfo> comparator;
        if (order == DISPLAY_INSTALL_DATE) {
            comparator = (a, b) -> Long.compare(b.firstInstallTime, a.firstInstallTime);
        } else {
            comparator = (a, b) -> getLabel(a).compareToIgnoreCase(getLabel(b));
        }
        Collections.sort(packages, comparator);
        sorted = true;
    }

    public boolean isSelectAll() {
        if (packages.isEmpty()) {
            return false;
        }
        for (PackageInfo packageInfo : packages) {
            if (!selection.contains(packageInfo.packageName)) {
                return false;
            }
        }
        return true;
    }

    public ArrayList<PackageInfo> getSelectedPackages() {
        ArrayList<PackageInfo> selected = new ArrayList<>();
        for (PackageInfo packageInfo : packages) {
            if (selection.contains(packageInfo.packageName)) {
                selected.add(packageInfo);
            }
        }
        return selected;
    }

    public void setSelection(Collection<PackageInfo> selected) {
        selection.clear();
        for (PackageInfo packageInfo : selected) {
            selection.add(packageInfo.packageName);
        }
    }

    public void clearSelection() {
        selection.clear();
    }

    /**
     * Selects exactly the listed packages that are not among the given ones.
     */
    public void invertSelection(Collection<PackageInfo> current) {
        Set<String> names = new HashSet<>();
        for (PackageInfo packageInfo : current) {
            names.add(packageInfo.packageName);
        }
        selection.clear();
        for (PackageInfo packageInfo : packages) {
            if (!names.contains(packageInfo.packageName)) {
                selection.add(packageInfo.packageName);
            }
        }
    }

    private String getLabel(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        }
        PackageInfo packageInfo = packages.get(position);
        ImageView icon = view.findViewById(R.id.ivAppIcon);
        icon.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
        ((TextView) view.findViewById(R.id.tvAppTitle)).setText(getLabel(packageInfo));
        String attribute = display == DISPLAY_INSTALL_DATE
                ? DateFormatter.getInstance().formatDate(packageInfo.firstInstallTime)
                : packageInfo.packageName;
        ((TextView) view.findViewById(R.id.tvAppAttribute)).setText(attribute);
        ((CheckBox) view.findViewById(R.id.cbSelected)).setChecked(selection.contains(packageInfo.packageName));
        return view;
    }
}
