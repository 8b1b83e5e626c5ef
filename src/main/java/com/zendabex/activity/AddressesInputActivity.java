/*
 * Lets the user pick one address on a Baidu map and submit it to the server. onCreate binds the
 * views, attaches the listeners, then builds the map, starts location and creates the search
 * clients, in that order. Tapping the map reverse-geocodes the point; a keyword search drops POI
 * markers; tapping a marker selects it. Each selection fills the text field, swaps the search
 * button for the confirm button and writes the single shared address_entity. Confirming shows a
 * dialog, sends the address through AddJieCheAddressService, and dataCallBack closes the screen
 * when the server reports success.
 */
package com.zendabex.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.ddbb.services.AddJieCheAddressService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressesInputActivity extends MBaseActivity implements	
 	View.OnClickListener, BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener, BaiduMap.OnMarkerClickListener,HttpAysnResultInterface {

	/**
	 * Set to this in onCreate; onClick uses it for the empty-keyword toast.
	 */
	private Context context;
	
	private ImageView return_iv;
	
	private RelativeLayout map_layout;
	
	private EditText et;
	
	private Button sureBtn;
	
	private Button search_bt;
	
	private MapView mMapView;
	
	private BaiduMap mBaiduMap;
	
	/**
	 * Rebuilt from the same drawable on every addOverlay call.
	 */
	private BitmapDescriptor iconOverlay;
	
	/**
	 * Started in initLocation and stopped in onDestroy.
	 */
	LocationClient mLocClient;
	
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * The one Address the confirm button submits; saveAddress overwrites it on every selection
	 * instead of replacing it, so the dialog always shows the latest pick.
	 */
	private Address address_entity;
	
	private BaiduMapOptions options;
	
	private SuggestionSearch mSuggestionSearch;
	
	private PoiSearch mPoiSearch = null;
	
    /**
     * Never changed in this class, so every keyword search asks for page 0 of the results.
     */
    private int load_Index = 0;

	private GeoCoder mSearch = null;
	
	/**
	 * tv is one reused view: each info window shown by onMarkerClick or onGetPoiDetailResult just
	 * replaces its text.
	 */
	InfoWindow mInfoWindow;
	TextView tv ;
	
    private Address address;

	/**
	 * Bundle key under which every marker added here stores its Address; onMarkerClick reads it
	 * back with the same key.
	 */
	public final static String address_key = "address_key";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Android framework rejects window features requested after setContentView, so this
        // call must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_addresses);
        context = this;
        // initView must run before addListener and initData, because both use the views it looks
        // up, including map_layout.
        initView();
        addListener();
        initData();
    }

    private void initView() {
    	return_iv = (ImageView) findViewById(R.id.top_return_iv);
    	map_layout = (RelativeLayout) findViewById(R.id.map_layout);
    	et = (EditText) findViewById(R.id.addresses_input_et);
    	sureBtn = (Button) findViewById(R.id.sure_btn);
    	search_bt = (Button) findViewById(R.id.bt_search);
	}

	private void addListener() {
		return_iv.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		search_bt.setOnClickListener(this);
		// Touching the text field switches to search mode; each selection path switches back by
		// hiding search_bt and showing sureBtn.
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search_bt.setVisibility(View.VISIBLE);
				sureBtn.setVisibility(View.GONE);
			}
		});
	}

	private void initData() {
		// The MapView is built in code at zoom 14 with no compass or zoom buttons, then made to
		// fill map_layout.
		MapStatus ms = new MapStatus.Builder().zoom(14).build();
		options = new BaiduMapOptions().mapStatus(ms).compassEnabled(false).zoomControlsEnabled(false);
	    mMapView = new MapView(this, options);
	    mBaiduMap = mMapView.getMap();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        map_layout.addView(mMapView, params);
	    mBaiduMap.setOnMapClickListener(this);
	    mBaiduMap.setOnMarkerClickListener(this);
		// Location starts only after mBaiduMap is assigned, because MyLocationListenner writes to
		// it.
		initLocation();
	    
	    initInfoWindowsTxt();
	    
	    mSuggestionSearch = SuggestionSearch.newInstance();
	    mSuggestionSearch.setOnGetSuggestionResultListener(listener);
	    
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        
	    // 初始化地址搜索服务
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
	    // Created after the listeners are set, but no search result can arrive before initData
	    // returns.
	    address_entity = new Address();
	}

	private void initLocation() {
		mLocClient = new LocationClient(this);
	 	mLocClient.registerLocationListener(myListener);
	  	
	  	// GPS is on, coordinates come as bd09ll, and address details are requested with each fix.
	  	LocationClientOption option = new LocationClientOption();
	  	option.setOpenGps(true);// 打开gps
	  	option.setCoorType("bd09ll"); // 设置坐标类型
	    option.setIsNeedAddress(true);
	   	mLocClient.setLocOption(option);
	   	mLocClient.start();
	}
	
	public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("tag","onReceiveLocation");
            MyLocationData locData = new MyLocationData.Builder()
            .accuracy(location.getRadius())
            .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            
            LatLng ll = new LatLng(location.getLatitude(),  location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }
	
	
	/**
	 * White text on the location_tips background with padding in pixels, used as the info-window
	 * content.
	 */
	public void initInfoWindowsTxt(){
		tv = new TextView(this);
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setBackgroundResource(R.drawable.location_tips);
		tv.setPadding(30, 20, 30, 30);
	}
	
	/**
	 * Clears all overlays and any info window, adds one marker per Address with the Address in its
	 * extra info, then pans to the first. Example: three POIs give three markers and the map
	 * centres on the first; an empty list leaves the map cleared and unmoved.
	 */
	public void addOverlay(List<Address> addresses){
		iconOverlay = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		mBaiduMap.clear();
		for (Address entity : addresses) {
			LatLng latLng = new LatLng(entity.getLatitude(), entity.getLongitude());
			OverlayOptions option = new MarkerOptions().position(latLng).zIndex(5).icon(iconOverlay);
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));		
			Bundle bd = new Bundle();
			bd.putSerializable(address_key, entity);
			mMarker.setExtraInfo(bd);
		}
		
		if (addresses.size()>=1) {
			MapStatusUpdate u = MapStatusUpdateFactory .newLatLng(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()));
			mBaiduMap.animateMapStatus(u);
		}

	}
	
	/**
	 * Writes into address_entity, which onClick passes to addAddress.
	 */
	public void saveAddress(String address, double latitude, double longitude){
		address_entity.setAddress(address);
		address_entity.setLatitude(latitude);
		address_entity.setLongitude(longitude);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.sure_btn:
			addAddress(address_entity);
			break;
		case R.id.bt_search:
            // The keyword is trimmed, so input made only of spaces counts as empty and only shows
            // a toast.
            String keyWord = et.getText().toString().trim();
            if (TextUtils.isEmpty(keyWord)) {
                T.showShort(context,"请输入关键字");
                return;
            }
            // Old markers go now; matches are drawn later in poiListener.onGetPoiResult, since the
            // search is asynchronous.
            mBaiduMap.clear();
            mPoiSearch.searchInCity((new PoiCitySearchOption()).city("").keyword(keyWord).pageNum(load_Index));
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapClick(LatLng latlng) {
		mBaiduMap.hideInfoWindow();
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
	}

    @Override
	public boolean onMapPoiClick(MapPoi arg0) {
	    Log.e("tag","onMapPoiClick");
		return false;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	    L.e("根据地址获得经纬度");
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }

        Marker mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(
			BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		Bundle bundle = new Bundle();
		// The second constructor argument is left null; only the text and coordinates are stored.
		Address address = new Address(result.getAddress(), null, result.getLocation().latitude, result.getLocation().longitude);
		bundle.putSerializable(address_key, address);
		mMarker.setExtraInfo(bundle);
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	    Log.e("tag","编码");
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
        
        mBaiduMap.clear();
		Marker mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(
		BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		et.setText(result.getAddress());
		search_bt.setVisibility(View.GONE);
		sureBtn.setVisibility(View.VISIBLE);
		saveAddress(result.getAddress(), result.getLocation().latitude, result.getLocation().longitude);
		Bundle bundle = new Bundle();
		Address address = new Address(result.getAddress(), null, result.getLocation().latitude, result.getLocation().longitude);
		bundle.putSerializable(address_key, address);
		mMarker.setExtraInfo(bundle);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
	}
	
    /**
     * Handles keyword-search results and POI detail results.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			 // On success each PoiInfo becomes an Address holding only its address text and
			 // location, and addOverlay draws the whole list; any error shows a not-found toast.
			 if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                 mBaiduMap.clear();
                 List<PoiInfo> allPoi = result.getAllPoi();
                 List<Address> list = new ArrayList<Address>();
                 Address entity = null;
                 for (int i = 0; i < allPoi.size(); i++) {
                	 entity = new Address();
                	 entity.setAddress(allPoi.get(i).address);
                	 entity.setLatitude(allPoi.get(i).location.latitude);
                	 entity.setLongitude(allPoi.get(i).location.longitude);
                	 list.add(entity);
				}
                 addOverlay(list);
                 return;
             }
			T.showShort(AddressesInputActivity.this, "未找到结果");
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			  if (result.error != SearchResult.ERRORNO.NO_ERROR) {
	                Toast.makeText(AddressesInputActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
	            } else {
				tv.setText(result.getName());
				LatLng latlng = result.getLocation();
				// The -57 y offset places the window that many pixels above the point.
				mInfoWindow = new InfoWindow(tv, latlng, -57);
				mBaiduMap.showInfoWindow(mInfoWindow);
				search_bt.setVisibility(View.GONE);
				sureBtn.setVisibility(View.VISIBLE);
				et.setText(result.getAddress());
				saveAddress(result.getAddress(), result.getLocation().latitude, result.getLocation().longitude);
			}
		}
    };
    
    /**
     * For each suggestion with a non-null key, a new GeoCoder geocodes that key in a fixed city
     * and reports to onGetGeoCodeResult. Example: three usable suggestions start three requests
     * and can add up to three markers.
     */
    private OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
    	
		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
				if (info.key != null) {
					// 初始化地址搜索服务
		        	GeoCoder search = GeoCoder.newInstance();
		        	search.setOnGetGeoCodeResultListener( AddressesInputActivity.this);
		        	String cityName = "上海";
		        	search.geocode((new GeoCodeOption()).city(cityName).address(info.key));
				}
			}

		}
		
	};

	/**
	 * Nothing is sent until the user accepts the dialog; the reply reaches dataCallBack, because
	 * this activity is the callback and ADD_ADDRESS is the tag.
	 */
	public void addAddress(final Address result){
		DialogUtil.showDialogCallback(this, "确定添加:" + result.getAddress() + "为接车地址", new DialogUtil.DialogListener() {
            @Override
            public void onClickPositive() {
            	AddJieCheAddressService service = new AddJieCheAddressService(AddressesInputActivity.this,HttpTagConstantUtils.ADD_ADDRESS, AddressesInputActivity.this);
				service.requestNet(result.getAddress(), result.getLatitude(), result.getLongitude());
            }
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.e("tag","onMarkerClick");	
		Address result = (Address) marker.getExtraInfo().getSerializable(address_key);
		et.setText(result.getAddress());
		search_bt.setVisibility(View.GONE);
		sureBtn.setVisibility(View.VISIBLE);
		saveAddress(result.getAddress(), result.getLatitude(), result.getLongitude());
		tv.setText(result.getAddress());
		LatLng latlng = new LatLng(result.getLatitude(), result.getLongitude());
		mInfoWindow = new InfoWindow(tv, latlng, -57);
		mBaiduMap.showInfoWindow(mInfoWindow);
		return true;
	}
	
	@Override
	public void dataCallBack(Object tagObject, Object result,boolean complete) {
		if (complete) {
			try {
				// The tag must match the ADD_ADDRESS passed to AddJieCheAddressService in addAddress; a
				// response with any other tag is ignored. An errorCode of 0 closes the screen, and
				// any other code shows the server's errorInfo.
				if ((Integer) tagObject == HttpTagConstantUtils.ADD_ADDRESS) {
					// The response's string form is parsed as JSON. optInt and optString fall back
					// to defaults instead of throwing when a key is missing.
					JSONObject obj = new JSONObject(result.toString());
					if ((obj.optInt("errorCode") == 0)) {
						Toast.makeText(AddressesInputActivity.this,"添加接车地址成功", Toast.LENGTH_SHORT).show();
						finish();
					} else{
						Toast.makeText(AddressesInputActivity.this,obj.optString("errorInfo"), Toast.LENGTH_SHORT).show();
					}
				} 
			} catch (Exception e) {

			}
		} else {
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The MapView is not managed by the layout inflater, so the activity forwards pause and
		// resume to it by hand.
		mMapView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 随界面一起释放地图, 定位和各搜索
		mMapView.onDestroy();
		mLocClient.stop();
		mSuggestionSearch.destroy();
		mPoiSearch.destroy();
		mSearch.destroy();
	}
	
}
