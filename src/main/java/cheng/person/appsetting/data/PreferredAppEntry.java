package cheng.person.appsetting.data;

import android.content.pm.PackageInfo;

/**
 * A package that the package manager keeps as preferred, and its kind.
 */
public class PreferredAppEntry {
    public int type;
    public PackageInfo packageInfo;
}
