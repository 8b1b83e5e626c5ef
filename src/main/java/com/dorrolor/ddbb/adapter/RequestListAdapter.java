package com.dorrolor.ddbb.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.activity.JXAddressesActivity;
import com.zendabex.activity.OrderDetailActivity;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.ddbb.entity.OrderEntity;
import com.dorrolor.ddbb.entity.PayEntity;
import com.dorrolor.ddbb.entity.PayRootEntity;
import com.dorrolor.ddbb.entity.RequireEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.services.CheckCanSendRequestService;
import com.dorrolor.ddbb.services.CoachJuJueService;
import com.dorrolor.ddbb.services.GetPayNoService;
import com.dorrolor.ddbb.services.TellServicePaySuccessService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.TimeUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestListAdapter extends BaseAdapter implements HttpAysnResultInterface {

	private static final String TAG = "RequestListAdapter";

	private Context context;

	private LayoutInflater inflater;

	private List<RequireEntity> list;

	private static final int WAIT_COACH_SURE = 0;

	private static final int COACH_JU_JUE = 1;

	private static final int WAIT_USER_SURE = 2;

	private static final int USER_SURE = 3;

	private static final int TIMOUT = 4; // 教练回复超时

	private static final int USER_CANCEL = 5;// 用户取消

	private static final int ORDER_COMPLETE = 6;// 订单已完成

	private static final int NO_PAY_MONEY = -1;// 未交付学费
	
	public static final String id_key="id_key";
	public static final String deposit_key="deposit_key";
	public static final String availableMoney_key="availableMoney";

	private int current_item = -1;

	private AlertDialog dialog;

	ViewHolder holder;

	Linstener linstener;

	private Dialog loadingDialog;
	private Dialog progreDialog;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param list
	 * @param linstener
	 */
	public RequestListAdapter(Context context, List<RequireEntity> list, Linstener linstener) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.list = list;
		this.linstener = linstener;

	}

	@Override
	public RequireEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface Linstener {
		public void refreshListener();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RequireEntity entity = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.request_coach_state_no, null);

			holder.head_iv = (ImageView) convertView.findViewById(R.id.request_coach_picture);
			holder.money = (TextView) convertView.findViewById(R.id.zong_money_tv);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
			holder.state_iv = (TextView) convertView.findViewById(R.id.request_item_state_tv);
			holder.name = (TextView) convertView.findViewById(R.id.coach_name_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);
			holder.xueFei = (TextView) convertView.findViewById(R.id.tuition_tv);
			holder.jiaJia = (TextView) convertView.findViewById(R.id.praise_tv);
			holder.address = (TextView) convertView.findViewById(R.id.jiaxiao_address_tv);

			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		UserInfoEntity info = entity.getDriverUser();
		final OrderEntity order = entity.getDrivingOrder();// 订单
		holder.money.setText("￥ " + entity.getTotalPrice());
		holder.state_iv.setText(entity.getStatusDesc());
		UrlImageViewHelper.setUrlDrawable(holder.head_iv, "" + info.getPicture(), R.drawable.user_icon_default);
		holder.name.setText("" + info.getRealName());
		holder.time.setText(TimeUtil.getDateFormatStr(entity.getCreateDate(), "yyyy/MM/dd"));
		holder.xueFei.setText(order == null ? "" : "￥ " + order.getUserDeposit());
		holder.jiaJia.setText(order == null ? "" : "￥ " + order.getAddPrice());
		holder.address.setText(entity.getAddress());

		holder.address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Address entity=new Address();
				entity.setAddress(list.get(position).getAddress());
				entity.setLatitude(Double.valueOf(list.get(position).getLatitude()));
				entity.setLongitude(Double.valueOf(list.get(position).getLongitude()));
				ActivityUtils.to(context, JXAddressesActivity.class, entity,"address_key");
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("等待回复");
		builder.setMessage("是否同意学员请求？");
		builder.setPositiveButton("接受", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CheckCanSendRequestService service = new CheckCanSendRequestService(context, HttpTagConstantUtils.CHECK_SEND_RUQUEST, RequestListAdapter.this);
				service.requestNet();
				RequestListAdapter.this.dialog.dismiss();
				loadingDialog = DialogUtil.showProgressDialog(context, "请稍候", true);
				
			}
		});
		builder.setNeutralButton("修改价格", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				L.e("setNeutralButton");
				RequestListAdapter.this.dialog.dismiss();
				if (current_item != -1)
					creatInputDialog(list.get(current_item).getId());
			}
		});
		builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				entity.getId();
				if (current_item != -1) {
					CoachJuJueService service = new CoachJuJueService(context, HttpTagConstantUtils.JU_JUE, RequestListAdapter.this);
					service.requestNet(list.get(current_item).getId());
					RequestListAdapter.this.dialog.dismiss();
				}
			}
		});
		dialog = builder.create();

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (entity.getStatus() == WAIT_COACH_SURE) {
					current_item = position;
					dialog.show();
				} else if (entity.getStatus() == USER_SURE) {
					if(entity.getDrivingOrder()!=null){
						Intent i=new Intent(context,OrderDetailActivity.class);
						i.putExtra("com.order.id",entity.getDrivingOrder().getId());
						context.startActivity(i);
					}
				}else if(entity.getStatus()==ORDER_COMPLETE){
					if(entity.getDrivingOrder()!=null){
						Intent i=new Intent(context,OrderDetailActivity.class);
						i.putExtra("com.order.id",entity.getDrivingOrder().getId());
						context.startActivity(i);
					}
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		ImageView head_iv;

		TextView state_iv;

		RelativeLayout layout;

		TextView name;

		TextView time;

		TextView xueFei;

		TextView jiaJia;

		TextView money;

		TextView address;

	}

	public void creatInputDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View inputView = inflater.inflate(R.layout.dialog_input_money, null);
		final EditText et = (EditText) inputView.findViewById(R.id.editText1);

		builder.setView(inputView);

		final AlertDialog inputDialog = builder.create();

		Button sure = (Button) inputView.findViewById(R.id.button1);
		Button cancel = (Button) inputView.findViewById(R.id.button2);

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String money = et.getText().toString();
				if (null != money && !"".equals(money)) {
					int price = Integer.valueOf(money);
					progreDialog = DialogUtil.showProgressDialog(context, "正在修改价格", true);
					RequestParams params = AsyncHttpHelper.getRequestParams();
					params.put("id", id);
					params.put("price", price);
					AsyncHttpHelper.post(context, R.string.update_price, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (progreDialog != null && progreDialog.isShowing()) {
								progreDialog.dismiss();
								progreDialog=null;
							}
							try {
								JSONObject obj = new JSONObject(new String(responseBody));
								if (obj.optInt("errorCode") == 0) {
									linstener.refreshListener();
								} else {
									T.showShort(context, obj.optString("errorInfo"));
								}
							} catch (JSONException e) {
								L.e(e.toString());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							if (progreDialog != null && progreDialog.isShowing()) {
								progreDialog.dismiss();
								progreDialog=null;
							}
							T.showShort(context, "网络请求失败");
						}
					});
					inputDialog.dismiss();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputDialog.dismiss();
			}
		});
		inputDialog.show();
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (complete) {
			try {
				if ((Integer) tagObject == HttpTagConstantUtils.JU_JUE) {
					JSONObject object = new JSONObject(result.toString());
					if (object.optInt("errorCode") == 0) {
						linstener.refreshListener();
					}
				} else if ((Integer) tagObject == HttpTagConstantUtils.CHECK_SEND_RUQUEST) {
					JSONObject object = new JSONObject(result.toString());
					if (object.optInt("errorCode") == 0) {
						object.optJSONObject("data");
						GetPayNoService service = new GetPayNoService(context, HttpTagConstantUtils.GET_PAY_NO, this);
						service.requestNet("2", "教练押金", null, "1", "0", null, list.get(current_item).getId());
					} else {
						 DialogUtil.showNormalDialog(context,"提示", object.optString("errorInfo"));
					}
				} else if ((Integer) tagObject == HttpTagConstantUtils.GET_PAY_NO) {
					Gson gson = new Gson();
					PayRootEntity data = gson.fromJson(result.toString(), PayRootEntity.class);
					if (data.getErrorCode() == 0) {
						PayEntity entity = data.getData();

						if (entity.getResult() == 2) {
							TellServicePaySuccessService tellService = new TellServicePaySuccessService(context, HttpTagConstantUtils.PAY_SUCCESS, this);
							if (entity != null) {
								tellService.requestNet(entity.getOrdernum());
							}
						}
					} else {
						Toast.makeText(context, "接收失败", Toast.LENGTH_SHORT).show();
					}
				} else if ((Integer) tagObject == HttpTagConstantUtils.PAY_SUCCESS) {// 通知服务器已接受
					JSONObject object = new JSONObject(result.toString());
					if (object.optInt("errorCode") == 0) {
						linstener.refreshListener();
					} else {
						Toast.makeText(context, "接收失败", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				L.e(e.toString());
			}
		}

	}

}
