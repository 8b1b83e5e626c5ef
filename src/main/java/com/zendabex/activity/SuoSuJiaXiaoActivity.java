/*
 * Lets the user search entries by name and hand one pick back to the caller. The initial text from
 * the DATA_KEY extra, and every later non-empty text change, post the keyword to the
 * get_jiaXiao_name endpoint. parseResult refills two parallel lists: the names shown by the
 * adapter and the ids kept at the same indexes. Tapping a row returns that row's name and id under
 * jiaXiao_Name and jiaXiao_Id with RESULT_OK, which a caller can only read if it started this
 * activity for a result.
 */
package com.zendabex.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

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

/**
 * @ClassName: SuoSuJiaXiaoActivity
 * @Description: 搜索驾校
 */
public class SuoSuJiaXiaoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.bt_back)
    private ImageView back_bt;

    @ViewInject(R.id.et_name)
    private EditText name_et ;

    /**
     * Optional extra holding the starting search text. The watcher is attached before setText, so
     * a non-empty extra triggers a request from the watcher and another from refreshData in
     * doBusiness, both with the same keyword.
     */
    public static final String DATA_KEY = "activity_jiaXiao_input";

    public static final String jiaXiao_Id = "jiaXiao_Id";

    public static final String jiaXiao_Name = "jiaXiao_Name";

    @ViewInject(R.id.lv_jiaXiaoName)
    private ListView mListView;

    /**
     * list holds names and id_list holds ids, always appended together in parseResult, so the
     * entry at index i of one belongs with index i of the other; onItemClick relies on this
     * pairing.
     */
    private List<String> list = new ArrayList<String>();

    private List<String> id_list = new ArrayList<String>();

    private jiaXiaoAdapter adapter;

    @Override
    public int bindLayout() {
        return R.layout.activity_query_jiaxiao;
    }

    @Override
    public void initView(View view) {
        ViewUtils.inject(this);
    }

    @Override
    public void doBusiness(Context context) {
        mListView.setOnItemClickListener(this);
        adapter = new jiaXiaoAdapter(context, list, R.layout.jia_xiao_list_item);
        mListView.setAdapter(adapter);
        name_et.addTextChangedListener(new MyTextW());
        Intent i = getIntent();
        if(i.hasExtra(DATA_KEY)){
            name_et.setText(i.getStringExtra(DATA_KEY));
        }
        // Unlike the watcher, this first call sends the keyword even when it is empty.
        refreshData(name_et.getText().toString());
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        Intent i = new Intent();
        // The clicked row position is used directly as an index into both parallel lists.
        i.putExtra(jiaXiao_Name, list.get(position));
        i.putExtra(jiaXiao_Id, id_list.get(position));
        setResult(RESULT_OK, i);
        finish();
    }

    @OnClick(R.id.bt_back)
    public void onClickListener(View v){
        finish();
    }

    /**
     * keyWord is final so that the response handler can compare it with the current input. For
     * example, if the user types "a" and then "ab", a reply for "a" that arrives after the change
     * is ignored.
     */
    public void refreshData(final String keyWord) {
        RequestParams params = AsyncHttpHelper.getRequestParams();
        params.add("name", keyWord);
        AsyncHttpHelper.post(this, R.string.get_jiaXiao_name, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                // 输入框已改为别的关键字时, 迟到的旧应答不再覆盖列表
                if (!keyWord.equals(name_et.getText().toString())) {
                    return;
                }
                try{
                    // Any parse failure is swallowed here, such as a missing key, a wrong type or
                    // a null body.
                    parseResult(new String(responseBody));
                } catch(Exception e){
                    // 解析中途出错时列表可能已清空或只填了一部分, 仍要通知列表刷新
                    adapter.notifyDataSetChanged();
                }

            }

            // Failures are ignored, so the list keeps showing the previous results.
            @Override public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }
        });
    }

    private void parseResult(String jsonStr) {
        Map<String, Object> map = JSONParser.parse(jsonStr);
        // errorCode is cast to Integer, so an absent or non-integer value throws, and onSuccess
        // catches it.
        int errorCode = ((Integer) map.get("errorCode")).intValue();
        if (errorCode == 0) {
            L.e(map.toString());
            // The lists are cleared only when errorCode is 0. On any other code they keep their
            // old contents and errorInfo is shown, which String.valueOf turns into the text "null"
            // if it is absent.
            list.clear();
            id_list.clear();
            Map<String, Object> result = (Map<String, Object>) map.get("data");
            List<Object> temp_list = (List<Object>) result.get("list");
            for (int i = 0; i < temp_list.size(); i++) {
                Map<String, Object> listMap = (Map<String, Object>) temp_list.get(i);
                // The id is added before the name, so an entry that has an id but no name leaves
                // id_list one element longer than list.
                id_list.add(listMap.get("id").toString());
                list.add(listMap.get("name").toString());
            }
            adapter.notifyDataSetChanged();
        } else {
            T.showShort(this, String.valueOf(map.get("errorInfo")));
        }
    }

    class MyTextW implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            L.e(s.toString());
            // Empty text sends no request, so clearing the box leaves the last results on screen.
            if (!TextUtils.isEmpty(s)) {
                refreshData(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
