/*
 * Static helpers for the app-settings screens: size formatting, a prefilled help email intent,
 * asset fonts, version lookup, a root check, intent resolution, per-app storage size and opening
 * the store page. setApkDataSize combines several of them: it picks a storage query by API level,
 * formats the byte count with formatSize and writes it into the given TextView. canResolveIntent
 * and openMarketPage both go through the application instance from AppSettingApp.
 */
package cheng.person.appsetting.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.Button;
import android.widget.TextView;

import cheng.person.appsetting.AppSettingApp;
import cheng.person.appsetting.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class Util {
    private static TagLogger LOG = TagLogger.Companion.create(Util.class);

    /**
     * Sizes below 1024 bytes read as "N B", sizes up to 1023.99 KB as KB and larger ones as MB,
     * rounded to two decimals. For example 1536 gives 1.5 KB, shown as "1.5KB", and 5242880 gives
     * 5120 KB, shown as "5.0MB". Zero gives exactly "0 B", which setApkDataSize compares against.
     */
    public static  String formatSize(long fileS) {

        String fileSizeString = null;
        try {
            long fileSize = fileS;
            long KB_PER_MB = 1024;    // KB to MB divisor

            // fileSize less than 1 KB
            float kbSize = fileSize / 1024f;
            // Anything under 1024 bytes is shown as the raw byte count, so 0 becomes "0 B".
            if (kbSize < 1f) {
                fileSizeString = fileSize + " B";
            } else if (kbSize > 1023.99) {
                // Math.round returns a whole number of hundredths; dividing by 100 afterwards
                // leaves at most two decimals.
                float TwoDecimalValue = Math.round( kbSize / KB_PER_MB * 100 );
                TwoDecimalValue = TwoDecimalValue / 100;
                fileSizeString = TwoDecimalValue + "MB";
            } else {
                float KbDecimal = Math.round( kbSize * 100 );
                KbDecimal = KbDecimal / 100f;
                fileSizeString = KbDecimal + "KB";
            }
        } catch (Exception e) {
            // On any failure the raw byte count is shown instead.
            fileSizeString = fileS + " B";
        }

        return fileSizeString;
    }


    /**
     * Fills in and returns the same intent the caller passes, as a plain-text send with the help
     * address, a subject and a body listing the device details.
     */
    public static Intent createEmailIntent(Context context, Intent intent) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        Resources res = context.getResources();
        Configuration con = res.getConfiguration();
        // Only the country code of the configuration locale is read, and it is what the body
        // labels "Language-Country".
        String language = con.locale.getCountry();
        String model = Build.MODEL;
        String sdkVersion = Build.VERSION.RELEASE;
        String app_version = Util.getAppVersion(context);
        String subject = context.getString(R.string.help_mail_subject);
        StringBuilder body = new StringBuilder();

        body.append("\n");
        body.append("Language-Country: ").append(language);
        body.append("\nApp version:").append(app_version);
        body.append("\nDevices:").append(model);
        body.append("\nSDK:").append(sdkVersion);

        // EXTRA_EMAIL takes an array of addresses, here holding one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.help_mail_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject + "");
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());

        return intent;
    }


    /**
     * Each call builds a new Typeface from the asset file.
     */
    public static Typeface getRegularTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/HelvCL76.ttf");
    }

    /**
     * Recursively totals the lengths of all files under a directory, or returns the length of a
     * single file.
     */
    private static long getFileSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            // A directory whose listing fails, for example one that cannot be read, counts as 0
            // bytes.
            if (file.listFiles() == null) { // listFiles() failed
                return 0;
            }
            for (File file1 : file.listFiles()) {
                size += getFileSize(file1);
            }
        } else {
            size += file.length();
        }
        return size;
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/HelvCB55.ttf");
    }

    /**
     * Returns "0" when the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            LOG.errorWithThrowable("Exception ", e);
        }

        return versionName;
    }


    /**
     * Treats the phone as rooted when a "su" shell runs "ls /data/data" and prints at least one
     * line. If su is missing or refused, exec throws or the output is empty, and the result is
     * false.
     */
    public static boolean isRootPhone() {
        boolean isRoot = false;
        Process exec = null;
        try {
            exec = Runtime.getRuntime().exec("su");
            LOG.debug("isRootPhone() su:");
            DataOutputStream outputStream = new DataOutputStream(exec.getOutputStream());
            // The trailing newline runs the command, and closing the stream ends the shell's input
            // so it can exit and the read loop below reaches end of stream.
            outputStream.writeBytes("ls /data/data \n");
            LOG.debug("isRootPhone() ls /data:");
            outputStream.flush();
            outputStream.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            String aLine;
            // readLine blocks until the shell writes a line or exits, and any single line is
            // enough to set the result.
            while ((aLine = reader.readLine()) != null) {
                LOG.info("isRootPhone() aLine:" + aLine);
                isRoot = true;
            }
        } catch (IOException e) {
            LOG.debug("isRootPhone() IOException:"  +e.getMessage());
        } catch (Exception e) {
            LOG.warnWithThrowable("isRootPhone() ", e);
        } finally {
            // The process is destroyed whether or not the check succeeded.
            if (exec != null) {
                exec.destroy();
            }
        }

        return isRoot;
    }

    /**
     * Outcome of setApkDataSize, so a caller can tell a missing usage-access permission apart from
     * other failures.
     */
    public enum APPInfoStatus {
        NEED_USAGE_STATS_PERMISSION,
        SUCCESS,
        FAIL,
    }


    /**
     * True when at least one activity on the device can handle the intent.
     */
    public static boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = AppSettingApp.Companion.getApplication().getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        return resolveInfo.size() > 0;
    }

    /*
     * Sets an APK's data size
     */

    public static APPInfoStatus setApkDataSize(final String packageName, final TextView view,
                                                final Button button, String sourceDir) {

        // The branch depends on the API level. Up to N (24) an asynchronous size callback is used.
        // From O (26) StorageStatsManager is queried at once. The only level in between, 25, falls
        // to the last branch.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            // The stats observer is a binder callback, so the TextView and Button updates are
            // posted to the main thread through this handler.
            final Handler handler = new Handler(view.getContext().getMainLooper());
            android.content.pm.IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {

                @Override
                public void onGetStatsCompleted(PackageStats pStats,
                                                boolean succeeded) {
                    // External code, cache and data sizes are added together before formatting.
                    final String data = Util.formatSize(pStats.externalCodeSize
                            + pStats.cacheSize + pStats.dataSize);

                    LOG.debug("setApkDataSize() data:" + data);


                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            view.setText(data + "");

                            // "0 B" is exactly what formatSize returns for zero, so the button is
                            // disabled only when the app reports no stored bytes at all.
                            if (data.equalsIgnoreCase("0 B")) {
                                button.setEnabled(false);

                            }
                        }
                    });
                }
            };

            // The callback arrives later, so SUCCESS only means the request was sent; the text is
            // filled in afterwards.
            view.getContext().getPackageManager().getPackageSizeInfo(packageName, observer);
            return APPInfoStatus.SUCCESS;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Application Data is read from StorageStatsManager
            try {

                UserHandle userHandle = android.os.Process.myUserHandle();
                // Querying another package's stats throws SecurityException unless the app has
                // usage-access permission, which the catch below reports.
                StorageStatsManager storageStatsManager = (StorageStatsManager)view.getContext().getSystemService(Context.STORAGE_STATS_SERVICE);

                // UUID_DEFAULT selects the internal shared storage volume, and the user handle
                // limits the stats to the current user.
                StorageStats storageStats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, userHandle);
                LOG.debug("setApkDataSize() getDataBytes:" + storageStats.getDataBytes());
                LOG.debug("setApkDataSize() getAppBytes:" + storageStats.getAppBytes());
                LOG.debug("setApkDataSize() getCacheBytes:" + storageStats.getCacheBytes());
                // The shown size is the data, which already holds the cache; app bytes are only
                // logged.
                final String data = Util.formatSize(storageStats.getDataBytes());
                view.setText(data + "");

                return APPInfoStatus.SUCCESS;


            } catch (SecurityException e) {
                LOG.errorWithThrowable("setApkDataSize() error", e);
                // The text tells the user why no size is shown, and the returned status lets the
                // caller ask for the permission.
                view.setText("No permission"); // fail to get, need to grant permission
                return APPInfoStatus.NEED_USAGE_STATS_PERMISSION;
            } catch (Exception e) {
                // Other failures leave the TextView unchanged.
                LOG.errorWithThrowable("setApkDataSize() error", e);
                return APPInfoStatus.FAIL;
            }

        } else { // SDK 25
           // The size of the source directory is computed only for the log line; the view shows a
           // not-supported message instead.
           String fileSize= Util.formatSize(Util.getFileSize(new File(sourceDir)));
            LOG.debug("setApkDataSize() fileSize:" + fileSize);
            view.setText("Not Support on N+");

            return APPInfoStatus.FAIL;
        }

    }

    /**
     * Opens a store search page, falling back to a web URL when no app can handle the market link.
     */
    public static void openMarketPage() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=sampledev"));
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(!Util.canResolveIntent(intent)) { // no market app, fall back to the web store
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleDev"));
        }
        AppSettingApp.Companion.getApplication().startActivity(intent);
    }
}
