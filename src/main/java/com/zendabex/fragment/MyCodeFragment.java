/*
 * Lets the user enter an invitation code once and submit it. At creation it reads a UserInfoEntity
 * from the host activity's intent extra "info"; if that holds a code, the field shows it and is
 * locked, and the submit button is hidden. Submitting a non-empty code asks for confirmation, then
 * posts it as invitationCode behind a progress dialog. A reply with errorCode 0 locks the field
 * the same way. Requests made with the context are stopped when the view is destroyed.
 */
package com.zendabex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyCodeFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private EditText codeTxt;
    private Button submitBtn;
    
    /**
     * Progress dialog of the current submission; each callback checks it, then sets it to null
     * after dismissing it, so the dialog is only closed once.
     */
    private Dialog proDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_invite_code, null);
        
        mContext = getActivity();
        
        codeTxt = (EditText) view.findViewById(R.id.code_et);
        submitBtn = (Button) view.findViewById(R.id.complete_btn);
        
        // initData and initEvent use the views found above, so these lookups have to come first.
        initData();
        initEvent();
        return view;
    }

	private void initData() {
		Intent intent = getActivity().getIntent();
    	if (intent.hasExtra("info")) {
    		UserInfoEntity entity = (UserInfoEntity) intent.getSerializableExtra("info");
    		if (!TextUtils.isEmpty(entity.getInvitationCode())) {
				codeTxt.setText(entity.getInvitationCode());
				submitBtn.setVisibility(View.GONE);
				codeTxt.setFocusable(false);
				codeTxt.setEnabled(false);
			}
    	}
	}

    private void initEvent() {
		submitBtn.setOnClickListener(this);
	}
    
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.complete_btn:
			// Declared final so the confirmation callback can use it.
			final String code = codeTxt.getText().toString().trim();
			String message = "邀请码提交后将不能被修改,请确认邀请码:"+code+"为正确的邀请码后点击确定提交邀请码。";
			if (TextUtils.isEmpty(code)) {
				T.showShort(mContext, "邀请码输入不能为空");
			}else {
				DialogUtil.showDialogCallback(mContext, message, new DialogUtil.DialogListener() {
					@Override
					public void onClickPositive() {
						sumbitCode(code);
					}
				});
			}
			break;
		}
	}
    
    private void sumbitCode(String code){
    	// Shown before posting and closed in both onSuccess and onFailure; a failure shows no
    	// message of its own.
    	proDialog = DialogUtil.showProgressDialog(mContext, "正在提交..", true);
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("invitationCode", code);
		
		AsyncHttpHelper.post(mContext, R.string.update_info, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
					proDialog = null;
				}
				try {
					// Exceptions thrown while parsing are caught here, so they do not escape the
					// HTTP callback.
					pasueResult(new String(responseBody));
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
					proDialog = null;
				}
			}
		});
    }
    
    
    private void pasueResult(String result) throws Exception{
    	JSONObject json = new JSONObject(result);
    	// optInt returns 0 when errorCode is missing, so a reply without that key counts as
    	// success.
    	int errorCode = json.optInt("errorCode");
    	if (errorCode == 0) {
    		T.showShort(mContext, "邀请码提交成功");
    		submitBtn.setVisibility(View.GONE);
			codeTxt.setFocusable(false);
			codeTxt.setEnabled(false);
		}else {
			T.showShort(mContext, json.optString("errorInfo"));
		}
    }
    
    
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The same context was used for posting, so requests started by this fragment are the ones
		// stopped.
		AsyncHttpHelper.stopRequest(mContext);
	}
	
}
