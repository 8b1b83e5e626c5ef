/*
 * Shows a paged, pull-to-refresh list of unquoted requests near the device's position, and lets
 * the user send a quote for an entry or dismiss it. Loading waits for a position: locate starts
 * the location client, its listener stores the coordinates and calls refresh, and every list
 * request sends them with the page number. One ResponseHandler class serves all three requests,
 * and its tag picks the branch. The handler reads the shared current_action and currentPage that
 * refresh and loadMore set. A successful quote or dismissal reloads the list from page one.
 */
package com.zendabex.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.zendabex.activity.ApplyRequestActivity;
import com.zendabex.adapter.ConsultAdapter;
import com.zendabex.base.BaseFragment;
import com.zendabex.utils.StringUtil;
import com.zendabex.widget.CustomEditTextShowNum;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报价 fragment
 */
public class ConsultFragment extends BaseFragment {
	/**
	 * Loading area reused for the empty-list message: any response hides it, and a list request
	 * that returns no rows shows it again with that message.
	 */
	private LinearLayout progressBarLay;
	private MyProgressBar progressBar;
	private TextView proMsg;

    private PopupWindow mPopupWindow;
    private Context context;
    //待报价列表
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * The same list instance is handed to ConsultAdapter, so rows are changed here in place and
	 * then announced with notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>(); // 保存数据
	
	private LocationClient mLocClient;
	
	private ConsultAdapter adapter;
	
	/**
	 * fromUserId is set by the quote or cancel callback of the row clicked last and is read again
	 * when a quote is submitted; price and getInDays only prefill the popup.
	 */
	private String fromUserId = "", price = "", getInDays = "";
    /**
     * Sent as autoNearFlag with each quote; nothing resets it when the popup reopens, so it keeps
     * the last choice.
     */
    String sendTypeStr = "0";//默认对应pop_quote_zxqw_radio

	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;

	/**
	 * Records whether refresh or loadMore started the latest list request; the success path reads
	 * it to replace or append rows, and the failure path reads it to undo a page advance.
	 */
	private int current_action = action_refresh;
	private int pageSize = 20;
	/**
	 * Page numbers start at 1: refresh resets this, and loadMore advances it, e.g. a refresh then
	 * two pulls up send pageNo 3 with pageSize 20.
	 */
	private int currentPage = 1;

	/**
	 * Passed to ResponseHandler so one handler class can tell which request it is answering.
	 */
	private final int TAG_GET_LIST = 1;
	private final int TAG_QUOTE = 2;
	private final int TAG_CANCLE = 3;

    //报价弹出框控件
    private TextView priceTv, timeTv;
    private CustomEditTextShowNum words;

