/*
 * Hosts the app's four main screens in one fragment container and switches between them from a row
 * of four image buttons. It also starts the location service each time the activity is created.
 * Each button replaces the container's fragment, pushes that change onto the back stack and moves
 * the highlight through onTabClicked, so the index each button passes must match its position in
 * mButtonList. The selected index survives recreation through the saved state bundle. The back key
 * must be pressed twice within two seconds to close the activity.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.service.LocationService;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends Activity {
	private HomeFragment mHomeFragment;
	private DeliverFragment mDeliverFragment;
	private TraceFragment mTraceFragment;
	private MeFragment mMeFragment;
	
	/**
	 * Buttons are stored at indexes 0 to 3 in the order home, deliver, trace, me; onTabClicked and
	 * the saved "selectedIndex" value both refer to these indexes.
	 */
	private List<ImageButton> mButtonList;
	
	private int mSelectedIndex = 0;
	/**
	 * Time of the last counted back press in milliseconds; starting at zero makes the very first
	 * press always show the prompt.
	 */
	private long mLastBackTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		
		startService(new Intent(this, LocationService.class));
		
		mHomeFragment = new HomeFragment();
		mDeliverFragment = new DeliverFragment();
		mTraceFragment = new TraceFragment();
		mMeFragment = new MeFragment();
		mButtonList = new ArrayList<ImageButton>();
		
		if (findViewById(R.id.fragment_content) != null) {
			// a restored instance already holds its fragment
			if (savedInstanceState == null) {
				getFragmentManager().beginTransaction().add(R.id.fragment_content, mHomeFragment).commit();
			}
		}
		
		ImageButton btnHome = (ImageButton)findViewById(R.id.btnHome);
        ImageButton btnDeliver = (ImageButton)findViewById(R.id.btnDeliver);
        ImageButton btnTrace = (ImageButton)findViewById(R.id.btnTrace);
        ImageButton btnMe = (ImageButton)findViewById(R.id.btnMe);
        
        mButtonList.add(0, btnHome);
        mButtonList.add(1, btnDeliver);
        mButtonList.add(2, btnTrace);
        mButtonList.add(3, btnMe);
        
        // The key must match the one written in onSaveInstanceState; on a fresh start the home tab
        // at index 0 is selected.
        mSelectedIndex = (savedInstanceState == null) ? 0 : savedInstanceState.getInt("selectedIndex");
        // The initial highlight matches the home fragment added above, or the restored one.
        mButtonList.get(mSelectedIndex).setSelected(true);
        
        btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new transaction is built on every click, including a click on the tab already
				// showing, so each click adds one back stack entry.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
	
				transaction.replace(R.id.fragment_content, mHomeFragment);
	    		transaction.addToBackStack(null);
	    		transaction.commit();
	    		
	    		onTabClicked(0);
			}
		});
        
        btnDeliver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
	
				transaction.replace(R.id.fragment_content, mDeliverFragment);
	    		transaction.addToBackStack(null);
	    		transaction.commit();
	    		
	    		onTabClicked(1);
			}
		});
        
        btnTrace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
	
				transaction.replace(R.id.fragment_content, mTraceFragment);
	    		transaction.addToBackStack(null);
	    		transaction.commit();
	    		
	    		onTabClicked(2);
			}
		});
        
        btnMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
	
				transaction.replace(R.id.fragment_content, mMeFragment);
	    		transaction.addToBackStack(null);
	    		transaction.commit();
	    		
	    		onTabClicked(3);
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore which button is highlighted after recreation.
		outState.putInt("selectedIndex", mSelectedIndex);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=0 shows the prompt and stores t; a second press at t=1500
			// gives 1500, not over 2000, so the activity finishes; a press at t=2500 instead shows
			// the prompt again and restarts the window.
			if (System.currentTimeMillis() - mLastBackTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mLastBackTime = System.currentTimeMillis();
				
				// Consuming the first press keeps it from reaching the default back handling.
				return true;
			} else {
				finish();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Moves the highlight from the current button to the one at nIndex, so exactly one button
	 * stays selected; clicking the tab already selected changes nothing here.
	 */
	private void onTabClicked(int nIndex) {
		if (mSelectedIndex != nIndex) {
			this.mButtonList.get(mSelectedIndex).setSelected(false);
			this.mButtonList.get(nIndex).setSelected(true);
			
			mSelectedIndex = nIndex;
		}
	}
}
