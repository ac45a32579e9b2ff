/*
 * Renders each row of a navigation drawer list from a list of DrawerItem values, choosing one of
 * four row layouts per item. getView inflates a row once, caches its child views in a holder
 * stored as the view tag, then on every call shows exactly one of the profile, empty-title header,
 * titled header or regular item containers and fills it. Profile images load asynchronously
 * through the Universal Image Loader singleton, which the adapter configures on first use if
 * nothing else has.
 */
package com.cysavio.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * getView casts this to Activity to get a layout inflater, so it must be an Activity; any
	 * other context throws ClassCastException when the first row is inflated.
	 */
	Context context;
	/**
	 * Same list handed to the superclass; getView indexes it directly by position, so it must stay
	 * in step with the count the adapter reports.
	 */
	List<DrawerItem> drawerItemList;
	int layoutResID;
	/**
	 * Rebuilt on each getView call and passed to the profile image request.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader;

	public CustomDrawerAdapter(Context context, int layoutResourceID,
			List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DrawerItemHolder drawerHolder;
		View view = convertView;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children looked up once; recycled rows skip this and reuse the holder from their tag.
		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			// attachToRoot false takes layout params from the parent without adding the row to it,
			// since the list adds the returned view itself.
			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
			drawerHolder.ItemName = (TextView) view.findViewById(R.id.drawer_itemName);
	        drawerHolder.ItemName.setTypeface(TypefaceCache.get(context.getAssets(), "fonts/BebasNeue Regular.otf"));
			drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
			drawerHolder.title = (TextView) view.findViewById(R.id.drawerTitle);
			drawerHolder.headerLayout = (LinearLayout) view.findViewById(R.id.headerLayout);
			drawerHolder.headerLayout.setClickable(false);

			
			
			drawerHolder.profileLayout = (LinearLayout) view.findViewById(R.id.profileNavDrawerLayout);
			drawerHolder.ProfilelayoutitemName = (TextView) view.findViewById(R.id.profile_nav_drawer_item_text);
			drawerHolder.ProfilelayoutitemName.setTypeface(TypefaceCache.get(context.getAssets(), "fonts/BebasNeue Regular.otf"));
			drawerHolder.ProfilelayoutimgResID = (ImageView) view.findViewById(R.id.profile_nav_drawer_item_image);

			drawerHolder.headertitlelayout = (LinearLayout) view.findViewById(R.id.itemTitleLayout);
			drawerHolder.headerTitle = (TextView) view.findViewById(R.id.drawer_itemTitleName);
			drawerHolder.headerTitle.setTypeface(TypefaceCache.get(context.getAssets(), "fonts/BebasNeue Regular.otf"));

			
			// Storing the holder on the view is what lets the else branch recover these lookups
			// when the row is recycled.
			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();

		}
		
		// Empty or failed image URIs fall back to the noimage drawable; RGB_565 uses two bytes per
		// pixel instead of four, halving bitmap memory at the cost of transparency.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.noimage)
		.showImageOnFail(R.drawable.noimage) 
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		// displayImage needs the singleton configured first; this guard configures it once per
		// process, the first time a row is drawn, unless other code already did.
		if (!imageLoader.isInited()){
			initImageLoader();
		}

		DrawerItem dItem = this.drawerItemList.get(position);

		// The profile flag is tested before any title check, so a profile item shows as a profile
		// row even if its title is "HEADER". Every branch sets all four containers because a
		// recycled row keeps whatever visibility the previous item left.
		if (dItem.isProfileLayout) {
			drawerHolder.profileLayout.setVisibility(View.VISIBLE);
			drawerHolder.itemLayout.setVisibility(View.GONE);
			drawerHolder.headerLayout.setVisibility(View.GONE);
			drawerHolder.headertitlelayout.setVisibility(View.GONE);
			
			drawerHolder.ProfilelayoutitemName.setText(dItem.getProfileLayoutItemName());
			// Loads asynchronously into the image view; the row is returned before the image
			// arrives.
			imageLoader.displayImage((dItem.getProfileLayoutimgResID()),drawerHolder.ProfilelayoutimgResID,options);

		} else if (dItem.getTitle()!=null && dItem.getTitle().equals("")) {
			// Reached for a non-null empty title; a null title fails both title checks and lands
			// in the regular item branch.
			drawerHolder.profileLayout.setVisibility(View.GONE);
			drawerHolder.headerLayout.setVisibility(View.VISIBLE);
			drawerHolder.itemLayout.setVisibility(View.GONE);
			drawerHolder.headertitlelayout.setVisibility(View.GONE);

			drawerHolder.title.setText(dItem.getTitle());

		}
		else if (dItem.getTitle()!=null && dItem.getTitle().equals("HEADER")) {
			// Reached only for a title of exactly "HEADER"; the text shown comes from
			// getheadertitle, not from the title.
			drawerHolder.profileLayout.setVisibility(View.GONE);
			drawerHolder.headerLayout.setVisibility(View.GONE);
			drawerHolder.itemLayout.setVisibility(View.GONE);
			drawerHolder.headertitlelayout.setVisibility(View.VISIBLE);

			drawerHolder.headerTitle.setText(dItem.getheadertitle());
		}
		else {
			drawerHolder.profileLayout.setVisibility(View.GONE);
			drawerHolder.headerLayout.setVisibility(View.GONE);
			drawerHolder.itemLayout.setVisibility(View.VISIBLE);
			drawerHolder.headertitlelayout.setVisibility(View.GONE);

			// getImgResID must be a valid drawable resource id, otherwise getDrawable throws
			// Resources.NotFoundException.
			drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(dItem.getImgResID()));
			drawerHolder.ItemName.setText(dItem.getItemName());
		}

		return view;
	}

	/**
	 * Caches the child views of one inflated row so recycled rows avoid repeated findViewById
	 * lookups.
	 */
	private static class DrawerItemHolder {
		TextView ItemName, title, ProfilelayoutitemName, headerTitle;
		ImageView icon, ProfilelayoutimgResID;
		LinearLayout itemLayout, headerLayout, profileLayout, headertitlelayout;
	}

	private void initImageLoader() {
		// denyCacheImageMultipleSizesInMemory keeps one decoded size per image in the memory
		// cache; getContext returns the context given to the superclass.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
		.denyCacheImageMultipleSizesInMemory()
		.build();

		ImageLoader.getInstance().init(config);
	}
}
