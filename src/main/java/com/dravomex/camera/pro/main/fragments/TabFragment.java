/*
 * Base for screens that show child fragments as tabbed pages. onCreateView inflates the tab
 * layout, runs the subclass setup hook, builds the adapter from getFragments and getTitles, and
 * then lets the subclass choose the first page. The current page index is saved with the instance
 * state and restored once the activity exists.
 */
package com.dravomex.camera.pro.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.PageAdapter;
import com.dravomex.camera.pro.main.absBaseManagingFragment;

import java.util.List;

public abstract class TabFragment extends absBaseManagingFragment {
	protected View mainView;
	private ViewPager mPager;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_tab, container, false);
		// setup runs first so that subclasses can load the data that getFragments and getTitles
		// read.
		setup();
		mPager = (ViewPager) mainView.findViewById(R.id.pager);
		// One page on each side of the current one is kept alive.
		mPager.setOffscreenPageLimit(1);
		TabLayout tabLayout = (TabLayout) mainView.findViewById(R.id.pager_tab);
		mPager.setAdapter(new PageAdapter(getChildFragmentManager(), getFragments(), getTitles()));
		tabLayout.setupWithViewPager(mPager);
		selectDefaultPage(mPager);
		return mainView;
	}
	
	protected void selectDefaultPage(ViewPager pager) { }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("PagerCurrentPosition", mPager.getCurrentItem());
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			int pagerCurrentPosition = savedInstanceState.getInt("PagerCurrentPosition");
			// This runs after selectDefaultPage, so a saved position wins over the subclass's
			// default page.
			mPager.setCurrentItem(pagerCurrentPosition);
		}
	}
	
	protected void setup() { }
	
	protected abstract List<? extends absBaseManagingFragment> getFragments();
	
	protected abstract List<String> getTitles();
}
