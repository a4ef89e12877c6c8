/*
 * Hosts the app's main screen: a three-tab pager (favorites, top ten, settings) under a toolbar,
 * with detail screens pushed into one shared fragment container above it. Typing at least three
 * characters in the search field runs a name query against the local show table on a background
 * task and hands the rows to the drop-down adapter. Picking a row posts an add-to-favorites or
 * already-in-favorites event on the shared bus. The back stack depth, the selected page and the
 * search field's focus together decide which toolbar icons and whether the up arrow are shown.
 * Startup also schedules the sync and next-episode alarms when due, initialises the document store
 * and loads the daily interstitial-ad counters from shared preferences.
 */
package com.zenlanex.mytvepisode;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.zenlanex.mytvepisode.adapter.AAShowAdapter;
import com.zenlanex.mytvepisode.adapter.MainViewPagerAdapter;
import com.zenlanex.mytvepisode.adapter.ShowAdapter;
import com.zenlanex.mytvepisode.event.AddFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.AlreadyInFavoritesEvent;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.SelectSettingsPageEvent;
import com.zenlanex.mytvepisode.fragment.CalendarFragment;
import com.zenlanex.mytvepisode.fragment.EpisodeDetailFragment;
import com.zenlanex.mytvepisode.fragment.ShowDetailFragment;
import com.zenlanex.mytvepisode.model.AAShow;
import com.zenlanex.mytvepisode.model.CachedShow;
import com.zenlanex.mytvepisode.notification.NextEpisodeTrackerAlarmReceiver;
import com.zenlanex.mytvepisode.sync.SyncShowsAlarmReceiver;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.CommonUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.CouchBaseLiteHelper;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.zenlanex.mytvepisode.view.NonSwipeableViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnFocusChangeListener, FragmentManager.OnBackStackChangedListener, ViewPager.OnPageChangeListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private Toolbar toolbar;
    private NonSwipeableViewPager mainViewPager;
    /**
     * Index of the last selected pager page, starting at the first tab; onBackStackChanged reads
     * it to decide whether the calendar and add icons come back once the back stack empties.
     */
    private int currentPagePosition;
    private TabLayout mainTabLayout;
    private MainViewPagerAdapter mainViewPagerAdapter;
    private ImageView calendarImageView;
    private ImageView addImageView;
    private ImageView logoImageView;
    private AppCompatAutoCompleteTextView autoCompleteTextView;
    private AAShowAdapter aaShowAdapter;

    /**
     * Minimum text length before a search runs; used by the text watcher and as the drop-down
     * threshold, so both start at the same length.
     */
    private static final int THRESHOLD_AUTO_COMPLETE = 3;

    /**
     * Tab icons indexed by tab position, so the order must follow the pager adapter's pages and
     * the array needs at least as many entries as there are tabs, or setupTabView throws.
     */
    private static final int[] TAB_DRAWABLES = new int[]{
            R.drawable.fav, R.drawable.topten, R.drawable.settings
    };

    /**
     * Page indexes as the pager reports them; only the favorites page shows the calendar and add
     * icons.
     */
    private static final int POSITION_FAVORITES = 0;
    private static final int POSITION_TOP_TEN = 1;
    private static final int POSITION_SETTINGS = 2;
    /**
     * Time in milliseconds of the previous root-level back press; the initial zero means the first
     * press always shows the exit hint instead of exiting.
     */
    private long lastBackPressedTime = 0;
    private InterstitialAd interstitialAd;
    /**
     * Day key from getTodayStr for the last interstitial shown, persisted in preferences and
     * compared by string equality.
     */
    private String lastShownAdDayStr;
    /**
     * Detail screens left since the counter was last reset; written back to preferences on each
     * change so it survives restarts within the same day.
     */
    private int interstitialAdShowCount;

    private final TextWatcher autoCompleteTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A query runs on every edit once the text has three or more characters; shorter text
            // leaves the previous suggestions in the adapter.
            if (s.length() >= THRESHOLD_AUTO_COMPLETE) {
                new AsyncTask<Void, Void, List<AAShow>>() {
                    @Override
                    protected List<AAShow> doInBackground(Void... voids) {
                        // Matches names containing the typed text anywhere, with % on both sides
                        // and the text bound as a parameter, capped at 15 rows.
                        return new Select().from(AAShow.class)
                                .where("Name Like ?", "%" + s + "%")
                                .limit(15)
                                .execute();
                    }

                    @Override
                    protected void onPostExecute(List<AAShow> aaShowList) {
                        super.onPostExecute(aaShowList);
                        // A null or empty result still replaces the list, so suggestions from an
                        // earlier, broader query don't linger.
                        if (aaShowList != null && aaShowList.size() > 0) {
                            aaShowAdapter.setAaShowList(aaShowList);
                        } else {
                            aaShowAdapter.setAaShowList(new ArrayList<>());
                        }
                        aaShowAdapter.notifyDataSetChanged();
                    }
                }.execute();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mainViewPager = findViewById(R.id.mainViewPager);
        currentPagePosition = 0;

        mainTabLayout = findViewById(R.id.mainTabLayout);

        calendarImageView = findViewById(R.id.calendarImageView);
        calendarImageView.setOnClickListener(this);

        addImageView = findViewById(R.id.addImageView);
        addImageView.setOnClickListener(this);

        logoImageView = findViewById(R.id.logoImageView);

        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        // Opaque white drop-down background; the value is plain RGB hex.
        autoCompleteTextView.setDropDownBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        autoCompleteTextView.setOnItemClickListener(this);
        autoCompleteTextView.setOnFocusChangeListener(this);

        autoCompleteTextView.setThreshold(THRESHOLD_AUTO_COMPLETE);

        aaShowAdapter = new AAShowAdapter(MainActivity.this, R.layout.row_autocomplete_result, new ArrayList<>());
        autoCompleteTextView.setAdapter(aaShowAdapter);

        // The watcher fills the adapter itself; the view's own threshold only governs when the
        // drop-down opens.
        autoCompleteTextView.addTextChangedListener(autoCompleteTextWatcher);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back));

        mainViewPagerAdapter = new MainViewPagerAdapter(this, getSupportFragmentManager());
        mainViewPager.setAdapter(mainViewPagerAdapter);

        mainTabLayout.setupWithViewPager(mainViewPager);

        mainViewPager.addOnPageChangeListener(this);
        // A limit of 2 keeps both neighbours of any page alive, so all three tabs stay created
        // while switching.
        mainViewPager.setOffscreenPageLimit(2);

        // Must run after setupWithViewPager, which creates the tabs whose titles setupTabView
        // copies into the custom views.
        setupTabView();

        // Both checks read stored dates and set an alarm only when one is due or none has been
        // recorded.
        checkSyncTimeArrived();
        checkNextEpisodeTrackTimeArrived();

        initLastShownAdDayStr();
        initInterstitialAdCount();

        // The store documents are initialised before the launch intent is handled, which may open
        // a detail screen straight away.
        CouchBaseLiteHelper.initDocument(MainActivity.this, Constants.WATCHED_SHOWS_DOC_ID);
        CouchBaseLiteHelper.initDocument(MainActivity.this, Constants.CACHED_SHOWS_DOC_ID);
        CouchBaseLiteHelper.initDocument(MainActivity.this, Constants.CACHED_EPISODES_DOC_ID);
        CouchBaseLiteHelper.initDocument(MainActivity.this, Constants.INDETERMINATE_NEXT_EPISODES_DOC_ID);
        CouchBaseLiteHelper.initDocument(MainActivity.this, Constants.CACHED_SHOWS_SPECIAL_EPISODES_DOC_ID);

        // Covers a fresh launch from a notification; onNewIntent covers the case where this
        // activity already exists.
        checkActivityStartedFromNotification(getIntent());
        AppUtils.compactDB(MainActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through the same handler as the back key when the arrow is
        // shown.
        if (id == android.R.id.home) {
            onBackButtonClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupTabView() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");

        for (int i = 0; i < mainTabLayout.getTabCount(); i++) {
            // Inflated without a parent and then attached as the tab's custom view; the text is
            // copied from the tab the pager created.
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_main, null);
            tab.setTypeface(tf);
            tab.setText(mainTabLayout.getTabAt(i).getText());
            tab.setCompoundDrawablesWithIntrinsicBounds(0, TAB_DRAWABLES[i], 0, 0);
            mainTabLayout.getTabAt(i).setCustomView(tab);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calendarImageView: {
                replaceFragment(new CalendarFragment(), true);
                break;
            }

            case R.id.addImageView: {
                // Only reveals the field when hidden; requestFocus then triggers onRequestFocus
                // through the focus listener, which hides the calendar icon and shows the up
                // arrow.
                if (autoCompleteTextView.getVisibility() != View.VISIBLE) {
                    logoImageView.setVisibility(View.GONE);

                    autoCompleteTextView.setVisibility(View.VISIBLE);
                    autoCompleteTextView.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(autoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the up arrow shown (search open or a detail screen stacked), back first closes
        // that; otherwise the double-press exit check applies.
        boolean isHomeAsUpShown = (getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        if (isHomeAsUpShown) {
            onBackButtonClick();
        } else {
            // A second back press within two seconds exits the app
            if (lastBackPressedTime + Constants.TIME_INTERVAL_TO_PRESS_AGAIN > System.currentTimeMillis()) {
                super.onBackPressed();
                return;
            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.exitInfo), Toast.LENGTH_SHORT).show();
            }
            // Updated on every non-exiting press, so the window restarts from the latest press.
            lastBackPressedTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkActivityStartedFromNotification(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Relies on the row layout's root carrying this id; position i indexes the adapter's
        // current list.
        switch (view.getId()) {
            case R.id.linAutoCompleteResultItem: {
                AAShow selectedShow = (AAShow) aaShowAdapter.getItem(i);
                onAutoCompleteItemClick(selectedShow);
                break;
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.autoCompleteTextView: {
                onAutoCompleteTextViewFocusChange(view, hasFocus);
                break;
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // Back on the pager: hide the up arrow and restore the icons only on the favorites page.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);

            if (currentPagePosition == POSITION_FAVORITES) {
                visibleCalendarAndAddImageViews();
            } else {
                invisibleCalendarAndAddImageViews();
            }
        } else {
            // A stacked detail screen closes search and hides both icons; add uses INVISIBLE so it
            // keeps its toolbar space while calendar uses GONE.
            onClearFocus();

            calendarImageView.setVisibility(View.GONE);
            addImageView.setVisibility(View.INVISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPagePosition = position;
        if (position == POSITION_FAVORITES) {
            visibleCalendarAndAddImageViews();
        } else {
            onClearFocus();
            invisibleCalendarAndAddImageViews();
        }
        // Changing tabs pops any detail screens so the new page shows directly; the settings event
        // is posted on every page change whichever page was chosen.
        removeFragment();
        BusProvider.getInstance().post(new SelectSettingsPageEvent());
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private void onClearFocus() {
        autoCompleteTextView.setVisibility(View.GONE);
        logoImageView.setVisibility(View.VISIBLE);
        // The calendar icon and up-arrow reset only happen with no detail screen stacked, leaving
        // the state set by onBackStackChanged otherwise.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            calendarImageView.setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    private void onRequestFocus() {
        calendarImageView.setVisibility(View.GONE);
        logoImageView.setVisibility(View.GONE);

        autoCompleteTextView.setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void onAutoCompleteTextViewFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            onRequestFocus();
        } else {
            onClearFocus();
        }
    }

    private void onAutoCompleteItemClick(AAShow selectedShow) {
        CommonUtils.closeKeyboard(MainActivity.this);

        // Favorites are stored as a string set of show ids, so the int id is converted before the
        // lookup.
        Set<String> addedShowIdSet = SharedPrefsHelper.getInstance(MainActivity.this).getStringSet(Constants.KEY_ADDED_SHOW);

        int showId = selectedShow.id;
        if (addedShowIdSet.contains(String.valueOf(showId))) {
            BusProvider.getInstance().post(new AlreadyInFavoritesEvent(showId));
        } else {
            BusProvider.getInstance().post(new AddFavoriteShowEvent(showId));
        }

        // The event is posted whether or not the network is up; offline, only a warning toast
        // follows.
        autoCompleteTextView.setText("");

        if (!CommonUtils.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.networkWarning), Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackButtonClick() {
        // While searching, back hides the keyboard first and clears the text and focus 300 ms
        // later; losing focus then runs onClearFocus through the focus listener.
        if (autoCompleteTextView.hasFocus()) {
            CommonUtils.closeKeyboard(MainActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoCompleteTextView.setText("");
                    autoCompleteTextView.clearFocus();
                }
            }, 300);
        } else {
            // Leaving a show or episode detail screen counts toward the interstitial before the
            // screen is popped.
            if (isMatchingCurrentFragment(ShowDetailFragment.class, EpisodeDetailFragment.class)) {
                checkInterstitialAd();
            }

            // Falls through to the default back handling, which pops the fragment stack or
            // finishes; any exception from it is swallowed.
            try {
                super.onBackPressed();
            } catch (Exception ignore) {
            }
        }
    }

    public void removeFragment() {
        // Loops once per entry counted at the start; each pass removes the visible fragment in the
        // container and pops one entry immediately, so two entries give up to two pops, and a pass
        // finding no visible fragment does nothing.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
            if (fragment != null && fragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Replaces whatever the container holds and tags the fragment with its class name;
     * commitAllowingStateLoss lets this run after state has been saved, such as from a
     * notification intent, with the change possibly lost on restore.
     */
    public void replaceFragment(BaseFragment fragment, boolean addToBackStackEnabled) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,
                R.anim.slide_out_left);

        if (addToBackStackEnabled) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.replace(R.id.fragmentContent, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    /**
     * Adds on top of the container's current fragment, which stays in place underneath.
     */
    public void addFragment(BaseFragment fragment, boolean addToBackStackEnabled) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,
                R.anim.slide_out_left);

        if (addToBackStackEnabled) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.add(R.id.fragmentContent, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    /**
     * Like addFragment, but the 0,0 pair turns off the enter and exit animations while popping
     * still slides.
     */
    public void addFragmentNoEnterAnimation(BaseFragment fragment, boolean addToBackStackEnabled) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, R.anim.slide_in_right,
                R.anim.slide_out_left);

        if (addToBackStackEnabled) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.add(R.id.fragmentContent, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    private void checkActivityStartedFromNotification(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Both ids are required; the show name may be absent, in which case getString yields
            // null.
            if (bundle.containsKey(Constants.ARG_SHOW_ID) && bundle.containsKey(Constants.ARG_EPISODE_ID)) {
                int showId = bundle.getInt(Constants.ARG_SHOW_ID);
                int episodeId = bundle.getInt(Constants.ARG_EPISODE_ID);
                String showName = bundle.getString(Constants.ARG_SHOW_NAME);
                replaceFragment(ShowDetailFragment.newInstance(showId, showName, episodeId), true);
            } else if (bundle.containsKey(Constants.ARR_NEXT_EPISODE_TRACKER_NOTIFICATION_ID)) {
                int[] notificationIdArray = bundle.getIntArray(Constants.ARR_NEXT_EPISODE_TRACKER_NOTIFICATION_ID);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationIdArray != null) {
                    for (int i = 0; i < notificationIdArray.length; i++) {
                        notificationManager.cancel(notificationIdArray[i]);
                    }
                }
            }
        }
    }

    private void loadShowsFromCache() {
        // Prefers a shows.json saved in the app's files directory and falls back to the bundled
        // asset; either list replaces the search adapter with a ShowAdapter, and on a read error
        // the current adapter stays.
        File cachedShowFile = new File(getFilesDir(), "shows.json");
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            List<CachedShow> cachedShowList = null;
            if (cachedShowFile.exists()) {
                cachedShowList = objectMapper.readValue(cachedShowFile, new TypeReference<List<CachedShow>>() {
                });
            } else {
                InputStream inputStream = getAssets().open("shows.json");
                cachedShowList = objectMapper.readValue(inputStream, new TypeReference<List<CachedShow>>() {
                });
            }
            ShowAdapter showAdapter = new ShowAdapter(MainActivity.this, R.layout.row_autocomplete_result,
                    cachedShowList);
            autoCompleteTextView.setThreshold(THRESHOLD_AUTO_COMPLETE);
            autoCompleteTextView.setAdapter(showAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void visibleCalendarAndAddImageViews() {
        addImageView.setVisibility(View.VISIBLE);
        calendarImageView.setVisibility(View.VISIBLE);
    }

    private void invisibleCalendarAndAddImageViews() {
        addImageView.setVisibility(View.INVISIBLE);
        calendarImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * True only when the container's visible fragment is exactly one of the given classes;
     * getClass equality means subclasses don't match.
     */
    private boolean isMatchingCurrentFragment(Class<?>... fragmentClasses) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        if (fragment != null && fragment.isVisible()) {
            for (int i = 0; i < fragmentClasses.length; i++) {
                if (fragment.getClass().equals(fragmentClasses[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        // The store is compacted on every pause as well as once at creation.
        AppUtils.compactDB(MainActivity.this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A new ad is requested on every resume; the callback stores it, or clears the field on
        // failure so showInterstitialAd skips.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(MainActivity.this, Constants.INTERSTITIAL_AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        MainActivity.this.interstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        MainActivity.this.interstitialAd = null;
                    }
                });
    }

    private void initLastShownAdDayStr() {
        lastShownAdDayStr = SharedPrefsHelper.getInstance(MainActivity.this).getString(Constants.KEY_LAST_SHOWN_AD_DAY_STR);
    }

    private void initInterstitialAdCount() {
        // On a new day (stored key differs from today) the count resets to zero and is saved; if
        // no ad was ever shown or one was shown today, the saved count is read back.
        if (!lastShownAdDayStr.isEmpty()) {
            String nowStr = getTodayStr();
            if (!lastShownAdDayStr.equals(nowStr)) {
                interstitialAdShowCount = 0;
                SharedPrefsHelper.getInstance(MainActivity.this).putInt(Constants.KEY_INTERSTITIAL_AD_SHOW_COUNT, interstitialAdShowCount);
                return;
            }
        }

        interstitialAdShowCount = SharedPrefsHelper.getInstance(MainActivity.this).getInt(Constants.KEY_INTERSTITIAL_AD_SHOW_COUNT);
    }

    // Shows at most one interstitial per day, after five detail screens have been left
    private void checkInterstitialAd() {
        // Each call raises the count; while it is below the limit or an ad has already been shown
        // today, the count is just saved, otherwise the show is attempted.
        interstitialAdShowCount++;
        if (interstitialAdShowCount < Constants.DEFAULT_INTERSTITIAL_AD_SHOW_COUNT || getTodayStr().equals(lastShownAdDayStr)) {
            SharedPrefsHelper.getInstance(MainActivity.this).putInt(Constants.KEY_INTERSTITIAL_AD_SHOW_COUNT, interstitialAdShowCount);
        } else {
            showInterstitialAd();
        }
    }

    private String getTodayStr() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the key holds month index 0 to 11; it is only compared
        // with other keys from this method, so that stays consistent.
        return calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.YEAR);
    }

    private void showInterstitialAd() {
        // The counter and day are reset only when an ad was loaded; otherwise the count stays at
        // or above the limit and the next exit from a detail screen tries again.
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
            interstitialAdShowCount = 0;
            SharedPrefsHelper.getInstance(MainActivity.this).putInt(Constants.KEY_INTERSTITIAL_AD_SHOW_COUNT, interstitialAdShowCount);
            lastShownAdDayStr = getTodayStr();
            SharedPrefsHelper.getInstance(MainActivity.this).putString(Constants.KEY_LAST_SHOWN_AD_DAY_STR, lastShownAdDayStr);
        }
    }


    // Schedules a sync when none was recorded or three days have passed since the last one
    private void checkSyncTimeArrived() {
        // The interval is added as minutes, days times 24 times 60; for example 2 days adds 2880
        // minutes. The alarm is set only once that moment has passed, and an unparseable stored
        // date sets nothing.
        String lastDateStr = SharedPrefsHelper.getInstance(MainActivity.this).getString(Constants.LAST_SYNC_DATE_STR);
        if (lastDateStr != null && !lastDateStr.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.LAST_SYNC_DATE_FORMAT);
            try {
                Date nowDate = new Date();
                Date lastDate = sdf.parse(lastDateStr);
                Date futureDate = DateUtils.addMinutes(lastDate, Constants.SYNC_SHOWS_INTERVAL_DAY * 24 * 60);
                if (nowDate.getTime() > futureDate.getTime()) {
                    SyncShowsAlarmReceiver.setAlarm(MainActivity.this);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            SyncShowsAlarmReceiver.setAlarm(MainActivity.this);
        }
    }

    /**
     * Same rule as checkSyncTimeArrived for the next-episode tracker, with its own key, date
     * format and interval.
     */
    private void checkNextEpisodeTrackTimeArrived() {
        String lastDateStr = SharedPrefsHelper.getInstance(MainActivity.this).getString(Constants.LAST_NEXT_EPISODE_TRACKER_DATE_STR);
        if (lastDateStr != null && !lastDateStr.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.LAST_NEXT_EPISODE_TRACKER_DATE_FORMAT);
            try {
                Date nowDate = new Date();
                Date lastDate = sdf.parse(lastDateStr);
                Date futureDate = DateUtils.addMinutes(lastDate, Constants.NEXT_EPISODE_TRACKER_INTERVAL_DAY * 24 * 60);
                if (nowDate.getTime() > futureDate.getTime()) {
                    NextEpisodeTrackerAlarmReceiver.setAlarm(MainActivity.this);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            NextEpisodeTrackerAlarmReceiver.setAlarm(MainActivity.this);
        }
    }
}
