/*
 * Builds a navigation screen from the ly_navigation layout: a horizontally scrolling row of image
 * pages above a row of dot indicators. Page images come from drawables navigation1, navigation2
 * and so on by position, each dot gets dr_dot and is registered in the scroll view's pageViews,
 * and the first dot starts selected. When the host activity implements FragmentProvider, tapping
 * the last page replaces the host's mainactivity container with the fragment it creates. The
 * lifecycle overrides report each event to the AppLog tracker before calling super.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.Versioning;

public class MyFragmentNav extends Fragment {

	private Activity hostActivity;
	private MyHorizontalScrollView navScroll;

	/**
	 * Implemented by a host activity to supply the fragment shown after the last navigation page.
	 */
	public interface FragmentProvider {
		Fragment createFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		int xmlResId = getResources().getIdentifier("ly_navigation", "layout", getActivity().getPackageName());

		ViewGroup ly = (ViewGroup) inflater.inflate(xmlResId, null);
		
		// The layout must have the scroll view as child 0 and the dot row as child 1, or these
		// casts throw.
		navScroll = (MyHorizontalScrollView)ly.getChildAt(0);
		ViewGroup nav1 = (ViewGroup) ly.getChildAt(1);

		ViewGroup nav0 = (ViewGroup) navScroll.getChildAt(0);
		
		// 任意设置背景图片
		for (int i = 0; i < nav0.getChildCount(); i++) {
			ImageView iv = (ImageView) nav0.getChildAt(i);

			// Page i gets drawable "navigation" + (i+1), so the first page uses navigation1; a
			// missing name gives 0 and leaves that page unchanged.
			int musicResID = hostActivity.getResources().getIdentifier("navigation" + (i+1), "drawable", hostActivity.getPackageName());
			if(musicResID > 0){
				Versioning.setBackgroundDrawable(musicResID, iv,
						hostActivity.getResources());
			}
		}
		
		for (int i = 0; i < nav1.getChildCount(); i++) {
			ImageView iv = (ImageView) nav1.getChildAt(i);
			int musicResID = hostActivity.getResources().getIdentifier("dr_dot", "drawable", hostActivity.getPackageName());
			if(musicResID > 0){
				iv.setImageDrawable(hostActivity.getResources().getDrawable(musicResID));
			}
			
			
			// Dots are added in layout order, so pageViews index i matches page i.
			navScroll.pageViews.add(nav1.getChildAt(i));
		}
		
		nav1.getChildAt(0).setSelected(true);
		
		// Without a FragmentProvider host, the last page has no click action.
		if(hostActivity instanceof FragmentProvider) {
			nav0.getChildAt(nav0.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					getActivity().getSupportFragmentManager().beginTransaction().replace(getResources().getIdentifier("mainactivity", "id", getActivity().getPackageName()) , ((FragmentProvider)hostActivity).createFragment()).
						commit();
				}
			});
		}
		
		return ly;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Stored here because onCreateView, which runs after attach, needs the host's resources
		// and its FragmentProvider.
		hostActivity = activity;

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Tracker.onHiddenChanged(this, hidden);

		super.onHiddenChanged(hidden);
	}
	
	public void onPause() {
		Tracker.onPause(this);

		super.onPause();
	}
	
	public void onResume() {
		Tracker.onResume(this);

		super.onResume();
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Tracker.setUserVisibleHint(this, isVisibleToUser);

		super.setUserVisibleHint(isVisibleToUser);
	}
}
