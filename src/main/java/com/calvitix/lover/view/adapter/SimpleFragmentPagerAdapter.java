/*
 * Pages a ViewPager over a given fragment list, where a page's position is its list index and the
 * page count is the list size.
 */
package com.calvitix.lover.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以 Fragment 列表为页面的 ViewPager 适配器。
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Stored as passed, not copied, so later changes to the list show through getItem and
	 * getCount.
	 */
	private final List<Fragment> fragments;

	public SimpleFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
