/*
 * Feeds a list with one row per PreferredAppEntry, using the app list item layout with its
 * checkbox hidden. Each bind reads the entry's PackageInfo and loads the icon and label from the
 * package manager. The third text shows the package name until toggleDisplay switches it to the
 * version name.
 */
package cheng.person.appsetting.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cheng.person.appsetting.R;
import cheng.person.appsetting.data.PreferredAppEntry;

import java.util.ArrayList;

/**
 * Rows of preferred packages: icon, label and, by the display mode, the package name or the
 * version.
 */
public class DefaultAppListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PreferredAppEntry> entries;
    private boolean showVersion = false;

    public DefaultAppListAdapter(Context context, ArrayList<PreferredAppEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    /**
     * Only flips the flag; rows already on screen keep their text until the list binds them again,
     * for example after notifyDataSetChanged.
     */
    public void toggleDisplay() {
        showVersion = !showVersion;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list rather than a
        // particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
            // Hidden once, when the row is inflated; a recycled row from this adapter already has
            // it hidden, so binding does not touch it.
            view.findViewById(R.id.cbSelected).setVisibility(View.GONE);
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = entries.get(position).packageInfo;
        ((ImageView) view.findViewById(R.id.ivAppIcon)).setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
        ((TextView) view.findViewById(R.id.tvAppTitle)).setText(packageInfo.applicationInfo.loadLabel(packageManager));
        ((TextView) view.findViewById(R.id.tvAppAttribute)).setText(showVersion ? packageInfo.versionName : packageInfo.packageName);
        return view;
    }
}
