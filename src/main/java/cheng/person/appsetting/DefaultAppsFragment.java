/*
 * Lists the device's preferred packages in a ListView through DefaultAppListAdapter, with one
 * button that toggles how the rows are displayed. onCreateView inflates the layout, and
 * onActivityCreated then runs initViews, which builds the entries and sets a new adapter each time
 * it runs. While building the entries, the code also pull-parses a package-restrictions.xml file
 * and descends into its preferred-activities element. A single shared instance comes from
 * getInstance.
 */
package cheng.person.appsetting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cheng.person.appsetting.adapter.DefaultAppListAdapter;
import cheng.person.appsetting.data.PreferredActivity;
import cheng.person.appsetting.data.PreferredAppEntry;
import cheng.person.appsetting.util.TagLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultAppsFragment extends Fragment {

    static TagLogger logger = TagLogger.Companion.create(DefaultAppsFragment.class);

    private ArrayList<PreferredAppEntry> defaultEntries;

    /**
     * 单例的产生
     * @return 默认应用界面
     */
    public static DefaultAppsFragment getInstance() {
        // Created on the first call only, without an argument bundle, and reused on every later
        // call.
        if (instance == null) {
            instance = new DefaultAppsFragment();
        }
        return instance;
    }

    /**
     * The XML file for user 0 is only walked and logged. The returned entries come from
     * getPreferredPackages, each with type 0, also when the file cannot be read.
     */
    private ArrayList<PreferredAppEntry> getDefaultEntries() {
        ArrayList<PreferredAppEntry> preferredAppEntries = new ArrayList<>();
        // Environment.getUserSystemDirectory(0) supplies the directory for user 0. If the file is
        // missing or unreadable, the exception is caught below and the method goes on to the
        // package-manager query.
        File file = new File(Environment.getUserSystemDirectory(0),
            "package-restrictions.xml");
        try {
            FileInputStream stream = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            int type;
            // Right after setInput the parser sits before the first tag, so outerDepth is 0. The
            // root's closing tag then reports depth 1, which is deeper than 0, so the loop runs on
            // to END_DOCUMENT. END_TAG and TEXT events are skipped, so only start tags reach
            // getName.
            int outerDepth = parser.getDepth();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("preferred-activities")) {
                    // readPreferredActivities consumes events up to the closing tag of
                    // preferred-activities, so the outer loop resumes after that whole element.
                    readPreferredActivities(parser, 0);
                }
            }
            stream.close();
            logger.debug("getLaunchByDefaultList() path:" + file.getAbsolutePath());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The flags request activities, receivers, services and group IDs in each returned
        // PackageInfo.
        List<PackageInfo> packages = getActivity().getPackageManager().getPreferredPackages(
                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                        | PackageManager.GET_GIDS);
        logger.debug("getLaunchByDefaultList() pref size:" + packages.size());
        // Entries keep the order in which getPreferredPackages returns them. An empty result
        // yields an empty list and an empty ListView.
        for (PackageInfo pk : packages) {
            PreferredAppEntry preferredAppEntry = new PreferredAppEntry();
            preferredAppEntry.type = 0;
            preferredAppEntry.packageInfo = pk;
            preferredAppEntries.add(preferredAppEntry);
        }

        return preferredAppEntries;
    }

    private void initViews() {
        displayButton = getView().findViewById(R.id.btDisplay);
        displayButton.setOnClickListener(displayClickListener);

        // There is no adapter check here, so each run of initViews queries again and replaces the
        // adapter with a fresh one.
        defaultEntries = getDefaultEntries();
        DefaultAppListAdapter adapter = new DefaultAppListAdapter(getActivity(), defaultEntries);
        listView = getView().findViewById(R.id.lvDefaultApp);
        listView.setAdapter(adapter);
    }

    private final View.OnClickListener displayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DefaultAppListAdapter adapter = (DefaultAppListAdapter) listView.getAdapter();
            adapter.toggleDisplay();
            adapter.notifyDataSetChanged();
        }
    };

    private Button displayButton;

    private ListView listView;
    private static DefaultAppsFragment instance;

    private void readPreferredActivities(XmlPullParser parser, int userId)
            throws XmlPullParserException, IOException {
        // outerDepth is the depth of the preferred-activities start tag, so the loop stops at that
        // tag's matching END_TAG or at END_DOCUMENT. Deeper end tags are only skipped.
        final int outerDepth = parser.getDepth();

        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("item")) {
                // PreferredActivity reads the item from the parser's current position. Only items
                // whose pref reports no error get their component logged, and no item is stored.
                PreferredActivity pa = new PreferredActivity(parser);
                if (pa.pref.getError() == null) {
                    logger.debug(
                            "readPreferredActivitiesLPw() pref_component:" + pa.pref.component);
                }
            }
        }
    }

    public DefaultAppsFragment() {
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
        View rootView = inflater.inflate(R.layout.content_fragment_launch_by_default, container,
                false);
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
