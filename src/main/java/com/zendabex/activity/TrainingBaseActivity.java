/*
 * Lets the user search training bases by name and pick one, returning its name and id to the
 * calling screen. Each text change in the search box, and the initial text from the Intent, posts
 * the keyword to the server, and parseResult refills two parallel lists: names shown by the
 * adapter and ids at the same index. Tapping a row returns both values under jidi_Name and jidi_Id
 * with RESULT_OK and closes the screen.
 */
package com.zendabex.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.ddbb.adapter.jiaXiaoAdapter;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class TrainingBaseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.top_title_tv)
	private TextView titleText;
	@ViewInject(R.id.top_return_iv)
	private ImageView returnBtn;

	@ViewInject(R.id.trainingbase_listview)
	private ListView mListView;
	@ViewInject(R.id.trainingbase_name)
	private EditText queryName;

	private jiaXiaoAdapter adapter;
	/**
	 * Parallel lists: index i of list and id_list describe the same base, since parseResult clears
	 * and fills them together.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> id_list = new ArrayList<String>();

	public static final String jidi_Name = "jidi_name";
	public static final String jidi_Id = "jidi_id";
	public static final String DATA_KEY = "activity_jidi_input";

	@Override
	public int bindLayout() {
		return R.layout.activity_query_trainingbase;
	}

	@Override
	public void initView(View view) {
		ViewUtils.inject(this);
	}

	@Override
	public void doBusiness(final Context mContext) {
		titleText.setText("训练基地");
		mListView.setOnItemClickListener(this);
		adapter = new jiaXiaoAdapter(mContext, list, R.layout.jia_xiao_list_item);
		mListView.setAdapter(adapter);
		queryName.addTextChangedListener(new MyTextW());
		Intent i = getIntent();
		if (i.hasExtra(DATA_KEY)) {
			// Setting the text fires the watcher, which already requests data; the explicit
			// refreshData below still runs and also covers the case with no extra, where the
			// keyword is empty.
			queryName.setText(i.getStringExtra(DATA_KEY));
		}
		refreshData(queryName.getText().toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		// position indexes both lists, relying on the adapter showing list in the same order.
		i.putExtra(jidi_Name, list.get(position));
		i.putExtra(jidi_Id, id_list.get(position));
		setResult(RESULT_OK, i);
		finish();
	}

	@OnClick(R.id.top_return_iv)
	public void onClickListener(View v) {
		finish();
	}

	class MyTextW implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			refreshData(s.toString());
		}
	}

	/**
	 * 刷新网络数据
	 */
	public void refreshData(final String keyWord) {
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.add("traningBaseName", keyWord);
		AsyncHttpHelper.post(this, R.string.get_base_area, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 输入框已改为别的关键字时, 迟到的旧应答不再覆盖列表
						if (!keyWord.equals(queryName.getText().toString())) {
							return;
						}
						try {
							// Parse errors are swallowed.
							parseResult(new String(responseBody));
						} catch (Exception e) {
							// 解析中途出错时列表可能已清空或只填了一部分, 仍要通知列表刷新
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						T.showShort(context, "网络请求失败");
					}
				});
	}

	/**
	 * 解析返回结果
	 * 
	 * @param jsonStr
	 *            Json字符串
	 */
	@SuppressWarnings("unchecked")
	private void parseResult(String jsonStr) {

		Map<String, Object> map = JSONParser.parse(jsonStr);

		// errorCode must arrive as an Integer; any other type throws ClassCastException, which the
		// caller catches.
		int errcode = (Integer) map.get("errorCode");

		if (errcode == 0) {
			L.e(map.toString());
			// Cleared only on success, so an error reply keeps the previous results.
			list.clear();
			id_list.clear();

			List<Object> temp_list = (List<Object>) map.get("data");

			for (int i = 0; i < temp_list.size(); i++) {
				Map<String, Object> listMap = (Map<String, Object>) temp_list
						.get(i);
				// A row without id or traningBaseName throws a NullPointerException, leaving both
				// lists filled up to that row.
				id_list.add(listMap.get("id").toString());
				list.add(listMap.get("traningBaseName").toString());
			}
			adapter.notifyDataSetChanged();

		} else {
			// String.valueOf avoids an exception when errorInfo is absent and shows "null"
			// instead.
			T.showShort(this, String.valueOf(map.get("errorInfo")));
		}
	}
}
