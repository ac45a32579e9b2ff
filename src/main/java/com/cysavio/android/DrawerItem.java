/*
 * Holds the data for three kinds of drawer rows, depending on which constructor ran. The fields of
 * the other kinds keep their defaults: null strings, 0 and false. MainActivity tells rows apart by
 * isProfileLayout, by the icon id and by the item name. A header row, for example, has icon 0 and
 * a null item name.
 */
package com.cysavio.android;

/**
 * One row of the navigation drawer: the profile row, a header (title "HEADER" with its header
 * title) or an item with its name and icon.
 */
public class DrawerItem {

	String ItemName;
	int imgResID;
	String title;
	String headertitle;
	boolean isProfileLayout;
	String profileLayoutItemName;
	String profileLayoutimgResID;

	public DrawerItem(String itemName, int imgResID) {
		this.ItemName = itemName;
		this.imgResID = imgResID;
	}

	public DrawerItem(String title, String headertitle) {
		this.title = title;
		this.headertitle = headertitle;
	}

	public DrawerItem(boolean isProfileLayout, String profileLayoutItemName, String profileLayoutimgResID) {
		this.isProfileLayout = isProfileLayout;
		this.profileLayoutItemName = profileLayoutItemName;
		this.profileLayoutimgResID = profileLayoutimgResID;
	}

	public String getItemName() {
		return ItemName;
	}

	public int getImgResID() {
		return imgResID;
	}

	public String getTitle() {
		return title;
	}

	public String getheadertitle() {
		return headertitle;
	}

	public String getProfileLayoutItemName() {
		return profileLayoutItemName;
	}

	public String getProfileLayoutimgResID() {
		return profileLayoutimgResID;
	}
}
