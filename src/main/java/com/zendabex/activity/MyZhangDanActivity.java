/*
 * Loads server records in pages of 30 into a pull-to-refresh list. Pulling down reloads page 1 and
 * replaces the rows; pulling up asks for the next page and appends it. Each request gets its own
 * MyHttpListner, which remembers whether it was a refresh or a load-more, and parseResult uses
 * that to choose between replacing and appending. A failed, rejected or unparsable load-more steps
 * currentPage back, so the next pull-up asks for the same page again.
 */
package com.zendabex.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.adapter.MyZhangDanAdapter;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyZhangDanActivity extends MBaseActivity implements View.OnClickListener {
	
	private static final String TAG = "MyOrderActivity--->>";
	
	private ImageView return_iv;
	private TextView title_tv;
	
	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;
	/**
	 * Tells which kind of load the next request is for; each MyHttpListner reads it once when it
	 * is created.
	 */
	private int current_action = action_refresh;
	
	/**
	 * Rows shown by the adapter. parseResult changes this same list in place and then notifies the
	 * adapter, so the list must not be replaced.
	 */
	private List<Object> list;
	private MyZhangDanAdapter adapter;
	private int pageCount = 30;//每一页30条记录
	/**
	 * 1-based page of the latest request; loadMore advances it before sending.
	 */
	private int currentPage = 1;
	
	@ViewInject(R.id.pro_probar)
	private	MyProgressBar mProBar;//进度条
	@ViewInject(R.id.progressBar_lay)
	private LinearLayout progressBarLay;//进度条布局
	@ViewInject(R.id.pro_txt)
	private TextView pro_txt;//进度条文本
	
	@ViewInject(R.id.order_listview)
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_zhangdan);
		initView();
		addListener();
		initData();
	}

	private void initView() {
		// ViewUtils.inject fills the @ViewInject fields; the findViewById calls below assign two
		// of them again from the same ids.
		ViewUtils.inject(this);
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.my_order_tv);
		progressBarLay = (LinearLayout) findViewById(R.id.progressBar_lay);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.order_listview);
		// BOTH turns on pull-down to reload and pull-up to fetch the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);  
		mListView = mPullRefreshListView.getRefreshableView();
		// Proxy for the pull-down header only. Its label shows when the screen was created and is
		// not updated after later refreshes.
		ILoadingLayout startLabels = mPullRefreshListView 
				.getLoadingLayoutProxy(true, false); 
		String label = DateUtils.formatDateTime(MyZhangDanActivity.this, 
				System.currentTimeMillis(), 
				DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE 
				| DateUtils.FORMAT_ABBREV_ALL); 
		startLabels.setLastUpdatedLabel(label);  
		// 设置下拉刷新的listener  
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {  
		// 下拉刷新 
	        @Override 
	        public void onPullDownToRefresh( 
	            PullToRefreshBase<ListView> refreshView) { 
	          refresh();//刷新
	        } 
	        // 上拉刷新
	        @Override 
	        public void onPullUpToRefresh( 
	            PullToRefreshBase<ListView> refreshView) {
	          loadMore();//加载更多
	        } 
	      }); 
	}

	private void addListener() {
		return_iv.setOnClickListener(this);
	}
	
	private void initData() {
		list = new ArrayList<Object>();
		adapter = new MyZhangDanAdapter(this, list);		
		mListView.setAdapter(adapter);
		// The first load runs as a refresh of page 1, after the adapter is attached to the list.
		refresh();
	}
	
		/**
	     * 刷新
	     */
	    public void refresh() 
	    {
	    	//设置当前操作为刷新,设置当前页为首页
	    	current_action=action_refresh;
	    	//设当前页为首页
	    	currentPage=1;
	    	onRefresh(currentPage);
	    }
	    /**
	     * 加载下一页
	     */
	    private void loadMore() 
	    {
	    	//设置当前操作为加载更多
	    	current_action=action_loadMore;
	    	//设置为下一页
	    	currentPage++;
	    	// For example, after page 1 the first pull-up asks for page 2.
	    	onRefresh(currentPage);
	    }
	    public void onRefresh(int pageNo) {
			RequestParams params = AsyncHttpHelper.getRequestParams();
			params.put("pageSize", pageCount);
			params.put("pageNo", pageNo);
			
			// 应答按发出请求时的操作解析 (MyHttpListner 创建时记下 current_action)
			AsyncHttpHelper.post(this, R.string.my_zhangdan, params, new MyHttpListner());
		}
	 @Override
     protected void onDestroy() 
     {
    	 super.onDestroy();
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;

		default:
			break;
		}
	}
	
	class MyHttpListner extends AsyncHttpResponseHandler {
		// 发出这次请求时的操作
		private int action = current_action;
		
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			progressBarLay.setVisibility(View.GONE);
			// 加载更多失败, 页码退回, 下次上拉仍请求这一页
			if (action == action_loadMore) {
				currentPage--;
			}
			// Ends the pull spinner; without this the header or footer stays in its refreshing
			// state.
			if(mPullRefreshListView.isRefreshing()){
        		mPullRefreshListView.onRefreshComplete();
        	}
		}
		
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
			progressBarLay.setVisibility(View.GONE);
			if(mPullRefreshListView.isRefreshing()){
        		mPullRefreshListView.onRefreshComplete();
        	}
			// Passes the action captured at creation, so a refresh reply still replaces rows even
			// if a load-more has started since.
			parseResult(new String(responseBody), action);
		}
	}
    
    //解析服务器返回结果
  			private void parseResult(String result, int action) {
  				try {
  					// Any parse or cast failure below lands in the catch block, which rolls back a
  					// load-more page.
  					Map<String, Object> rootMap = JSONParser.parse(result.toString());
  					mPullRefreshListView.setVisibility(View.VISIBLE);
  					mListView.setVisibility(View.VISIBLE);
  					// errorCode must arrive as an Integer; otherwise the cast throws and the catch
  					// block handles it.
  					if (((Integer) rootMap.get("errorCode")).intValue() == 0) {
  						// Empty-string data means no payload: nothing changes and the adapter is
  						// not notified.
  						if (!"".equals(rootMap.get("data"))) {
  							Map<String, Object> data = (Map<String, Object>) rootMap.get("data");
  							List<Object> temp = (List<Object>) data.get("list");
  							if(temp != null){
  								switch (action)
  			                    {
  			                        //更新 
  			                        case action_refresh:
  			                        	L.e("action_refresh");
  			                            // A refresh replaces all rows with page 1.
  			                            list.clear();
  			                            if(temp.size()>0){list.addAll(temp);}
  			                            // On an empty first page the spinner is hidden and the
  			                            // progress layout is reused to show 暂无数据.
  			                            if(list.size()==0){
      										mProBar.setVisibility(View.GONE);
      										progressBarLay.setVisibility(View.VISIBLE);
      										pro_txt.setText("暂无数据");
      									}
  			                            
  			                            break;
  			                        //分页
  			                        case action_loadMore:
  			                        	L.e("action_loadMore");
  			                            //没有更多页时不再追加
  			                            if(((Integer) data.get("totalPage")).intValue() < currentPage)
  			                            {
  			                                // For example, with totalPage 2, a pull-up from page 2
  			                                // makes currentPage 3; since 2 < 3, only the message
  			                                // shows and no rows are appended.
  			                                T.showShort(MyZhangDanActivity.this, "已经没有更多");
  			                                break;
  			                            }
  			                            //设置分页所需的内容
  				              				if (temp != null && temp.size()>0) {
  												list.addAll(temp);
  											}
  			                            break;
  			                    }
  			                    // Runs for both actions whenever the list in the reply is
  			                    // non-null.
  			                    adapter.notifyDataSetChanged();
  							}
  							
  						}
  					} else {
  						// On a server error its errorInfo is shown and a load-more step is undone.
  						ToastUtil.showNormalToast(this, rootMap.get("errorInfo").toString());
  						if (action == action_loadMore) {
  							currentPage--;
  						}
  					}
  				} catch (Exception e) {
  					// 应答无法解析, 加载更多的页码退回
  					if (action == action_loadMore) {
  						currentPage--;
  					}
  					L.e(e.toString());
  				}
  			}
}