	// 定位相关
	private LatLng mLatLng;
	/**
	 * Single listener registered with the location client in locate; its callback fills mLatLng
	 * and starts the first load.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected View initFragmentView() {
        View view = getInflater().inflate(R.layout.fragment_apply_request, null);
		context = getActivity();
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.apply_request_listview);
		progressBarLay = (LinearLayout) view.findViewById(R.id.progressBar_lay);
		progressBar = (MyProgressBar) view.findViewById(R.id.pro_probar);
		proMsg = (TextView) view.findViewById(R.id.pro_txt);
		
		// BOTH enables pull down for refresh and pull up for loadMore, through the
		// OnRefreshListener2 registered below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(30);
		
		// Proxy for the header layout only, so the label shows on pull-down; it holds the time the
		// view was built and is not updated afterwards.
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// 设置最后更新时间
		startLabels.setLastUpdatedLabel(label);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
        return view;
	}

	@Override
	public void initData() {
		super.initData();
		locate();
		// initEvent attaches listeners to this adapter and to the popup views built here, so
		// initData has to run before it.
		adapter = new ConsultAdapter(context, mList);
		mListView.setAdapter(adapter);
        initPopupWindow();
	}

	@Override
	public void initEvent() {
		super.initEvent();
        //报价
        adapter.setmOnQuoteListener(new ConsultAdapter.OnQuoteListener(){
            @Override
            public void onQuote(Bundle datas) {
                fromUserId = datas.getString("fromUserId");
                price = datas.getString("price");
                getInDays = datas.getString("getInDays");
                priceTv.setText(price);
                timeTv.setText(getInDays);
                mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                backgroundAlpha(0.4f);
            }
        });
        adapter.setmOnCancleListener(new ConsultAdapter.OnCancleListener() {  //取消
            @Override
            public void onCancle(Bundle datas) {
                // Dismissing a row posts only its user id; on success the handler reloads from
                // page one.
                fromUserId = datas.getString("fromUserId");
                RequestParams params = AsyncHttpHelper.getRequestParams();
                params.put("fromUserId", fromUserId);
                AsyncHttpHelper.post(context, R.string.unquote_coach_cancel, params,
                        new ResponseHandler(TAG_CANCLE));
            }
        });
	}

    /**
     * Builds the quote popup once; its views are kept in fields so onQuote can prefill them and
     * the submit button can read them back.
     */
    private void initPopupWindow(){
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mPopupWindowView = mLayoutInflater.inflate(R.layout.view_pop_quote, null);
        priceTv = (TextView) mPopupWindowView.findViewById(R.id.pop_quote_price);
        timeTv = (TextView) mPopupWindowView.findViewById(R.id.pop_quote_time);
        RadioGroup sendTypeRg = (RadioGroup) mPopupWindowView.findViewById(R.id.pop_quote_sendType_rg);
        words = (CustomEditTextShowNum) mPopupWindowView.findViewById(R.id.pop_quote_words);
        Button submitBtn = (Button) mPopupWindowView.findViewById(R.id.pop_quote_submit);

        words.setMaxNum(20);
        words.setContentHint("想对学员说点什么？");

        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(mPopupWindowView);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, with the background drawable set below, lets back or a touch outside dismiss
        // the popup, which runs the dismiss listener.
        mPopupWindow.setFocusable(true);
        // 半透明背景
        ColorDrawable dw = new ColorDrawable(0x88000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss() {
                // popupWindow消失时恢复背景透明度
                backgroundAlpha(1f);
            }
        });
        
