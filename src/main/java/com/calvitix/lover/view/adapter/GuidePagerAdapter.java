/*
 * Adds nothing to SimpleFragmentPagerAdapter; the guide pages arrive as its fragment list, one
 * page per fragment.
 */
package com.calvitix.lover.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 引导页的页面适配器。
 */
public class GuidePagerAdapter extends SimpleFragmentPagerAdapter {

	public GuidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
