/*
 * Chat-style complaint screen that loads the conversation, shows it through a MessageAdapter and
 * sends typed text. Both requests answer through dataCallBack and are told apart by their tag. A
 * successful send clears the input and reloads the whole list.
 */
package com.zendabex.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrolor.ddbb.entity.ComplainEntity;
import com.dorrolor.ddbb.entity.ComplainRootEntity;
import com.dorrolor.ddbb.services.AddComplainService;
import com.dorrolor.ddbb.services.GetComplainListService;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.utils.T;
import com.dorrolor.zendabex.coach.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zendabex.adapter.MessageAdapter;
import com.zendabex.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉与反馈: 与客服的对话, 发送文字
 */
public class MyComplainActivity extends BaseActivity implements HttpAysnResultInterface {

	private static final int TAG_LIST = 1;
	private static final int TAG_ADD = 2;
	/**
	 * Passed as the second argument of every send request.
	 */
	private static final int TXT = 1;

	@ViewInject(R.id.complain_listview)
	private ListView listView;
	@ViewInject(R.id.complain_input_et)
	private EditText inputEt;

	/**
	 * Shared with the adapter by reference, so it must be cleared and refilled rather than
	 * replaced.
	 */
	private List<ComplainEntity> conversation = new ArrayList<ComplainEntity>();
	private MessageAdapter adapter;

	@OnClick(R.id.top_return_iv)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.send_btn)
	public void send(View v) {
		String reply = inputEt.getText().toString().trim();
		// The text is trimmed first, so input that is only whitespace is rejected.
		if (StringUtil.isNullString(reply)) {
			T.showShort(this, "请输入内容");
			return;
		}
		new AddComplainService(this, TAG_ADD, this).requestNet(reply, TXT);
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_complain;
	}

	@Override
	public void initView(View view) {
		ViewUtils.inject(this);
		adapter = new MessageAdapter(this, conversation);
		listView.setAdapter(adapter);
	}

	@Override
	public void doBusiness(Context context) {
		new GetComplainListService(this, TAG_LIST, this).requestNet();
	}

	@Override
	public void dataCallBack(Object tag, Object result, boolean complete) {
		// Both request types are read as ComplainRootEntity, and a null result counts as a network
		// failure.
		ComplainRootEntity root = (ComplainRootEntity) result;
		if (!complete || root == null) {
			T.showShort(this, "网络异常,请检查网络设置");
		} else if (root.getErrorCode() != 0) {
			T.showShort(this, root.getErrorInfo());
		} else if ((Integer) tag == TAG_ADD) {
			// 发送成功后重新取对话
			inputEt.setText("");
			new GetComplainListService(this, TAG_LIST, this).requestNet();
		} else if (root.getData() != null) {
			conversation.clear();
			conversation.addAll(root.getData());
			adapter.refresh();
			// Scrolls to the newest entry, which is the last one; for example, 5 messages select
			// index 4.
			listView.setSelection(conversation.size() - 1);
		}
	}
}
