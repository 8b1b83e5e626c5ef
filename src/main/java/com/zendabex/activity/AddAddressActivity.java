/*
 * Shows the user's pickup addresses in a list and lets the user delete one after confirming, open
 * one for details, or go on to add a new one. onResume calls refresh, so the list is requested on
 * first display and again whenever the user comes back from another screen. The list request and
 * the delete request both report through dataCallBack, which tells them apart by the tag passed to
 * each service's constructor. A successful delete triggers refresh, so the list is rebuilt from
 * server data. The adapter shares the addresses list, which is cleared and refilled in place
 * rather than replaced.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolor.ddbb.adapter.AddressAdapter;
import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.ddbb.services.DelectJieCheAddressService;
import com.dorrolor.ddbb.services.GetJieCheAddressListService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists pickup addresses. Request tag GET_ADDRESS fetches the list and DELECT_ADDRESS deletes one
 * entry; both results arrive in dataCallBack.
 */
public class AddAddressActivity extends MBaseActivity implements
		View.OnClickListener, HttpAysnResultInterface, AddressAdapter.DelectListener {
	/**
	 * The adapter holds this same list instance, so updates change it in place and then call
	 * notifyDataSetChanged.
	 */
	private List<Address> addresses = new ArrayList<Address>();
	private AddressAdapter adapter;
	private ImageView return_iv;
	private TextView title_tv;
	private ListView mListView;
	private Button btn;
	public static final String money_key = "money_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_jie_che_address);
		initView();
		addListener();
		initData();
	}

	private void initView() {
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);
		mListView = (ListView) findViewById(R.id.mListView);
		btn = (Button) findViewById(R.id.sure_btn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here, rather than in onCreate, reloads the list after an address is added or
		// edited on another screen.
		refresh();
	}

	private void addListener() {
		return_iv.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	private void initData() {
		title_tv.setText("接车地址");
		adapter = new AddressAdapter(this, addresses, this);
		mListView.setAdapter(adapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent i = new Intent(AddAddressActivity.this,
						JXAddressesActivity.class);
				// The tapped Address is passed whole under address_key. The cast throws at runtime
				// unless Address implements Serializable.
				i.putExtra("address_key",
						(Serializable) addresses.get(position));
				startActivity(i);
			}
		});
	}

	public void refresh() {
		GetJieCheAddressListService service = new GetJieCheAddressListService(
				this, HttpTagConstantUtils.GET_ADDRESS, this);
		service.requestNet();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.sure_btn:
			ActivityUtils.to(this, AddressesInputActivity.class);
			break;
		}
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		// When complete is false the request itself failed, so only a generic network toast is
		// shown and the list is left as it was.
		if (complete) {
			try {
				// The tag is the Integer given to the service's constructor. Unboxing a null tag
				// would throw, and the empty catch below would absorb that.
				if ((Integer) tagObject == HttpTagConstantUtils.GET_ADDRESS) {
					JSONObject obj = new JSONObject(result.toString());
					// optInt returns 0 when errorCode is absent, so a response without it is
					// handled as success.
					if (obj.optInt("errorCode") == 0) {
						// The entries are replaced in place, and the adapter is notified only
						// after the new ones have been added.
						addresses.clear();
						List<Address> temp = parseJson(obj.optJSONArray("data"));
						addresses.addAll(temp);
						btn.setEnabled(true);
						btn.setBackgroundResource(R.drawable.login_button_bg);

						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, obj.optString("errorInfo"),
								Toast.LENGTH_SHORT).show();
					}
				} else if ((Integer) tagObject == HttpTagConstantUtils.DELECT_ADDRESS) {
					JSONObject obj = new JSONObject(result.toString());
					if (obj.optInt("errorCode") == 0) {
						
						Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
						
						// Nothing is removed locally; the refreshed list from the server no longer
						// contains the deleted entry.
						refresh();
						
						btn.setEnabled(true);
						btn.setBackgroundResource(R.drawable.login_button_bg);
					} else {
						Toast.makeText(this, obj.optString("errorInfo"),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
		} else {
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}
	}

	/**
	 * Builds one Address per array element from the address, id, latitude and longitude fields.
	 * optDouble yields NaN for a missing coordinate, and optString yields an empty string for a
	 * missing text field.
	 */
	private List<Address> parseJson(JSONArray obj) {
		List<Address> temp = new ArrayList<Address>();
		for (int i = 0; i < obj.length(); i++) {
			JSONObject json = obj.optJSONObject(i);
			
			Log.e("tag", json.optString("id"));

			Address address = new Address(json.optString("address"),
					json.optString("id"), json.optDouble("latitude"),
					json.optDouble("longitude"));
			temp.add(address);
		}
		return temp;
	}

	@Override
	public void onItemDelectListener(final int position) {
		new AlertDialog.Builder(this)
				.setTitle("删除提示")
				.setMessage("确定要删除接车地址?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								DelectJieCheAddressService service = new DelectJieCheAddressService(
										AddAddressActivity.this, HttpTagConstantUtils.DELECT_ADDRESS,
										AddAddressActivity.this);
								service.requestNet(addresses.get(position)
										.getId());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create().show();
	}
}
