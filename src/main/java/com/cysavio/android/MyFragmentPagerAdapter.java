/*
 * Supplies a three-page pager with its fragments: position 0, 1 and 2 each create a new instance
 * of a different main-screen fragment.
 */
package com.cysavio.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Must equal the number of cases in getItem; a larger count would give the pager a null
	 * fragment.
	 */
	final int PAGE_COUNT = 3;  

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
    	
    	Fragment fragment = null;
    	Bundle b = new Bundle();
        switch (position) {     
        
        case 0:
        	fragment = new FragmentMainDiscover();
            return fragment;
        case 1:
        	fragment = new FragmentMainFollow();
        	return fragment;
        case 2:
        	fragment = new FragmentMainNewsfeed();
            return fragment; 
        // Positions outside 0 to 2 return null.
        default: return null;
        }
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }    
}
