/*
 * Feeds a view pager from a list of FragmentPage entries. Each position's fragment and tab title
 * come from the entry at that index, and the page count is the list size, or 0 when the list is
 * null.
 */
package com.albevel.doctor.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.albevel.doctor.model.dep.FragmentPage;

import java.util.List;

public class FragmentPagesAdapter extends FragmentPagerAdapter {

	private List<FragmentPage> pages;

	public FragmentPagesAdapter(FragmentManager fm, List<FragmentPage> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getName();
	}
}
