/*
 * Hosts the search box and a two-page ViewPager, with the search fragment at index 0 and the
 * download fragment at index 1. Both the editor action and the button run the same search, which
 * first switches to page 0 and then hands the trimmed query to the search fragment. The launch
 * intent and any later intent pass through showPage, so a relaunch with the downloads action moves
 * an already open screen. Creation ends by asking AdManager to show one interstitial and to load
 * two others.
 */
package com.free.music.download.mp3.song;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.rate.RateDialog;

/**
 * Main screen: a search box over two pages, the search results and the downloads. The action
 * "download_page" opens the downloads page.
 */
public class MainActivity extends BaseActivity {
    /**
     * True from onCreate until onDestroy, so other code can tell whether this screen exists.
     */
    public static boolean isActive = false;

    private SearchFragment searchFragment;
    private ViewPager viewPager;
    private EditText searchEt;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a non-Activity context, such as the Application or a service,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate sets the layout here, so the findViewById calls below find their
        // views.
        super.onCreate(savedInstanceState);
        isActive = true;
        searchFragment = new SearchFragment();
        // The order of this array fixes the page indices: showPage relies on index 1 being the
        // downloads page and search on index 0 being the search page.
        final Fragment[] pages = {searchFragment, new DownloadFragment()};
        final String[] titles = {"Search", "Downloads"};
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        searchEt = findViewById(R.id.search_et);
        // Every editor action id starts a search, and returning true marks the action as handled.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // A fresh launch checks its intent here; a relaunch of this instance arrives through
        // onNewIntent instead.
        showPage(getIntent());

        AdManager.getInstance().showOpenInterstitial();
        AdManager.getInstance().loadBackInterstitial(this);
        AdManager.getInstance().loadPlayInterstitial(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPage(intent);
    }

    private void showPage(Intent intent) {
        // Calling equals on the literal also handles a null action, as in a plain launch; any
        // other action leaves the current page unchanged.
        if ("download_page".equals(intent.getAction())) {
            viewPager.setCurrentItem(1);
        }
    }

    private void search() {
        // The pager switches to the results page before the query is set, so the refreshed list is
        // the one that is visible. An empty box sends an empty string.
        viewPager.setCurrentItem(0);
        searchFragment.setQuery(searchEt.getText().toString().trim());
        searchFragment.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RateDialog.showIfNeeded(this, 0);
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before super.onDestroy, so it is already false while the destruction
        // is in progress.
        isActive = false;
        super.onDestroy();
    }
}
