/*
 * Shows a QR image. It posts the common request parameters to the address in R.string.get_erweima,
 * reads data.erweima from the JSON reply as an image URL, and loads it into the view. xUtils
 * annotations bind the view field and the back handler.
 */
package com.zendabex.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.T;
import com.dorrolor.zendabex.coach.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的二维码: 显示服务器给出的教练二维码图片
 */
public class ErWeiMaActivity extends BaseActivity {

	@ViewInject(R.id.erWeiMa_iv)
	private ImageView erWeiMaIv;

	@OnClick(R.id.top_return_iv)
	public void back(View v) {
		finish();
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_sao_ma;
	}

	@Override
	public void initView(View view) {
		// Must run before erWeiMaIv is used, because injection fills the annotated field and wires
		// the click method.
		ViewUtils.inject(this);
	}

	@Override
	public void doBusiness(Context context) {
		AsyncHttpHelper.post(this, R.string.get_erweima, AsyncHttpHelper.getRequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
							// The launcher icon stays as the placeholder if the download fails; a
							// reply without data or erweima is only printed.
							UrlImageViewHelper.setUrlDrawable(erWeiMaIv, data.getString("erweima"), R.drawable.ic_launcher);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						T.showShort(ErWeiMaActivity.this, "获取二维码失败");
					}
				});
	}
}
