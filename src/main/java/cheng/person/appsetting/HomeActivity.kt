/*
 * Hosts a navigation drawer of menu entries from R.array.menu; tapping an entry either swaps the
 * fragment shown in the HomeContentFragment container, opens the market page, or shows an email
 * chooser dialog. The chosen section index is saved with the instance state and restored, and
 * onResume rebuilds the drawer and shows that section again. On roughly half of the creations, it
 * initializes mobile ads and loads an interstitial that its listener shows as soon as it loads.
 * onCreate must fill drawerItems before onResume calls setupDrawer.
 */
package cheng.person.appsetting

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import cheng.person.appsetting.adapter.DrawerListAdapter
import cheng.person.appsetting.ui.dialog.EmailChooserDialogFragment
import cheng.person.appsetting.util.TagLogger
import cheng.person.appsetting.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.appbar.MaterialToolbar
import java.util.Random

class HomeActivity : AppCompatActivity(), AdapterView.OnItemClickListener {

    companion object {
        private val logger = TagLogger.create(HomeActivity::class.java)
    }

    private lateinit var drawerItems: Array<String>
    private var selectedIndex: Int = 0

    /**
     * Maps an index to a fragment; 0 and any unmatched value both give the shared AppListFragment
     * instance, and 3 always gives a new HiddenAppsFragment.
     */
    private fun changeContent(section: Int) {
        logger.debug("changeContent() propertyType:" + section)
        val recentFragment: Fragment
        if (section == 0) {
            recentFragment = AppListFragment.instance
        } else if (section == 1) {
            recentFragment = AllAppsFragment.getInstance()
        } else if (section == 2) {
            recentFragment = AppListFragment2.getInstance()
        } else if (section == 3) {
            recentFragment = HiddenAppsFragment.newInstance()
        } else if (section == 4) {
            recentFragment = DefaultAppsFragment.getInstance()
        } else {
            recentFragment = AppListFragment.instance
        }

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace removes whatever fragment the container holds, so only one section is shown at a
        // time.
        fragmentTransaction.replace(R.id.HomeContentFragment, recentFragment)
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        fragmentTransaction.commit()

    }

    private fun initAd() {
        val random = Random()
        // nextInt(10) returns 0 to 9, and the check below passes for 0 to 4, so ads load on 5 out
        // of 10 values.
        var n: Int = random.nextInt(10)
        logger.debug("initAD() n:" + n)
        if (n < 5) {
            MobileAds.initialize(this, InitListener)
            var mInterstitial: InterstitialAd = InterstitialAd(this)
            mInterstitial.setAdUnitId(resources.getString(R.string.ad_unit_id))
            // The listener keeps the ad so it can show it itself once loading finishes.
            mInterstitial.setAdListener(InterstitialAdListener(mInterstitial))
            logger.debug("initAD() call loadAd()")
            mInterstitial.loadAd(AdRequest.Builder().build())
        }
    }

    private fun setupDrawer() {
        var adapter = DrawerListAdapter<String>(this, drawerItems)
        // Passes the selected entry's label to the adapter's add, the same call onItemClick makes
        // with each clicked label.
        adapter.add(drawerItems[selectedIndex])
        var listView = findViewById<ListView>(R.id.lv_leftPane)
        listView.setAdapter(adapter)
        listView.setOnItemClickListener(this)
        // Called from onResume, so every resume replaces the content fragment with the selected
        // section again.
        changeContent(selectedIndex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate()")
        setContentView(R.layout.home_activity)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.tb))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Ads start before drawerItems is filled, but nothing here reads drawerItems until
        // onResume.
        initAd()
        // Retrieve list items
        drawerItems = resources.getStringArray(R.array.menu)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Entries are matched by their displayed text, not by position; a label that matches none
        // of the six changes nothing, but it is still passed to the adapter and the drawer still
        // closes.
        val clickedItem = view.findViewById<TextView>(R.id.tvName).text.toString()
        logger.debug("onItemClick() name:" + clickedItem + " position:" + position + " id:" + id)
        if (clickedItem == drawerItems[0]) {
            changeContent(0)
            selectedIndex = 0
        }
        if (clickedItem == drawerItems[1]) {
            changeContent(1)
            selectedIndex = 1
        }
        if (clickedItem == drawerItems[2]) {
            changeContent(2)
            selectedIndex = 2
        }
        if (clickedItem == drawerItems[3]) {
            changeContent(3)
            selectedIndex = 3
        }
        if (clickedItem == drawerItems[4]) {
            // Entries 4 and 5 leave selectedIndex unchanged, so the current section stays shown
            // after them.
            Util.openMarketPage()
        }
        if (clickedItem == drawerItems[5]) {
            // Choose email
            var dialog: EmailChooserDialogFragment = EmailChooserDialogFragment()
            dialog.setTitle(getString(R.string.choose_title_email))
            dialog.show(supportFragmentManager, "Choose Email")
        }
        // Runs for every click, including the market and email entries.
        var adapter = findViewById<ListView>(R.id.lv_leftPane).adapter as DrawerListAdapter<*>
        adapter.add(clickedItem)
        adapter.notifyDataSetChanged()
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled = when (item.itemId) {
            // With home-as-up enabled in onCreate, the toolbar's up button opens the drawer
            // instead of navigating up.
            android.R.id.home -> {
                val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                drawerLayout.openDrawer(GravityCompat.START)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
        return handled
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        logger.debug("onRestoreInstanceState()")
        // The key matches the one in onSaveInstanceState and falls back to 0 when missing; this
        // runs before onResume, so setupDrawer shows the restored section.
        selectedIndex = savedInstanceState.getInt("bundleKeyClickedItem", 0)
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume()")
        setupDrawer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        logger.debug("onSaveInstanceState()")
        outState.putInt("bundleKeyClickedItem", selectedIndex)
    }

    /**
     * Logs each ad event and shows the interstitial as soon as it has loaded.
     */
    internal class InterstitialAdListener(private val mInterstitial: InterstitialAd) : AdListener() {

        override fun onAdClosed() {
            logger.debug("initAD() onAdClosed():")
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.error("initAD() errorCode:" + errorCode)
        }

        override fun onAdLeftApplication() {
            logger.debug("initAD() onAdLeftApplication():")
        }

        override fun onAdLoaded() {
            logger.debug("initAD() onAdLoaded():")
            // show is called only when the ad reports that it is loaded.
            if (mInterstitial.isLoaded()) {
                logger.debug("mInterstitial loaded")
                mInterstitial.show();
            }
        }

        override fun onAdOpened() {
            logger.debug("initAD() onAdOpened():")
        }
    }

    /**
     * A single shared object that logs the initialization state of each ad adapter once setup
     * completes.
     */
    private object InitListener : OnInitializationCompleteListener {

        override fun onInitializationComplete(initializationStatus: InitializationStatus) {
            var statusMap = initializationStatus.getAdapterStatusMap()
            for (entry in statusMap.entries) {
                var status = entry.value
                logger.debug("initAD() initializationStatus:" + status.getInitializationState().name)
            }
        }
    }
}