        // Maps the two radio buttons to "0" and "1"; any other checked id leaves the previous
        // value.
        sendTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.pop_quote_zxqw_radio) {
					sendTypeStr = "0";
				} else if(checkedId == R.id.pop_quote_jjjs_radio) {
					sendTypeStr = "1";
				}
			}
		});

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price and days are read back from the popup's text views, not from the price and
                // getInDays fields.
                String priceStr = priceTv.getText().toString().trim();
                String timeStr = timeTv.getText().toString().trim();
                String wordsStr = words.getContentText();
                
                RequestParams params = AsyncHttpHelper.getRequestParams();
                params.put("fromUserId", fromUserId);
                params.put("price", priceStr);
                params.put("getInDays", timeStr);
                params.put("autoNearFlag", sendTypeStr);
                params.put("coachStudentContent", wordsStr);
                AsyncHttpHelper.post(context, R.string.confirm_quote, params,
                        new ResponseHandler(TAG_QUOTE));
            }
        });

    }

    // 添加背景透明效果
    public void backgroundAlpha(float bgAlpha) {
        // Dims the whole activity window behind the popup: 0.4 when it opens, and 1 restores it on
        // dismiss.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

	// 刷新
	public void refresh() {
		// Page one plus action_refresh makes the success handler clear mList before adding rows.
		current_action = action_refresh;
		currentPage = 1;
		onRefresh(currentPage);
	}
	
	// 加载更多
	private void loadMore() {
		current_action = action_loadMore;
		// Advanced before the request; an empty page in the response ends load-more.
		currentPage++;
		onRefresh(currentPage);
	}

	public void onRefresh(int pageNo) {
        // 还没有定位结果(定位未返回或失败)时先定位, 定位成功后由监听刷新列表
        if (mLatLng == null) {
            // No request is sent on this path, so the pull spinner is stopped here instead of by a
            // response.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
            mLocClient.start();
            return;
        }
        RequestParams params = AsyncHttpHelper.getRequestParams();
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("latitude", mLatLng.latitude + "");
        params.put("longitude", mLatLng.longitude + "");
        AsyncHttpHelper.post(context, R.string.apply_request_unquote_list, params, new ResponseHandler(TAG_GET_LIST));
	}
    
    /**
     * Creates and starts the location client; bd09ll asks for latitude and longitude in Baidu's
     * coordinate system, and the list request then sends those values.
     */
    private void locate() {
		// 定位初始化
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
    }

	// 定位SDK监听函数
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e("tag", "onReceiveLocation");
			// A null fix leaves mLatLng unset, so the next refresh starts locating again.
			if (location == null) {
				T.showShort(context, "定位失败");
			} else {
				mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				refresh();
			}
			// Stopped after every callback, with or without a fix; onRefresh restarts it while no
			// position is stored.
			mLocClient.stop();
		}

	}
	
	class ResponseHandler extends AsyncHttpResponseHandler {
		private int tag;

		public ResponseHandler(int tag) {
			this.tag = tag;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Both outcomes first hide the loading area and end any running pull gesture.
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// 加载更多失败时退回页码, 再上拉仍加载这一页
			if (tag == TAG_GET_LIST && current_action == action_loadMore) {
				currentPage--;
			}
			T.showShort(context, "网络请求失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			try {
                JSONObject resultObj = new JSONObject(new String(responseBody));
                // A nonzero errorCode skips every branch and shows the server's errorInfo text.
                if (resultObj.getInt("errorCode") == 0) {
					switch (tag) {
					case TAG_GET_LIST://获取列表
						// Refresh replaces the list: rows are cleared before the new page is
						// checked, so an empty first page leaves an empty list.
						if (current_action == action_refresh) {
							mList.clear();
						}else if(current_action ==  action_loadMore){
                            // Empty data or an empty page ends load-more without touching mList.
                            if (StringUtil.isNullString(resultObj.getString("data"))) {
                                T.showShort(context, "已经没有更多");
                                break;
                            }else if (resultObj.getJSONArray("data").length() == 0) {
                                T.showShort(context, "已经没有更多");
                                break;
                            }
						}
                        JSONArray array = resultObj.getJSONArray("data");
                        // Only a refresh gets here with an empty array, because load-more has
                        // already broken out above; the activity's count is set to 0.
                        if (array.length() <= 0) {
							progressBarLay.setVisibility(View.VISIBLE);
							proMsg.setText("暂无数据");
							progressBar.setVisibility(View.GONE);
							((ApplyRequestActivity)getActivity()).setRemindNum(1, 0);
							adapter.notifyDataSetChanged();
                            break;
                        }
                        // Each element is parsed into a map and appended, e.g. a 20-row first page
                        // and then a 5-row second page leave 25 rows, and 25 goes to setRemindNum.
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> map = JSONParser.parse(array.getString(i));
                            mList.add(map);
                        }
                        ((ApplyRequestActivity)getActivity()).setRemindNum(1, mList.size());
                        adapter.notifyDataSetChanged();
                        break;
					case TAG_QUOTE://报价
						T.showShort(context, "报价成功");
						// Closing the popup runs its dismiss listener, which restores the window
						// alpha, before the list reloads from page one.
						mPopupWindow.dismiss();
						refresh();
						break;
					case TAG_CANCLE://取消
						T.showShort(context, "已忽略");
						refresh();
						break;
					default:
						break;
					}
                } else {
                    T.showShort(context, resultObj.getString("errorInfo"));
                }
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
