/*
 * Shows the venue of the schedule carried in the launch intent on a Baidu map, with an info window
 * holding its name and address, and tracks the device location so the window's guide button can
 * open a walking route. onCreate initializes the map SDK and registers a location listener, and
 * initAll then sets up the map, starts location and places the overlay. LocationReceiver writes
 * currentLocation and address, and the guide click reads them. The lifecycle overrides forward to
 * the MapView and stop the location client on destroy.
 */
package com.melrerex.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.melrerex.tracking.AnalyticsTracker;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.LZNews;
import com.melrerex.util.UIHelper;

public class ScheduLocationActivity extends BaseActivity {
	LZNews news;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the "news" extra, news stays null and no overlay or camera move is made, so only
		// a plain map appears.
		if (getIntent().hasExtra("news")) {
			news=(LZNews)getIntent().getSerializableExtra("news");
		}
		// The Baidu map SDK must be initialized before setContentView inflates the layout's
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		locationClient=new LocationClient(getApplicationContext());
		locationListener=new LocationReceiver();
		// The listener is registered before initAll starts the client, so no early fix is missed.
		locationClient.registerLocationListener(locationListener);
		setContentView(R.layout.schedu_location_view);
		initAll();
	}
	private void initAll(){
		initMap();
		startLocation();
		showLocationOverlay();
	}

	private MapView mapView;
	private BaiduMap baiduMap;
	private void initMap(){
		mapView=((MapView)findViewById(R.id.map_view));
		baiduMap=mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}
	LocationClient locationClient;
	private LocationReceiver locationListener;
	private void startLocation(){
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll is the Baidu map's own coordinate system, so fixes line up with the schedule's
		// map point without conversion.
		option.setCoorType("bd09ll");
		// Asks for a new fix every 1000 ms, which keeps currentLocation and address current while
		// the screen is open.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	LatLng targetLocation;
	LatLng currentLocation;
	String address;
	private void showLocationOverlay(){
		if (news!=null&&news.getSchedule()!=null) {
			targetLocation=new LatLng(news.getSchedule().getLatitude(), news.getSchedule().getLongitude());
			View overView= LayoutInflater.from(this).inflate(R.layout.location_overlay_view, null);
			RelativeLayout rlWhole=(RelativeLayout)overView.findViewById(R.id.rl_whole);
			TextView tvName=(TextView)overView.findViewById(R.id.tv_location_name);
			TextView tvAddress=(TextView)overView.findViewById(R.id.tv_location_address);
			ImageView ivGuide=(ImageView)overView.findViewById(R.id.iv_guide);
			ImageView ivMark=(ImageView)overView.findViewById(R.id.iv_mark);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)rlWhole.getLayoutParams();
			// Sizes the window from the screen width: on a 1080px screen the window is 756px wide
			// and the marker 64 by 92px, a 1.43 aspect ratio.
			params.width=(int)(Define.screenWidth*0.7);
			rlWhole.setLayoutParams(params);
			LinearLayout.LayoutParams paramsMark=(LinearLayout.LayoutParams)ivMark.getLayoutParams();
			paramsMark.width=(int)(Define.screenWidth/100f*6);
			paramsMark.height=(int)(Define.screenWidth/100f*6*1.43);
			ivMark.setLayoutParams(paramsMark);
			ivGuide.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if (targetLocation!=null) {
						// Before the first successful fix, a click only shows a toast and calls
						// start on the client again.
						if (currentLocation==null){
                            UIHelper.ToastMessage(R.string.toast_on_fetch_location);
							if (locationClient!=null) {
								locationClient.start();
							}
						} else {
							try {
								RouteParaOption option=new RouteParaOption();
								option.startName(address);
								option.startPoint(currentLocation);
								option.endPoint(targetLocation);
								option.endName(news.getSchedule().getPoi());
								// Hands the route to the external Baidu Maps app. A missing or too
								// old app raises BaiduMapAppNotSupportNaviException, shown as a
								// toast; any other failure is reported to analytics.
								BaiduMapRoutePlan.openBaiduMapWalkingRoute(option, ScheduLocationActivity.this);
							} catch (BaiduMapAppNotSupportNaviException e) {
                                UIHelper.ToastBadMessage(R.string.toast_unsupport_guid);
							} catch (Exception e) {
								AnalyticsTracker.getInstance().reportError(e.getMessage());
							}
						}
					}
				}
			});
			if (news!=null&&news.getSchedule()!=null) {
				if (!TextUtils.isEmpty(news.getSchedule().getPoi())) {
					tvName.setText(news.getSchedule().getPoi());
				} else {
					tvName.setText("");
				}
				if (!TextUtils.isEmpty(news.getSchedule().getAddress())) {
					tvAddress.setText(news.getSchedule().getAddress());
				} else {
					tvAddress.setText("");
				}
			}else {
				tvName.setText("");
				tvAddress.setText("");
			}
			// Anchors the window at the venue with a y offset of 10.
			InfoWindow window=new InfoWindow(overView, targetLocation, 10);
			baiduMap.showInfoWindow(window);
			// Zoom level 16 centers the camera on the venue at street scale.
			MapStatusUpdate update=MapStatusUpdateFactory.newLatLngZoom(targetLocation, 16);
			baiduMap.animateMapStatus(update);
		}
	}
	@Override
	protected void clearMemory() {

	}
	@Override
	protected void reLoadAfterMemory() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs these lifecycle calls forwarded. The null checks matter because
		// onDestroy clears the field.
		if (mapView!=null) {
			mapView.onResume();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (mapView!=null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView!=null) {
			mapView.onDestroy();
			mapView=null;
		}
		if (locationClient!=null) {
			// Stopping the client ends the 1000 ms scan so no further fixes reach the listener
			// after the screen is gone.
			locationClient.stop();
			locationClient=null;
		}
	}
	private class LocationReceiver implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only successful fixes are stored. The route button reads the
			// latest stored values.
			if (location==null||location.getLocType()==BDLocation.TypeServerError) {
				return;
			}
			// Each fix replaces the previous point and address, so a route always starts from the
			// most recent position.
			currentLocation=new LatLng(location.getLatitude(), location.getLongitude());
			address=location.getAddrStr();
		}
	}
}
