/*
 * Shows the tools screen: a RecyclerView with two fixed entries, replace icon and mask, plus photo
 * and video views, each opening its own activity with a slide-in transition. The root view is
 * inflated and set up only on the first onCreateView and reused after that. initItems must run
 * before initRecyclerView, because the adapter is given the seniorItems list it builds.
 */
package com.bradarix.applock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.fileguard.Log;

import com.bradarix.applock.box.PhotoEncryptActivity;
import com.bradarix.applock.box.VideoEncryptActivity;
import com.bradarix.applock.util.LockHelper;

import java.util.ArrayList;
import java.util.List;

public class LockToolsFragment extends Fragment {

	private Activity activity;
	private List<SeniorItem> seniorItems;
	private View rootView;
	private RecyclerView recyclerView;
	private SeniorAdapter adapter;
	
	/**
	 * type selects the activity the entry opens: 1 for ReplaceIconActivity, 2 for
	 * MaskSelectActivity.
	 */
	private class SeniorItem {
		int iconRes;
		String title;
		String subtitle;
		int type;
	}
	
	/**
	 * Caches the host activity that every click handler uses; titles and subtitles are read from
	 * its resources once, so the two entries are fixed in this order.
	 */
	private void initItems(){
		activity = getActivity();
		seniorItems = new ArrayList<SeniorItem>();
		
		{
			SeniorItem item1 = new SeniorItem();
			item1.type= 1;
			item1.iconRes = R.drawable.senior_replace;
			item1.title = activity.getResources().getString(R.string.setting_replace_icon);
			
			item1.subtitle = activity.getResources().getString(R.string.setting_default_icon);
			
			seniorItems.add(item1);
		}
		{
			SeniorItem item2 = new SeniorItem();
			item2.type = 2;
			item2.iconRes = R.drawable.senior_mask;
			item2.title = activity.getResources().getString(R.string.senior_mask_title);
			item2.subtitle = activity.getResources().getString(R.string.senior_mask_sub_title);
			
			seniorItems.add(item2);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ensureRootView(inflater);
		return rootView;
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Holds the same list the fragment filled, so the count is the two entries built in initItems.
	 */
	class SeniorAdapter extends RecyclerView.Adapter <SeniorAdapter.ItemHolder>  {
		
		private List<SeniorItem> items;
		
		public SeniorAdapter(List<SeniorItem> items) {
			this.items = items;
		}
		@Override
		public int getItemCount() {
		
			return items.size();
		}
		
		class ItemHolder extends RecyclerView.ViewHolder {

			ImageView icon ;
			TextView title ;
			TextView subtitle ;
			View itemView;
			public ItemHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				icon = (ImageView) itemView.findViewById(R.id.imageView1);
				title = (TextView) itemView.findViewById(R.id.textView1);
				subtitle = (TextView) itemView.findViewById(R.id.tips_text);
			}
		}
		@Override
		public void onBindViewHolder(ItemHolder holder, int position) {
			
			// A position past the end of the list leaves the holder unbound instead of throwing.
			if (items != null && items.size() > position) {
				final SeniorItem item = items.get(position);
				
				holder.icon.setBackgroundResource(item.iconRes);
				holder.title.setText(item.title);
				holder.subtitle.setText(item.subtitle);
				
				// Each bind sets a new listener that captures that item, so a recycled holder
				// opens the activity for the entry it now shows.
				holder.itemView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = null;
						if (item.type == 1) {
							it = new Intent(activity, ReplaceIconActivity.class);
							
						} else if (item.type == 2) {
							it = new Intent(activity, MaskSelectActivity.class);
						}
						
						// LockHelper.addFlagsForPermission adjusts the intent before it is started
						// from the activity cached in initItems.
						LockHelper.addFlagsForPermission(it);
						activity.startActivity(it);
						if (activity != null) {
							activity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
						}
						
					}
				});
			}
		}
		@Override
		public ItemHolder onCreateViewHolder(ViewGroup  parent, int viewType) {
			
			// Inflated with the parent and false, so the row gets the parent's layout params but
			// is not attached; RecyclerView attaches it itself.
			ItemHolder itemHolder = new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.layout_senior_list_item, parent, false));
			
			
			return itemHolder;
		}

	}
	
	/**
	 * Inflates and sets up only when there is no root view yet. The kept view is removed from its
	 * old parent on every call, because a view can have only one parent.
	 */
	private void ensureRootView(LayoutInflater inflater) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_senior, null);
			initFragment();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
	}
	
	/**
	 * The list uses a vertical LinearLayoutManager; photo and video are plain views in the same
	 * layout, not list entries.
	 */
	private void initRecyclerView() {
		recyclerView = (RecyclerView)rootView.findViewById(R.id.senior_listview);
        
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        
        recyclerView.setLayoutManager(llm);
        
        adapter = new SeniorAdapter(seniorItems);
        recyclerView.setAdapter(adapter);
        
        View photo = rootView.findViewById(R.id.photo);
        photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts from the activity cached in initItems; the transition goes through the
				// current getActivity() and is skipped when the fragment is detached.
				Intent it = new Intent(activity, PhotoEncryptActivity.class);
				
				LockHelper.addFlagsForPermission(it);
				activity.startActivity(it);
				Activity act = getActivity();
				if (act != null) {
					act.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
				}
			}
		});
        
        View video = rootView.findViewById(R.id.video);
        video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, VideoEncryptActivity.class);
				LockHelper.addFlagsForPermission(it);
				
				activity.startActivity(it);
				Activity act = getActivity();
				if (act != null) {
					act.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
				}
			}
		});
        
       
	}
	
	private void initFragment() {
		// Logged once per root view, because ensureRootView calls this only when the view is first
		// made.
		Log.debug("FragmentSenior", "onCreateFragment");
		
		initItems();
		initRecyclerView();
		
	}
}
