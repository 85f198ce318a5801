/*
 * Hosts two tabs in one container, the sticker catalogue and the user's own sets, switched by a
 * SwitcherView. Each switch runs setTabSelection, which builds a single fragment transaction. That
 * transaction hides whichever fragments exist, then either adds the chosen one on first use or
 * shows it again and calls its onVisible. onCreate looks both fragments up by tag before the first
 * selection, so fragments the FragmentManager restored are reused rather than added a second time.
 */
package com.melrerex.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.base.view.SwitcherView;

public class DownloadMemoActivity extends BaseFragmentActivity{
	
	private FragmentManager fragmentManager;
	
	/**贴纸库**/
	private DownloadMemoFragment downloadMemoFragment;
	
	/**我的贴纸**/
	private MyMemoFragment myMemoFragment;
	
	private ImageView backImageView;

	private SwitcherView switcherView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_memo_view);
		initViews();
		fragmentManager = getSupportFragmentManager();
		// These tags must match the ones used by the add calls in setTabSelection.
		downloadMemoFragment = (DownloadMemoFragment) fragmentManager.findFragmentByTag("download_memo");
		myMemoFragment = (MyMemoFragment) fragmentManager.findFragmentByTag("my_memo");
		// Must follow the tag lookups so a restored catalogue fragment is shown rather than added
		// again.
		setTabSelection(0);
	}

	private void initViews() {
		backImageView = (ImageView)findViewById(R.id.iv_back);
		switcherView = (SwitcherView) findViewById(R.id.switcher_view);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Title order fixes the indices: 0 is the catalogue, 1 is the user's sets, matching the
		// cases in setTabSelection.
		switcherView.setItemTitles(new String[] { "贴纸库", "我的贴纸" });
		switcherView.setHasIcon(false);
		switcherView.setOnSwitchListener(new SwitcherView.OnSwitchListener() {
			@Override
			public void doSwitch(int selectedIndex) {
				setTabSelection(selectedIndex);
			}
		});
		switcherView.initItems();
	}
	

	private void setTabSelection(int index) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Hiding everything first leaves only the chosen tab visible; e.g. switching to 1
				// hides the catalogue and shows or adds the user's sets. Any other index only
				// hides both.
				hideFragments(fragmentTransaction);
				switch (index) {
				case 0:
					if (downloadMemoFragment == null) {
						downloadMemoFragment = new DownloadMemoFragment();
						fragmentTransaction.add(R.id.content, downloadMemoFragment, "download_memo");
					}else {
						fragmentTransaction.show(downloadMemoFragment);
						// A fragment restored without its view yet loads its data in onCreateView.
						if (downloadMemoFragment.getView() != null) {
							downloadMemoFragment.onVisible();
						}
					}
					break;
				case 1:
					if (myMemoFragment == null) {
						myMemoFragment = new MyMemoFragment();
						fragmentTransaction.add(R.id.content, myMemoFragment, "my_memo");
					}else {
						fragmentTransaction.show(myMemoFragment);
						if (myMemoFragment.getView() != null) {
							myMemoFragment.onVisible();
						}
					}
					break;
				}
				fragmentTransaction.commit();
			}
		    
	/**
	 * A null field means that tab's fragment has not been created yet, so there is nothing to
	 * hide.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (downloadMemoFragment != null) {
			fragmentTransaction.hide(downloadMemoFragment);
		}
		if (myMemoFragment != null) {
			fragmentTransaction.hide(myMemoFragment);
		}
	}
	
	
    

}
