/*
 * Shows the three main pages in a ViewPager, kept in step with the action bar tabs. A navigation
 * drawer sits beside them. onCreate builds the drawer rows, then fires two requests. One replaces
 * the placeholder profile row with the user's name and picture. The other stores the user's counts
 * in preferences and shows the progress percent. The static activityInstance lets other code reach
 * the live instance, and Refresh_Progress2 depends on it. Drawer taps dispatch on the row's
 * fields, and category rows reload the Discover page. The fragment listeners forward events
 * between pages found with getPage.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main screen: the Discover, Follow and Newsfeed pages under action bar tabs, and the
 * navigation drawer with the user's profile row, the progress bar and the categories.
 */
public class MainActivity extends FragmentActivity implements
		FragmentMainDiscover.OnRefreshNavigationDrawerListener, FragmentMainFollow.OnFollowSelectedListener {

	/**
	 * Set in onCreate and cleared in onDestroy; it is null while no main screen exists.
	 */
	private static MainActivity activityInstance;
	private String navdrawer_data = "http://www.goals.example/BucketList/myprofile_load_navdrawer_data2.php";
	private String progress = "http://www.goals.example/BucketList/progress.php";
	DrawerLayout mDrawerLayout;
	LinearLayout mDrawer;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	ViewPager mPager;
	ProgressBar drawer_progressbar;
	TextView drawer_progress_text;
	CustomDrawerAdapter adapter;
	/**
	 * Row 0 must stay the profile row, because onRefreshNavigationSelected replaces that index.
	 */
	List<DrawerItem> dataList = new ArrayList<DrawerItem>();
	List<String> categories;
	String session_userid;
	SharedPreferences sharedPreferences;

	public static MainActivity getActivityInstance() {
		return activityInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activityInstance = this;
		session_userid = new SessionManager(getApplicationContext()).getUserDetails().get("demo_userid");
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		// With three pages, a limit of 2 keeps every page alive, so getPage can find each of them.
		mPager.setOffscreenPageLimit(2);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// Tab selection moves the pager, and the page listener below moves the tab back, keeping
		// both in step.
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				mPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		// One tab is added per entry in main_tabs, whose order must match the pager's pages.
		for (String title : getResources().getStringArray(R.array.main_tabs)) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(tabListener));
		}
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (LinearLayout) findViewById(R.id.left_drawer);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		drawer_progressbar = (ProgressBar) findViewById(R.id.drawer_progressbar);
		drawer_progress_text = (TextView) findViewById(R.id.drawer_progress_text);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		categories = Arrays.asList(getResources().getStringArray(R.array.categories));
		// A placeholder with an empty name and the noimage drawable shows until the profile answer
		// arrives.
		dataList.add(new DrawerItem(true, "", "drawable://" + R.drawable.noimage));
		dataList.add(new DrawerItem(getString(R.string.drawer_my_bucket_list), R.drawable.icon_mybucketlist));
		dataList.add(new DrawerItem(getString(R.string.drawer_popular), R.drawable.icon_popular));
		dataList.add(new DrawerItem(getString(R.string.drawer_search), R.drawable.icon_search));
		dataList.add(new DrawerItem(getString(R.string.drawer_myprogress), R.drawable.icon_progress));
		dataList.add(new DrawerItem(getString(R.string.drawer_achievements), R.drawable.icon_achievements));
		dataList.add(new DrawerItem(getString(R.string.drawer_crews), R.drawable.icon_crews));
		// The "HEADER" title marks the section row. It has no icon id and no item name, so
		// selectItem ignores it.
		dataList.add(new DrawerItem("HEADER", getString(R.string.drawer_categories)));
		for (String category : categories) {
			dataList.add(new DrawerItem(category, R.drawable.icon_category));
		}
		dataList.add(new DrawerItem(getString(R.string.drawer_settings), R.drawable.icon_settings));
		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes dataList directly, so the adapter must show exactly one row
				// per list entry.
				selectItem(dataList.get(position));
			}
		});

		onRefreshNavigationSelected();
		loadProgress();
	}

	private void selectItem(DrawerItem item) {
		if (item.isProfileLayout) {
			startActivity(new Intent(this, ProfileActivity.class));
		} else if (item.getImgResID() == R.drawable.icon_mybucketlist) {
			startActivity(new Intent(this, Buckets_MyBuckets.class));
		} else if (item.getItemName() != null && categories.contains(item.getItemName())) {
			mPager.setCurrentItem(0);
			FragmentMainDiscover discover = (FragmentMainDiscover) getPage(0);
			if (discover != null) {
				// The first category is sent as an empty string; any other category is sent by its
				// name.
				String category = item.getItemName().equals(categories.get(0)) ? "" : item.getItemName();
				discover.DownloadBuckets_Volley("0", "40", category, false);
			}
		} else if (item.getImgResID() == R.drawable.icon_popular) {
			startActivity(new Intent(this, PopularBucketsActivity2.class));
		} else if (item.getImgResID() == R.drawable.icon_search) {
			startActivity(new Intent(this, SearchActivity2.class));
		} else if (item.getImgResID() == R.drawable.icon_progress) {
			startActivity(new Intent(this, ProgressActivity.class));
		} else if (item.getImgResID() == R.drawable.icon_achievements) {
			startActivity(new Intent(this, Achievements.class));
		} else if (item.getImgResID() == R.drawable.icon_crews) {
			startActivity(new Intent(this, CrewMyCrews.class));
		} else if (item.getImgResID() == R.drawable.icon_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else {
			// Unmatched rows, such as the header, return here and leave the drawer open.
			return;
		}
		mDrawerLayout.closeDrawer(mDrawer);
	}

	/** The page that the pager's adapter made for that position, if it is made yet. */
	android.support.v4.app.Fragment getPage(int position) {
		// Returns null when the page has not been created.
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	@Override
	public void onRefreshNavigationSelected() {
		postUserid(navdrawer_data, session_userid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The new profile row replaces index 0, and notifyDataSetChanged redraws the
					// list.
					dataList.set(0, new DrawerItem(true, response.getString("name"), pictureOf(response)));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** The user's picture from myprofile_load_navdrawer_data2.php's answer, as the crew screens pick it. */
	static String pictureOf(JSONObject response) throws JSONException {
		// getString throws on a missing key. Because photo is read up front, a missing photo fails
		// even for facebook or twitter users.
		String image_type = response.getString("image_type2");
		String photo = response.getString("photo");
		if (image_type.equals("facebook")) {
			return "https://graph.facebook.com/" + response.getString("fb_userid") + "/picture?type=large";
		} else if (image_type.equals("twitter")) {
			return response.getString("tw_photo");
		} else if (photo.equals("noimage") || photo.equals("")) {
			return "drawable://" + R.drawable.noimage;
		}
		return "http://www.goals.example/BucketList/" + photo;
	}

	/** Posts the user id to a server page and hands on its JSON answer; a failed request changes nothing. */
	static void postUserid(String url, String userid, Response.Listener<JSONObject> listener) {
		CustomRequest request = new CustomRequest(Request.Method.POST, url,
				Collections.singletonMap("userid", userid), listener, null);
		request.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(request);
	}

	private void loadProgress() {
		postUserid(progress, session_userid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// optInt gives 0 for a missing key, so a missing success is treated as a failure
				// and nothing is stored.
				if (response.optInt("success") != 1) {
					return;
				}
				// The server's "following" and "followers" keys are stored as num_following and
				// num_followers.
				sharedPreferences.edit()
						.putInt("num_added", response.optInt("num_added"))
						.putInt("num_completed", response.optInt("num_completed"))
						.putInt("num_liked", response.optInt("num_liked"))
						.putInt("num_following", response.optInt("following"))
						.putInt("num_followers", response.optInt("followers"))
						.commit();
				// The percent comes from the same five counts. Missing counts count as 0.
				Refresh_Progress2(new Progress_Calculator().count(response.optInt("num_added"),
						response.optInt("num_completed"), response.optInt("num_liked"),
						response.optInt("following"), response.optInt("followers")), MainActivity.this);
			}
		});
	}

	/** Shows the progress percent in the drawer of the main screen, when it is open. */
	public static void Refresh_Progress2(int percent, Context context) {
		// This is a no-op while no main screen exists. context is used only to format the text.
		MainActivity main = activityInstance;
		if (main == null) {
			return;
		}
		// ProgressBar clamps the value to its range.
		main.drawer_progressbar.setProgress(percent);
		main.drawer_progress_text.setText(context.getString(R.string.drawer_progress, percent));
	}

	@Override
	public void onFollowSelected(int position) {
		// The news feed is page 2. It is updated only if it has been created.
		FragmentMainNewsfeed newsfeed = (FragmentMainNewsfeed) getPage(2);
		if (newsfeed != null) {
			newsfeed.updateFragmentFromFollow();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After returning from another activity, the Discover page is notified.
		FragmentMainDiscover discover = (FragmentMainDiscover) getPage(0);
		if (discover != null) {
			discover.notifyDiscoverFragmentonClickOnMoreInHoverViewChangedToEnabled();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced after the state restore, so the drawer icon matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button taps that open and close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// A new instance may already have set the field, so only the instance that owns it clears
		// it.
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
