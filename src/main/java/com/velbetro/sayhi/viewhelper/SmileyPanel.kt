/*
 * Builds and runs an emoji and sticker panel below a chat input. It inflates a pager with a tab
 * strip, inserts smileys into an EditText, sends stickers and GIF links through the hosting
 * activity, and keeps the recent list and the pack tab list in shared preferences. An
 * activity-scoped SmileyViewModel holds the selected tab and smiley events as LiveData, so
 * adapters report taps by posting events rather than by calling the panel. A tab choice flows from
 * SmileyTabAdapter through selectTab to onTabSelected, which swaps the pager between cached
 * SmileyPagerAdapter instances and a GIF adapter. Recent stamps and pack tabs live in companion
 * LiveData fields that every view model in the process shares.
 */
package com.velbetro.sayhi.viewhelper

import app.chat.UserPrefs
import app.chat.ui.SmileyManager
import app.util.AnimHelper
import app.util.AnimPack
import app.util.AppUtils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velbetro.sayhi.SessionManager

import common.customview.PagerIndicatorWaterView

import chat.MessageSender

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import live.aha.ui.R

/**
 * Views are built lazily on the first togglePanel call and stay null until then. Most methods
 * dereference them with !!, so they must run only after the panel has been set up.
 */
class SmileyPanel(
    private val activity: FragmentActivity,
    private val inputField: EditText,
    private val container: ViewGroup,
    private val stampsEnabled: Boolean
) {
    private var panelView: View? = null
    private var indicator: PagerIndicatorWaterView? = null
    private var pager: ViewPager2? = null
    private var smileyList: RecyclerView? = null
    private var divider: View? = null

    /**
     * Last tab shown in the pager. The "g" and "a" tabs never set it, so closing the GIF view or
     * sending a GIF returns to this tab.
     */
    private var selectedTab: String? = null
    private var gifTabLayoutMediator: TabLayoutMediator? = null
    /**
     * Holds hideKeyboard's result from when the panel opened. Closing the panel reopens the soft
     * keyboard only if opening it had hidden one.
     */
    private var keyboardWasShown = false
    /**
     * Pager adapters cached by tab name. Each tab's data observer is registered once, and its
     * pages survive switching to other tabs.
     */
    private val stampPagers = HashMap<String, SmileyPagerAdapter>()
    private var gifPagerAdapter: TenorGifHelper.GifPagerAdapter? = null
    /**
     * Read only when setupViews builds the tab adapter, so disablePlusButton takes effect only if
     * it is called before the first togglePanel.
     */
    private var showPlus = true
    /**
     * Inflates the panel into the container at a fixed 210dp height. It then wires either the full
     * tabbed sticker and GIF UI or, when stamps are disabled, a single page of smileys. The
     * panel's starting visibility comes from the inflated layout.
     */
    private fun setupViews() {
        panelView = activity.layoutInflater.inflate(
            R.layout.include_smiley2,
            container,
            false
        )
        container.addView(
            panelView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(activity, 210)
            )
        )
        pager = panelView!!.findViewById<ViewPager2>(R.id.pager).apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
        }
        indicator = panelView!!.findViewById(R.id.vp_indicator)
        if (AppUtils.isDarkMode(activity)) indicator!!.setIndicatorColor(Color.WHITE)

        val vm = SmileyViewModel.obtain(activity)
        smileyList = panelView!!.findViewById(R.id.smiley_list)
        divider = panelView!!.findViewById(R.id.smiley_divider)

        if (stampsEnabled) {
            // Starts on the smiley tab. The panel may still be hidden, so onTabSelected ignores
            // this until togglePanel shows the panel and selects the tab again.
            vm.selectTab("e")
            smileyList!!.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            // Tints a mutated drawable, so the tint does not spread to other drawables loaded from
            // the same divider resource.
            DividerItemDecoration(activity, RecyclerView.HORIZONTAL).apply {
                setDrawable(
                    drawable!!.mutate().apply {
                        colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(activity, R.color.bkg_smiley_divider), BlendModeCompat.SRC_ATOP
                        )
                    }
                )
            }.also { smileyList!!.addItemDecoration(it) }
            // Takes showPlus as it is now; later changes to the field do not reach this adapter.
            val tabAdapter = SmileyTabAdapter(activity, showPlus)
            smileyList!!.adapter = tabAdapter
            // Runs whenever the installed pack list changes. A null selection, or one that is
            // neither built in nor still listed, falls back to "e" before the strip is rebuilt.
            SmileyViewModel.getStampTabs().observe(activity) { list ->
                if (!listOf(*arrayOf("r", "e", "g", "a")).contains(selectedTab) &&
                    !list.contains(selectedTab)
                ) {
                    vm.selectTab("e")
                }
                tabAdapter.setTabs(list)
            }
            // Every tab change reaches the panel through this observer, whether it comes from the
            // strip, togglePanel, the GIF paths or addToRecent.
            vm.getSelectedTab().observe(activity) { onTabSelected(tabAdapter, it) }

            // The query belongs to an activity-scoped view model and would replay its last value
            // to this new observer. Clearing it to "" first keeps an earlier GIF from being sent
            // again, because sendGifUrl ignores empty values.
            ViewModelProvider(activity).get(TenorGifHelper.SearchQueryViewModel::class.java).let {
                it.query.apply {
                    value = ""
                }.observe(activity) { gifUrl -> sendGifUrl(vm, gifUrl) }
            }
            panelView!!.findViewById<View>(R.id.bt_gif_back).setOnClickListener { closeGifPanel(vm) }

            panelView!!.findViewById<EditText>(R.id.et_gif_search).apply {
                imeOptions = EditorInfo.IME_ACTION_SEARCH
                setOnEditorActionListener { _, actionId, _ -> onSearchAction(actionId) }
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        // Every edit, blank or not, is forwarded as the search query. Only a
                        // non-blank query moves the pager to the first GIF page.
                        TenorGifHelper.FavouriteGifViewModel.of(activity).setQuery(s.toString())
                        if (s.toString().trim { it <= ' ' }.isNotEmpty()) {
                            pager!!.setCurrentItem(0, false)
                        }
                    }
                })
            }
        } else {
            // Without stamps, the strip, divider and GIF bar are hidden, and the pager only ever
            // shows the "e" pages. selectedTab is set directly because this branch registers no
            // tab observer.
            smileyList!!.visibility = View.GONE
            divider!!.visibility = View.GONE
            selectedTab = "e"
            showTabAdapter(pager!!, selectedTab!!)
            panelView!!.findViewById<View>(R.id.tenor_bottom).visibility = View.GONE
            pager!!.setBackgroundColor(ContextCompat.getColor(activity, R.color.bkg_chat_content))
        }

        // Resets the shared event before observing it. LiveData replays its latest value to a new
        // observer, and -3 matches no branch below, so a smiley or stamp from an earlier panel is
        // not applied again.
        vm.sendSmileyEvent(-3, "")
        vm.getSmileyEvent().observe(activity) { event ->
            event?.first?.let { data ->
                val icon: Int = data
                // Event codes: a non-negative value is a smiley index, -1 deletes, and -2 sends
                // the stamp named in second. Other values do nothing.
                if (icon >= 0) {
                    // Smiley
                    val provider = SmileyManager.getInstance(activity.application)
                    val txt = provider.toSpannable(provider.getSmileyText(icon))
                    // Replaces the current selection, or inserts at the cursor when nothing is
                    // selected. min and max order the two ends, because a selection made backwards
                    // has its start after its end.
                    inputField.editableText.replace(
                        min(inputField.selectionStart, inputField.selectionEnd),
                        max(inputField.selectionStart, inputField.selectionEnd), txt
                    )
                } else if (icon == -1) {
                    // Delete
                    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                } else if (icon == -2 && stampsEnabled) {
                    // Stamp
                    val stamp = "W://STAMP_${event.second}"
                    // The panel is hidden only while a session is active, but the stamp is sent in
                    // any case. The hosting activity must implement MessageSender, or the cast
                    // below throws ClassCastException.
                    if (UserPrefs.isSessionActive() && isPanelShowing()) {
                        hidePanel()
                    }
                    (activity as MessageSender).sendMessage(stamp)
                    // Recording the stamp also switches the selected tab to recent.
                    addToRecent(activity, stamp)
                }
            }
        }
        // Passes the page position and scroll fraction to the indicator, so its dots follow the
        // drag.
        pager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator!!.setPagerCompat(position, positionOffset)
            }
        })
    }

    /**
     * Reuses the tab's cached adapter or builds one. The "r" pages follow the recent list, a pack
     * name loads that pack's stamps, and the "e" pages are filled in the adapter's constructor.
     * Other built-in names get an adapter with no pages.
     */
    private fun showTabAdapter(pager: ViewPager2, tabName: String) {
        var pa = stampPagers[tabName]
        if (pa == null) {
            val newPages = SmileyPagerAdapter(activity, tabName, stampsEnabled)
            if (TextUtils.equals(tabName, "r")) {
                SmileyViewModel.obtain(activity).getRecentStamps().observe(activity) { onStampsLoaded(newPages, it) }
            } else if (!listOf(*arrayOf("e", "r", "a", "g")).contains(tabName)) {
                SmileyViewModel.obtain(activity).getStamps(tabName).observe(activity) { onStampsLoaded(newPages, it) }
            }
            // Cached before any data arrives. onStampsLoaded later fills this same adapter in
            // place, even if another tab is showing by then.
            stampPagers[tabName] = newPages
            pa = newPages
        }
        // Setting the adapter resets the pager to that tab's pages, and the indicator is then
        // sized to them.
        pager.adapter = pa
        updateIndicator()
    }

    /**
     * Replaces the pages of the given adapter. The indicator is recomputed from whichever adapter
     * the pager holds now, which may belong to another tab.
     */
    fun onStampsLoaded(pages: SmileyPagerAdapter, stamps: ArrayList<AnimPack.PluginAnim>) {
        pages.setItems(stamps)
        updateIndicator()
    }

    /**
     * Shows one dot per page only when there are at least two pages. For example, the four "e"
     * pages give four dots, while a single page of stamps, or no adapter, hides the indicator.
     */
    private fun updateIndicator() {
        if (pager!!.adapter != null) {
            val adapterCount = pager!!.adapter?.itemCount ?: 0
            if (adapterCount <= 1) {
                indicator!!.visibility = View.GONE
            } else {
                indicator!!.visibility = View.VISIBLE
                indicator!!.setPagerCount(adapterCount)
            }
        } else {
            indicator!!.visibility = View.GONE
        }
    }

    /**
     * Ignored while the panel is hidden or the tab is empty. "g" opens the GIF view and "a" opens
     * the store, and neither changes selectedTab or the strip highlight. Any other tab closes an
     * attached GIF view, becomes the selected tab and gets its pager adapter.
     */
    fun onTabSelected(tabAdapter: SmileyTabAdapter, tab: String?) {
        if (!isPanelShowing() || tab.isNullOrEmpty()) return
        else if (tab == "g") {
            setGifBottomVisible(true)
        } else if (tab == "a") {
            // Anim store tab
            activity.startActivityForResult(
                Intent(activity, ExploreAnimListActivity::class.java).apply {
                    // The result for request code 1514 goes to the hosting activity's
                    // onActivityResult, not to this panel.
                    putExtra("live.aha.dt", true)
                },
                1514
            )
            AnimHelper.applyBackTransition(activity)
        } else {
            gifTabLayoutMediator?.let {
                // A mediator that exists but is already detached means the GIF view is closed, so
                // nothing is hidden.
                if (it.isAttached) setGifBottomVisible(false)
            }
            selectedTab = tab
            showTabAdapter(pager!!, tab)
            tabAdapter.setSelectedTab(tab)
        }
    }

    /**
     * The search key on the GIF field moves to the first page and consumes the action. Any other
     * action returns false, so default handling runs.
     */
    fun onSearchAction(actionId: Int): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                pager!!.setCurrentItem(0, false)
                true
            }
            else -> false
        }
    }

    /**
     * False before setupViews has run, so callers can use it at any time.
     */
    fun isPanelShowing(): Boolean {
        return panelView != null && panelView!!.visibility == View.VISIBLE
    }
    fun disablePlusButton() {
        showPlus = false
    }

    fun hidePanel() {
        panelView?.visibility = View.GONE
    }

    /**
     * Takes the text after the last dot as a pack id; for example, "x.y.pack" gives "pack". A
     * value without a dot is ignored. The tab is added on the executor but selected at once, so
     * the selection can arrive before the updated tab list.
     */
    fun handleGifSelection(gifUrl: String) {
        val dotIndex = gifUrl.lastIndexOf(".")
        if (dotIndex >= 0) {
            val gifId = gifUrl.substring(dotIndex + 1)
            val vm = SmileyViewModel.obtain(activity)
            SessionManager.executor.execute { vm.addStampTab(gifId) }
            vm.selectTab(gifId)
        }
    }

    /**
     * Switches the pager between the GIF adapter and the sticker pages. The GIF adapter and
     * mediator are built once, on the fragment in android.R.id.content, which must exist or the !!
     * throws. Hiding detaches the mediator but leaves the GIF adapter in the pager, so callers
     * re-select a tab to let showTabAdapter replace it.
     */
    fun setGifBottomVisible(show: Boolean) {
        val bottomLayout = panelView!!.findViewById<View>(R.id.tenor_bottom)
        if (show) {
            bottomLayout.visibility = View.VISIBLE
            if (gifPagerAdapter == null) {
                val frag: Fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!
                gifPagerAdapter = TenorGifHelper.GifPagerAdapter(frag.childFragmentManager, frag.lifecycle)
                val tabLay = bottomLayout.findViewById<TabLayout>(R.id.gif_tablayout).apply {
                    setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                }
                // Labels the first three GIF pages: text for position 0 and icons for positions 1
                // and 2. Any further positions keep blank tabs.
                gifTabLayoutMediator = TabLayoutMediator(tabLay, pager!!, true) { tab, position ->
                    when (position) {
                        0 -> tab.text = "HOT"
                        1 -> tab.setIcon(R.drawable.gif_tab_recent)
                        2 -> tab.setIcon(R.drawable.gif_tab_favourite)
                    }
                }
            }
            pager!!.adapter = gifPagerAdapter
            // TabLayoutMediator.attach throws if the mediator is already attached, which is why
            // the check comes first.
            if (!gifTabLayoutMediator!!.isAttached) gifTabLayoutMediator!!.attach()
            smileyList!!.visibility = View.GONE
            divider!!.visibility = View.GONE
            indicator!!.visibility = View.GONE
        } else {
            gifTabLayoutMediator?.detach()
            bottomLayout.visibility = View.GONE
            smileyList!!.visibility = View.VISIBLE
            divider!!.visibility = View.VISIBLE
        }
    }


    /**
     * Opens or closes the panel. If setup or reading the visibility fails, the exception is
     * printed and the toggle is abandoned without any change.
     */
    fun togglePanel() {
        val visibility: Int
        try {
            if (panelView == null) setupViews()
            visibility = panelView!!.visibility
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val activity = this.activity
        try {
            if (visibility == View.GONE) {
                // Records whether a keyboard was actually hidden, so closing the panel restores it
                // only in that case.
                keyboardWasShown = AppUtils.hideKeyboard(activity, inputField)
                panelView!!.visibility = View.VISIBLE
                // Re-selecting fires the tab observer, which onTabSelected skipped while the panel
                // was hidden. LiveData setValue notifies observers even when the value is
                // unchanged.
                if (!TextUtils.isEmpty(selectedTab)) {
                    SmileyViewModel.obtain(activity).selectTab(selectedTab)
                } else if (stampsEnabled) {
                    SmileyViewModel.obtain(activity).selectTab("e")
                }
            } else {
                panelView!!.visibility = View.GONE
                // keyboardWasShown is not cleared here; the next opening overwrites it.
                if (keyboardWasShown) {
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(inputField, 0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the GIF view, then re-selects the stored tab so its pages return to the pager.
     */
    fun closeGifPanel(vm: SmileyViewModel) {
        setGifBottomVisible(false)
        vm.selectTab(selectedTab)
    }

    fun sendGifUrl(vm: SmileyViewModel, gifUrl: String?) {
        if (gifUrl.isNullOrEmpty()) return
        val text = if (gifUrl.startsWith("http://gif-cdn-media-storage.example/gif/"))
            "G://" + gifUrl.substring(41)
        else
            "T://$gifUrl"
        (activity as MessageSender).sendMessage(text)

        setGifBottomVisible(false)
        vm.selectTab(selectedTab)
    }

    companion object {
        // Adds a stamp to the recent list and switches to the recent tab.
        @JvmStatic
        fun addToRecent(activity: Activity, stamp: String) {
            var stampName = stamp
            if (stampName.startsWith("W://STAMP_")) {
                stampName = stampName.substring(10)
            }
            // Other activity types cannot supply the view model, so nothing is recorded for them.
            if (activity is FragmentActivity) {
                val vm = SmileyViewModel.obtain(activity)
                val name = stampName
                // The preference write runs on the executor. The tab switch runs at once and must
                // be on the main thread, because selectTab uses setValue.
                SessionManager.executor.execute { vm.addRecent(name) }
                vm.selectTab("r")
            }
        }
    }

    /**
     * One instance per activity, through obtain. Preferences load on the executor at construction,
     * and until loadPrefs assigns prefs, the write methods return without doing anything. RECENT,
     * pendingRecent and STAMP_TABS are companion fields, so every instance in the process reads
     * and posts the same lists.
     */
    class SmileyViewModel(application: Application) : AndroidViewModel(application) {
        private val selectedTabData = MutableLiveData<String?>()
        private val smileyEventData = MutableLiveData<Pair<Int, String?>>()
        private var prefs: SharedPreferences? = null
        private val stampCache = HashMap<String, MutableLiveData<ArrayList<AnimPack.PluginAnim>>>()
        private val pluginStamps = HashMap<String, List<AnimPack.PluginAnim>?>()

        init {
            SessionManager.executor.execute { loadPrefs() }
        }

        // Saves the ordered list of stamp plugin tabs.
        fun saveStampTabs(tabs: ArrayList<String>) {
            val preferences = prefs ?: return
            // Saves only once a tab list has been loaded, meaning STAMP_TABS already holds a
            // value.
            if (STAMP_TABS.value != null) {
                val joined = TextUtils.join(",", tabs.toTypedArray())
                preferences.edit().putString("sm", joined).apply()
                STAMP_TABS.postValue(ArrayList(tabs))
            }
        }

        // Puts a stamp in front of the recent list.
        fun addRecent(stamp: String) {
            val preferences = prefs ?: return
            // Stamp names take the form pack_name. The part before the first underscore must be
            // non-empty and its pack must be downloaded; for example, "cats_wave" checks the pack
            // "cats".
            val index = stamp.indexOf("_")
            if (index > 0 && AnimPack.isDownloaded(getApplication(), "com.renlevik.plugin." + stamp.substring(0, index))) {
                synchronized(RECENT) {
                    // pendingRecent holds the list written last, which postValue may not have
                    // delivered yet. Reading it first keeps two quick calls on the executor from
                    // both starting from the older list.
                    val recent = pendingRecent ?: RECENT.value
                    if (recent != null) {
                        // The new stamp goes first, and any earlier copy of it is skipped. For
                        // example, recent [b, a, c] with stamp a gives [a, b, c].
                        val updated = ArrayList<String>(50)
                        updated.add(stamp)
                        for (item in recent) {
                            if (!TextUtils.equals(stamp, item) && updated.size <= 50) {
                                updated.add(item)
                            }
                        }
                        val joined = TextUtils.join(",", updated.toTypedArray())
                        preferences.edit().putString("recnt", joined).apply()
                        pendingRecent = updated
                        RECENT.postValue(updated)
                    }
                }
            }
        }

        /**
         * Runs on the executor. It reads the comma-joined tab list and recent list, drops entries
         * whose pack is no longer downloaded, and posts what remains. split leaves an empty last
         * piece after a trailing comma, and dropLastWhile removes it, so "a,b," gives [a, b].
         */
        fun loadPrefs() {
            val preferences = getApplication<Application>().getSharedPreferences("smIEs", Context.MODE_PRIVATE)
            prefs = preferences
            val tabsValue = preferences.getString("sm", "")
            if (TextUtils.isEmpty(tabsValue)) {
                STAMP_TABS.postValue(ArrayList())
            } else {
                val tabs = ArrayList<String>()
                for (item in tabsValue!!.split(",").dropLastWhile { it.isEmpty() }) {
                    if (AnimPack.isDownloaded(getApplication(), "com.renlevik.plugin.$item")) {
                        tabs.add(item)
                    }
                }
                STAMP_TABS.postValue(tabs)
            }
            val recentValue = preferences.getString("recnt", "")
            // Another account's list written earlier in this process no longer counts.
            synchronized(RECENT) { pendingRecent = null }
            if (TextUtils.isEmpty(recentValue)) {
                RECENT.postValue(ArrayList())
            } else {
                val recent = ArrayList<String>()
                for (item in recentValue!!.split(",").dropLastWhile { it.isEmpty() }) {
                    val index = item.indexOf("_")
                    if (index > 0 && AnimPack.isDownloaded(getApplication(), "com.renlevik.plugin." + item.substring(0, index))) {
                        recent.add(item)
                    }
                }
                RECENT.postValue(recent)
            }
        }

        /**
         * Follows the same read-before-post rule as addRecent. It removes every copy of the stamp,
         * keeps the order of the rest, and does not check that the pack exists.
         */
        fun removeRecent(stamp: String) {
            val preferences = prefs ?: return
            synchronized(RECENT) {
                val recent = pendingRecent ?: RECENT.value
                if (recent != null) {
                    val updated = ArrayList<String>(recent.size)
                    for (item in recent) {
                        if (!TextUtils.equals(item, stamp)) {
                            updated.add(item)
                        }
                    }
                    val joined = TextUtils.join(",", updated.toTypedArray())
                    preferences.edit().putString("recnt", joined).apply()
                    pendingRecent = updated
                    RECENT.postValue(updated)
                }
            }
        }

        /**
         * Resolves recent names to pack entries on the executor, caching each successful pack
         * listing in pluginStamps. A name whose pack is missing, or that matches no entry, is
         * skipped, so the result can be shorter than the list.
         */
        private fun loadRecentStamps(
            recent: ArrayList<String>,
            target: MutableLiveData<ArrayList<AnimPack.PluginAnim>>
        ) {
            val result = ArrayList<AnimPack.PluginAnim>(recent.size)
            for (item in recent) {
                val index = item.indexOf("_")
                if (index > 0) {
                    val plugin = "com.renlevik.plugin." + item.substring(0, index)
                    var stamps = pluginStamps[plugin]
                    if (stamps == null && AnimPack.isDownloaded(getApplication(), plugin)) {
                        stamps = AnimPack.listEntries(getApplication(), plugin)
                        pluginStamps[plugin] = stamps
                    }
                    if (stamps != null) {
                        for (info in stamps) {
                            if (TextUtils.equals(item, info.name)) {
                                result.add(info)
                            }
                        }
                    }
                }
            }
            target.postValue(result)
        }

        // Puts a plugin in front of the stamp tab list.
        fun addStampTab(plugin: String) {
            // Does nothing until the tab list has loaded. Because the new list is posted,
            // STAMP_TABS.value still holds the old list until the main thread handles it.
            val preferences = prefs ?: return
            val tabs = STAMP_TABS.value
            if (tabs != null) {
                val updated = ArrayList<String>()
                updated.add(plugin)
                updated.addAll(tabs)
                val joined = TextUtils.join(",", updated.toTypedArray())
                preferences.edit().putString("sm", joined).apply()
                STAMP_TABS.postValue(updated)
            }
        }

        /**
         * Creates one LiveData per pack under the lock, so concurrent callers share it, and runs
         * the listing on the executor. If the listing returns null, the entry is removed so the
         * next call tries again; a LiveData already handed out then never receives a value.
         */
        fun getStamps(plugin: String): LiveData<ArrayList<AnimPack.PluginAnim>> {
            val stamps = MutableLiveData<ArrayList<AnimPack.PluginAnim>>()
            synchronized(stampCache) {
                if (stampCache.containsKey(plugin)) {
                    return stampCache[plugin]!!
                }
                stampCache[plugin] = stamps
            }
            SessionManager.executor.execute {
                val list = AnimPack.listEntries(getApplication(), "com.renlevik.plugin.$plugin")
                if (list != null) {
                    stamps.postValue(ArrayList(list))
                } else {
                    synchronized(stampCache) { stampCache.remove(plugin) }
                }
            }
            return stamps
        }

        fun getSelectedTab(): MutableLiveData<String?> = selectedTabData

        fun getSmileyEvent(): MutableLiveData<Pair<Int, String?>> = smileyEventData

        /**
         * Each change to the recent list starts a fresh background load into a new LiveData.
         * switchMap moves observers onto it and drops the source from the earlier load.
         */
        fun getRecentStamps(): LiveData<ArrayList<AnimPack.PluginAnim>> = RECENT.switchMap { recent ->
            val stamps = MutableLiveData<ArrayList<AnimPack.PluginAnim>>()
            SessionManager.executor.execute { loadRecentStamps(recent, stamps) }
            stamps
        }

        /**
         * Uses setValue, so it must be called on the main thread.
         */
        fun selectTab(tab: String?) {
            selectedTabData.value = tab
        }

        fun sendSmileyEvent(code: Int, stamp: String?) {
            smileyEventData.value = Pair(code, stamp)
        }

        companion object {
            const val DEFAULT_INDEX = 0
            /**
             * Shared by every view model in the process, so the recent list outlives any single
             * activity.
             */
            private val RECENT = MutableLiveData<ArrayList<String>>()
            // Latest recent list written, guarded by RECENT; read before the posted value arrives.
            private var pendingRecent: ArrayList<String>? = null
            /**
             * Downloaded pack names in tab order. loadPrefs posts the first value, and addStampTab
             * and saveStampTabs replace it.
             */
            private val STAMP_TABS = MutableLiveData<ArrayList<String>>()

            @JvmStatic
            fun obtain(activity: FragmentActivity): SmileyViewModel {
                // Scoped to the activity, so the panel and all of its adapters on that activity
                // get the same instance.
                val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
                return ViewModelProvider(activity, factory).get(SmileyViewModel::class.java)
            }

            @JvmStatic
            fun getStampTabs(): MutableLiveData<ArrayList<String>> = STAMP_TABS

            /**
             * Posts the names in tabs whose plugin pack is on the device, in order, to result.
             * Reads the packs' files, so it runs off the main thread.
             */
            @JvmStatic
            fun filterAnimations(vm: SmileyViewModel, tabs: ArrayList<String>, result: MutableLiveData<ArrayList<String>>) {
                result.postValue(ArrayList(tabs.filter {
                    AnimPack.isDownloaded(vm.getApplication(), "com.renlevik.plugin.$it")
                }))
            }
        }
    }

    /**
     * Adapter for one pager page. The smiley form shows a slice of the built-in smiley resources
     * followed by a delete cell. The stamp form shows a slice of a shared stamp list. range holds
     * the slice's start and its exclusive end.
     */
    class SmileyGridAdapter : RecyclerView.Adapter<SmileyIconHolder> {
        private val iconCache = SparseArray<SmileyIconCell>(20)
        val activity: FragmentActivity
        private val popupHelper: SmileyPreviewHelper
        val isSmileyGrid: Boolean
        private val showPadding: Boolean
        private val range: IntArray
        private val animList: ArrayList<AnimPack.PluginAnim>?
        private val viewModel: SmileyViewModel
        private val useLongPress: Boolean
        constructor(activity: FragmentActivity, smileysInfo: ArrayList<AnimPack.PluginAnim>, popupHelper: SmileyPreviewHelper,
            showFav: Boolean, start: Int, count: Int) {
            this.activity = activity
            this.popupHelper = popupHelper
            isSmileyGrid = false
            range = intArrayOf(start, start + count)
            animList = smileysInfo
            viewModel = SmileyViewModel.obtain(activity)
            showPadding = true
            // Only when showFav is true do long-press popups replace touch previews.
            useLongPress = showFav
        }

        constructor(activity: FragmentActivity, popupHelper: SmileyPreviewHelper,
            start: Int, count: Int, showPadding: Boolean) {
            this.activity = activity
            this.popupHelper = popupHelper
            isSmileyGrid = true
            this.showPadding = showPadding
            range = intArrayOf(start, start + count)
            animList = null
            viewModel = SmileyViewModel.obtain(activity)
            useLongPress = false
        }

        // Handles the buttons of the stamp popup: 1 adds to recent, 2 removes from recent, 3 sends.
        fun onPopupAction(cell: SmileyIconCell, action: Int) {
            // Assumes a stamp cell: a smiley cell has no anim info, and the !! throws.
            val name = cell.getAnimInfo()!!.name
            if (action == 1) {
                addToRecent(activity, name)
            } else if (action == 2) {
                val vm = SmileyViewModel.obtain(activity)
                if (!TextUtils.isEmpty(name)) {
                    SessionManager.executor.execute { vm.removeRecent(name) }
                }
            } else if (action == 3) {
                SmileyViewModel.obtain(activity).sendSmileyEvent(-2, name)
            }
        }

        /**
         * Shows the add, remove and send popup centred above the long-pressed cell. It returns
         * false for a holder that is no longer bound, so the long press is not consumed.
         */
        fun showPopup(holder: SmileyIconHolder, anchor: View): Boolean {
            val position = holder.bindingAdapterPosition
            if (position < 0) return false
            val cell = getIconAt(position)
            val handler = PopupUpdateCallback(this, cell)
            val content = activity.layoutInflater.inflate(R.layout.include_smiley_popup, null, false)
            val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.isOutsideTouchable = true
            content.findViewById<View>(R.id.add).setOnClickListener(PopupFirstClickListener(handler, cell, window))
            content.findViewById<View>(R.id.remove).setOnClickListener(PopupSecondClickListener(handler, cell, window))
            val icon = content.findViewById<ImageView>(android.R.id.icon)
            cell.displayAnimatedIcon(icon)
            icon.setOnClickListener(PopupThirdClickListener(handler, cell, window))
            // Dismissal stops the animation and frees its frames, including frames from a load
            // that finishes after the popup is gone.
            window.setOnDismissListener { cell.releaseIcon(icon) }
            val width = window.width
            // A WRAP_CONTENT size is measured without a limit; any other size is measured exactly.
            val widthMode = if (width == ViewGroup.LayoutParams.WRAP_CONTENT) View.MeasureSpec.UNSPECIFIED else View.MeasureSpec.EXACTLY
            val widthSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(width), widthMode)
            val height = window.height
            val heightMode = if (height == ViewGroup.LayoutParams.WRAP_CONTENT) View.MeasureSpec.UNSPECIFIED else View.MeasureSpec.EXACTLY
            content.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(height), heightMode))
            // Centres the popup horizontally over the anchor. For example, a 200px popup over a
            // 60px cell gives an offset of -70.
            val offsetX = -(content.measuredWidth - anchor.width) / 2
            val measuredHeight = content.measuredHeight
            // showAsDropDown places the popup just below the anchor. Moving it up by the anchor
            // height plus the popup height puts the popup's bottom at the anchor's top; a 68px
            // cell and a 120px popup give -188.
            window.showAsDropDown(anchor, offsetX, -(anchor.height + measuredHeight), Gravity.LEFT)
            return true
        }

        /**
         * Turns a tap into an event. In a smiley page, the last cell sends -1 and the others send
         * their global index; start 27 with position 3 sends 30. In a stamp page, the tap sends -2
         * with the stamp's name.
         */
        fun onItemClick(holder: SmileyIconHolder) {
            val position = holder.bindingAdapterPosition
            if (position >= 0) {
                if (isSmileyGrid) {
                    if (position == itemCount - 1) {
                        viewModel.sendSmileyEvent(-1, "")
                    } else {
                        viewModel.sendSmileyEvent(range[0] + position, "")
                    }
                } else {
                    val index = range[0] + position
                    viewModel.sendSmileyEvent(-2, animList!![index].name)
                }
            }
        }

        /**
         * The smiley form has one extra cell for delete, so start 0 with count 27 gives 28 items.
         */
        override fun getItemCount(): Int {
            return if (isSmileyGrid) range[1] - range[0] + 1 else range[1] - range[0]
        }

        /**
         * Cells are cached by their position in this page, so rebinding and the popup share one
         * cell and its animation state.
         */
        fun getIconAt(index: Int): SmileyIconCell {
            val cell: SmileyIconCell = iconCache[index] ?: run {
                val cell: SmileyIconCell
                if (isSmileyGrid) {
                    cell = if (index == itemCount - 1) {
                        SmileyIconCell(
                            ContextCompat.getDrawable(activity, R.drawable.remove)
                        )
                    } else {
                        SmileyIconCell(
                            ContextCompat.getDrawable(activity, SmileyManager.smileyResourceIds[range[0] + index])
                        )
                    }
                } else {
                    cell = SmileyIconCell(animList!![range[0] + index])
                }
                iconCache.put(index, cell)
                cell
            }
            return cell
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmileyIconHolder {
            val activity: Activity = activity
            val itemView = if (isSmileyGrid) {
                activity.layoutInflater
                    .inflate(R.layout.include_smiley_grid_item_smiley, parent, false).apply {
                        // Adds 10dp of padding on every side when showPadding is false, which the
                        // pager passes when stamps are disabled.
                        if (!showPadding) {
                            val padding = AppUtils.dpToPx(activity, 10)
                            setPadding(padding, padding, padding, padding)
                        }
                    }
            } else {
                activity.layoutInflater
                    .inflate(R.layout.include_smiley_grid_item_anim, parent, false)
            }
            val viewHolder = SmileyIconHolder(itemView)
            // Stamps on the recent tab get long-press popups. All other cells send touches to the
            // preview helper, which receives this adapter through PreviewHostHolder.
            if (useLongPress) {
                itemView.setOnLongClickListener { v -> showPopup(viewHolder, v) }
            } else {
                itemView.setOnTouchListener { v, event ->
                    val pos = viewHolder.bindingAdapterPosition
                    // An unbound holder returns false, so its touch is not consumed.
                    if (pos < 0) false else {
                        val smiley = getIconAt(pos)
                        popupHelper.handleTouch(
                            v, event, smiley, PreviewHostHolder(this)
                        )
                        true
                    }
                }
            }
            itemView.setOnClickListener { onItemClick(viewHolder) }
            return viewHolder
        }

        /**
         * Binding calls displayIcon, which shows a static drawable or loads a file with Glide; it
         * never starts the frame animation.
         */
        override fun onBindViewHolder(holder: SmileyIconHolder, position: Int) {
            val view = holder.icon
            val smiley = getIconAt(position)
            smiley.displayIcon(activity, view)
        }

    }
    class PageHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)
    class TabHolder(val tabButton: ImageButton) : RecyclerView.ViewHolder(tabButton)
    // Grid view holder.
    class SmileyIconHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Accepts an item layout whose root is the ImageView itself, or one that contains
         * android.R.id.icon.
         */
        val icon: ImageView = if (itemView is ImageView) itemView else itemView.findViewById(android.R.id.icon)
    }

    // Pager adapter whose pages are smiley grids.
    class SmileyPagerAdapter(
        private val activity: FragmentActivity,
        private val tabName: String,
        private val showPadding: Boolean
    ) : RecyclerView.Adapter<PageHolder>() {
        /**
         * One grid adapter per page. setItems replaces the list, while the "e" pages are built
         * once in init.
         */
        private val pages: ArrayList<SmileyGridAdapter>
        private val layout: SmileyPreviewHelper

        init {
            layout = SmileyPreviewHelper(
                activity,
                activity.findViewById<ViewGroup>(R.id.layout_total),
                AppUtils.dpToPx(activity, 60),
                AppUtils.dpToPx(activity, 68)
            )
            this.pages = ArrayList()

            // The "e" tab gets four fixed pages starting at 0, 27, 54 and 81, each with 27 smileys
            // plus delete. Other tabs start with no pages until setItems runs.
            if (TextUtils.equals(tabName, "e")) {
                for (index in 0 until 108 step 27) {
                    pages.add(
                        SmileyGridAdapter(
                            activity,
                            layout,
                            index,
                            min(27, 108 - index),
                            showPadding
                        )
                    )
                }
            } else {
                TextUtils.equals(tabName, "r")
            }
        }

        /**
         * Rebuilds the pages in chunks of 10; for example, 23 stamps give pages of 10, 10 and 3,
         * and an empty list leaves no pages. Only the recent tab's pages enable long-press.
         */
        fun setItems(smileyInfo: ArrayList<AnimPack.PluginAnim>) {
            pages.clear()
            var index = 0
            while (index < smileyInfo.size) {
                val showCancel = TextUtils.equals("r", tabName)
                val length = min(10, smileyInfo.size - index)
                pages.add(SmileyGridAdapter(activity, smileyInfo, layout, showCancel, index, length))
                index += 10
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = pages.size

        /**
         * Each page is a new RecyclerView. Smiley pages use 7 columns, so 28 cells make 4 rows;
         * stamp pages use 5 columns, so 10 stamps make 2 rows.
         */
        override fun onCreateViewHolder(group: ViewGroup, i: Int): PageHolder
            = PageHolder(RecyclerView(activity, null).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ); if (TextUtils.equals(tabName, "e")) layoutManager = GridLayoutManager(activity, 7)
                else layoutManager = GridLayoutManager(activity, 5) })

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            holder.recyclerView.adapter = pages[position]
        }

    }
    // Adapter of the tab strip above the pager.
    class SmileyTabAdapter(
        private val activity: FragmentActivity,
        private val showPlus: Boolean
    ) : RecyclerView.Adapter<TabHolder>() {
        /**
         * Starts with the built-in tabs, so the strip shows them before any pack list arrives.
         */
        private var _tabs = ArrayList<String>()
        private var selectedTab: String? = null

        init {
            with(_tabs) {
                add("e")
                add("g")
                add("r")
                if (showPlus) add("a")
            }
        }

        override fun getItemCount(): Int = _tabs.size

        fun setSelectedTab(tab: String?) {
            selectedTab = tab
            notifyDataSetChanged()
        }

        /**
         * Tab order is e, g, r, then the packs in the order given, then a when showPlus is set.
         */
        fun setTabs(plugins: List<String>) {
            val tabs = ArrayList<String>().apply {
                with(this) {
                    add("e")
                    add("g")
                    add("r")
                    addAll(plugins)
                    if (showPlus) add("a")
                }
            }
            _tabs = tabs
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
            val activity: Activity = activity
            val holder = TabHolder(
                ImageButton(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(AppUtils.dpToPx(activity, 55), ViewGroup.LayoutParams.MATCH_PARENT)
                    setBackgroundResource(R.drawable.chat_smiley_tab)
                    val padding = AppUtils.dpToPx(activity, 5)
                    setPadding(padding, padding, padding, padding)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                })
            holder.tabButton.setOnClickListener { onTabClicked(holder) }
            return holder
        }

        override fun onBindViewHolder(holder: TabHolder, position: Int) {
            val tabName = _tabs[position]
            if (TextUtils.equals(tabName, "e")) {
                holder.tabButton.setImageResource(R.drawable.bt_smiley)
            } else if (TextUtils.equals(tabName, "r")) {
                holder.tabButton.setImageResource(R.drawable.like_full)
            } else if (TextUtils.equals(tabName, "a")) {
                holder.tabButton.setImageResource(R.drawable.widget_icon_plus)
            } else if (TextUtils.equals(tabName, "g")) {
                holder.tabButton.setImageResource(R.drawable.gif_tab_icon)
            } else {
                // A pack tab shows a banner loaded by Glide. The banner is named by the pack's
                // display name when the key is in PLUGIN_KEYS, or by the key itself otherwise, in
                // lowercase.
                Glide.with(activity)
                    .load(
                        "https://banners.example/banner/${(ExploreAnimListActivity.AnimData
                            .PLUGIN_KEYS.indexOf(tabName).let {if (it < 0) tabName
                            else ExploreAnimListActivity.AnimData.PLUGIN_NAMES[it]}).lowercase(Locale.getDefault())}.png")
                    .into(holder.tabButton)
            }
            // Disables the selected tab's button so clicking it again does nothing.
            holder.tabButton.isEnabled = !TextUtils.equals(tabName, selectedTab)
        }

        /**
         * Sends the selection through the view model rather than to the panel. onTabSelected then
         * calls setSelectedTab, except for "g" and "a".
         */
        fun onTabClicked(viewHolder: TabHolder) {
            val position = viewHolder.bindingAdapterPosition
            if (position >= 0) {
                SmileyViewModel.obtain(activity).selectTab(_tabs[position])
            }
        }
    }
    // Smiley icon cell.
    class SmileyIconCell {
        private var staticIcon: Drawable?
        private var released: Boolean = false
        /**
         * The animation currently running, kept so that release can recycle its frames.
         */
        private var animation: AnimationDrawable? = null
        private var animInfo: AnimPack.PluginAnim? = null

        constructor(icon: Drawable?) {
            staticIcon = icon
        }

        constructor(animInfo: AnimPack.PluginAnim) {
            staticIcon = null
            this.animInfo = animInfo
        }

        /**
         * A static drawable shows at once, while an animated entry decodes its frames on the
         * executor. released is cleared first, so a release after this call cancels the pending
         * start.
         */
        fun displayAnimatedIcon(imageView: ImageView) {
            val staticResource = staticIcon
            if (staticResource != null) {
                imageView.setImageDrawable(staticResource)
            } else if (animInfo != null) {
                released = false
                SessionManager.executor.execute { loadFrames(imageView) }
            }
        }

        fun displayIcon(activity: FragmentActivity, imageView: ImageView) {
            val staticResource = staticIcon
            if (staticResource != null) {
                imageView.setImageDrawable(staticResource)
            } else {
                animInfo?.let {
                    Glide.with(activity).load(activity.getFileStreamPath(it.name)).into(imageView)
                }
            }
        }

        /**
         * Recycles the current animation. A load still in progress sees released and frees its own
         * frames in startAnimation.
         */
        fun releaseIcon(imageView: ImageView) {
            imageView.setImageDrawable(null)
            released = true

            animation?.let {
                recycleFrames(it)
            }
        }

        /**
         * Runs off the main thread. It decodes every frame file into a bitmap with its delay, then
         * posts the start to the view's thread.
         */
        fun loadFrames(imageView: ImageView) {
            val context: Context = imageView.context
            val animFrames = AnimationDrawable()
            for (index in 0 until animInfo!!.frameCount) {
                animFrames.addFrame(BitmapDrawable(context.resources,
                    BitmapFactory.decodeFile(animInfo!!.getFrameFile(index).absolutePath)),
                    animInfo!!.frameDelays[index])
            }
            animFrames.isOneShot = false
            imageView.post { startAnimation(animFrames, imageView) }

        }

        /**
         * If the cell was released during loading, the new frames are freed instead of shown.
         */
        fun startAnimation(frames: AnimationDrawable, imageView: ImageView) {
            if (released) {
                recycleFrames(frames)
            } else {
                animation = frames
                imageView.setImageDrawable(frames)
                animation!!.start()
            }
        }

        fun getAnimInfo(): AnimPack.PluginAnim? = animInfo

        /**
         * On Android O and later, every frame is skipped and nothing is recycled. Below O, each
         * frame's bitmap is recycled.
         */
        private fun recycleFrames(frames: AnimationDrawable) {
            with(frames) { for (index in 0 until numberOfFrames) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) continue
                with(getFrame(index) as BitmapDrawable) { if (bitmap != null) bitmap.recycle() }
        }; } }

    }

}
