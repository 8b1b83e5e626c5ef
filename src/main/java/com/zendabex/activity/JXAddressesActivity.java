/*
 * Puts the Address received in the intent on a Baidu map, centred on it at zoom 14, with a marker
 * and an address info window open from the start. The MapView is built in code only when the extra
 * is present and is then added to map_layout. The activity forwards its pause, resume and destroy
 * calls to it. Without the extra, no map is created and the title stays unset. Tapping the marker
 * rebuilds the info window from text stored in the marker itself; tapping the map hides it.
 */
package com.zendabex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.zendabex.coach.R;

/**
 * 在地图上只读显示通过intent传入的地址（Address，serializable），并以标记和信息窗口显示地址文字。
 */
public class JXAddressesActivity extends MBaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {

	/**
	 * Used both as the intent extra key and as the key in the marker's extra bundle.
	 */
	public	static final String address_key = "address_key";
	private ImageView return_iv;
	private TextView title_tv;
	private RelativeLayout map_layout;

	/**
	 * Both stay null when no address extra was passed, which is why the lifecycle methods check
	 * mMapView.
	 */
	private BaiduMap mBaiduMap;
	private MapView  mMapView;
	private BitmapDescriptor  iconOverlay; 
	
	private BaiduMapOptions options;
	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiaxiao_addresses);
		
		initView();
		
		addListener();
		
		initData();
	}
	
	private void initView(){
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);
		map_layout = (RelativeLayout) findViewById(R.id.map_layout);
		
		Intent i = getIntent();
		// Every map step below depends on this extra.
		if(i.hasExtra(address_key)){
			address = (Address) i.getSerializableExtra(address_key);
			LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
			MapStatus ms = new MapStatus.Builder()
	             .target(latLng)
	             .zoom(14)
	             .build();
			options = new BaiduMapOptions()
								 .mapStatus(ms)
								 .compassEnabled(false)
								 .zoomControlsEnabled(false);
			// Built with the options, so the map opens already centred and zoomed, with the
			// compass and zoom controls turned off.
			mMapView = new MapView(this,options);
			
			mBaiduMap = mMapView.getMap();
			// 构建Marker图标
			iconOverlay = BitmapDescriptorFactory
			    .fromResource(R.drawable.maker);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions()
			    .position(latLng)
			    .zIndex(5)
			    .icon(iconOverlay);
			// 在地图上添加Marker，并显示
			Marker  mMarker = (Marker) mBaiduMap.addOverlay(option);
			// The address text is stored in the marker so that onMarkerClick can rebuild the
			// window from the marker alone.
			Bundle  bundle  = new Bundle();
			bundle.putString(address_key, address.getAddress());
			mMarker.setExtraInfo(bundle);
			
			RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			map_layout.addView(mMapView, params);
			
			mBaiduMap.setOnMarkerClickListener(this);
			mBaiduMap.setOnMapClickListener(this);
			
			// Same text view styling as in onMarkerClick, so the window looks the same at start
			// and after a tap.
			TextView   tv = new TextView(this);
			tv.setText(address.getAddress());
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setBackgroundResource(R.drawable.location_tips);
			tv.setPadding(30, 20, 30, 30);
			LatLng  fLatlng = new LatLng(address.getLatitude(), address.getLongitude());
			InfoWindow  mInfoWindow = new InfoWindow(tv, fLatlng, -57);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
		
		
		
	}
	
	private void addListener (){
		return_iv.setOnClickListener(this);
		
	}
	
	private void initData(){
		// address is set only when the intent carried the extra.
		if(address != null){
			title_tv.setText(address.getAddress() + "");
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The MapView must receive the activity's lifecycle calls; each forward is skipped when no
		// map was built.
		if (mMapView != null) {
			mMapView.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.top_return_iv:
			finish();
			break;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// Reads the bundle attached in initView. The one marker added there always carries it.
		String  addressStr = marker.getExtraInfo().getString(address_key);
		TextView   tv = new TextView(this);
		tv.setText(addressStr);
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setBackgroundResource(R.drawable.location_tips);
		tv.setPadding(30, 20, 30, 30);
		LatLng  latlng = marker.getPosition();
		InfoWindow  mInfoWindow = new InfoWindow(tv, latlng, -57);
		mBaiduMap.showInfoWindow(mInfoWindow);
		// true marks the marker click as handled.
		return true;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// A tap anywhere on the map closes any open info window.
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		// false leaves taps on map points of interest unhandled here.
		return false;
	}
	

}
