/*
 * Asks the location service for a single fix that includes an address and a nearby point of
 * interest, then lists those strings; tapping a row returns it to the caller. onCreate wires the
 * list to places and starts the client. The listener detaches and stops the client as soon as the
 * first result comes in, so later fixes never change the list. onDestroy stops the client again in
 * case the screen closes before any result arrives.
 */
package com.melrerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place of a new post (SendNewsActivity, request 1): locates the device once and lists
 * its address and nearby place; the row tapped goes back as the string extra "location".
 */
public class LocationActivity extends BaseActivity {

	private LocationClient locationClient;
	private TextView stateTextView;
	/**
	 * Shared by the adapter and the listener; the adapter wraps this list itself, so changes
	 * appear only after notifyDataSetChanged.
	 */
	private final List<String> places = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view);
		stateTextView = (TextView) findViewById(R.id.tv_location_state);
		ListView listView = (ListView) findViewById(R.id.lv_location);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, places);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position is an index into places, so the chosen row's text is what goes
				// back.
				intent.putExtra("location", places.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// This text shows while waiting and is replaced by the listener's outcome.
		stateTextView.setText(R.string.toast_on_fetch_location);
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		// Without these two options the fix carries no address or point of interest, and the list
		// would always come out empty.
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Detaching first keeps any later fix from replacing the places the user is choosing
			// from.
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
			// Type 167 is the location service's failure.
			if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
				stateTextView.setText(R.string.fail_get_location);
				return;
			}
			// Clearing first keeps the list from growing if a result is ever handled twice.
			places.clear();
			// The point of interest goes first, so when both are present it is row 0 and the
			// address is row 1.
			if (!TextUtils.isEmpty(bdLocation.getPoi())) {
				places.add(bdLocation.getPoi());
			}
			if (!TextUtils.isEmpty(bdLocation.getAddrStr())) {
				places.add(bdLocation.getAddrStr());
			}
			// The failure text also appears for error types other than the server error: such a
			// fix has neither string, so places stays empty. If only the address is present, one
			// row shows and the text is cleared.
			stateTextView.setText(places.isEmpty() ? getString(R.string.fail_get_location) : "");
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		// Covers the case where the user leaves before the listener has stopped the client.
		locationClient.stop();
		super.onDestroy();
	}
}
