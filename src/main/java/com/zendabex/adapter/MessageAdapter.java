/*
 * Renders a conversation of ComplainEntity items as text or picture bubbles on the received or
 * sent side. getItemViewType maps each message's type and flag to one of four view kinds, so the
 * list recycles a view only into a row of the same kind. createViewByMessage inflates the matching
 * layout, and getView fills a ViewHolder kept as the view's tag. setHeadPhoto loads the user's own
 * head image from a local file or a remote picture, while received rows get only an empty click
 * handler. The constructor casts the context to Activity, so the adapter must be built with an
 * Activity.
 */
package com.zendabex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.app.AppHelper;
import com.dorrolor.ddbb.entity.ComplainEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for showing conversation
 * 
 * 
 */
public class MessageAdapter extends BaseAdapter {

	private static final String TAG = "msg";

	public final static String IMAGE_DIR = "chat/image/";

	private Context context;

	private LayoutInflater inflater;
	private Activity activity;

	// 条目 类型
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SEND_TXT = 1;
	private static final int MESSAGE_TYPE_SEND_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 3;

	// message type
	private static final int TXT = 1;
	/**
	 * TXT and IMAGE are values of message.getType(), distinct from the four MESSAGE_TYPE view
	 * kinds used for recycling.
	 */
	private static final int IMAGE = 0;

	// 角色，收发
	private static final int RECEIVE = 1;// 接受

	private List<ComplainEntity> conversation;

	public MessageAdapter(Context context, List<ComplainEntity> conversation) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		activity = (Activity) context;
		this.conversation = conversation;
	}

	@Override
	public ComplainEntity getItem(int position) {
		return conversation.get(position);
	}

	@Override
	public int getCount() {
		return conversation.size();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 取得view根据消息类型
	 * 
	 * @param message
	 * @param position
	 * @return
	 */
	private View createViewByMessage(ComplainEntity message, int position) {
		View view;
		switch (message.getType()) {
		case TXT:
			view = message.getFlag() == RECEIVE ? inflater.inflate(
					R.layout.row_received_message, null) : inflater.inflate(
					R.layout.row_sent_message, null);
			break;
		case IMAGE:
			view = message.getFlag() == RECEIVE ? inflater.inflate(
					R.layout.row_received_picture, null) : inflater.inflate(
					R.layout.row_sent_picture, null);
			break;
		// Unknown message types get the text layouts, matching the else branch in getView that
		// looks up the text views.
		default:
			view = message.getFlag() == RECEIVE ? inflater.inflate(
					R.layout.row_received_message, null) : inflater.inflate(
					R.layout.row_sent_message, null);
		}
		return view;
	}

	/**
	 * One holder field is reassigned by every getView call; only the view's tag ties a holder to a
	 * particular row.
	 */
	ViewHolder holder;

	/**
	 * 获取图片
	 * 
	 * @param imgPath
	 * @return
	 */
	public Bitmap getImg(String imgPath){
		Bitmap bitmap = null;
		File imgFile = new File(imgPath);
		// A missing file produces a toast and a null return, so callers must check the result
		// before using it.
		if (imgFile.exists()) {
			bitmap = BitmapFactory.decodeFile(imgPath);
		} else {
			Toast.makeText(context, "address error", Toast.LENGTH_SHORT).show();
		}
		return bitmap;
	}
	private void setHeadPhoto(ImageView imageView, ComplainEntity message) {
		switch (message.getFlag()) {
		case RECEIVE:

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			break;
		default:
			// 是当前自己则加载自己
			UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);
			
			String imagePath=AppHelper.getUserIconFilePath(context) ;
			
			// The literal's equals accepts null, so an empty or null path both fall back to the
			// remote picture from the stored user info.
			if("".equals(imagePath)||imagePath==null){
				UrlImageViewHelper.setUrlDrawable(imageView, userInfo.getPicture(),
						R.drawable.user_icon);
			}else{
				Bitmap bitmap=getImg(imagePath);
				if(bitmap!=null)
				imageView.setImageBitmap(bitmap);
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			break;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("getView");
		ComplainEntity message = getItem(position);
		int viewType = getItemViewType(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByMessage(message, position);

			// The ids looked up depend on the message type: iv is set only for picture rows and tv
			// only for text rows.
			if (message.getType() == IMAGE) {
				// An exception during lookup is swallowed and leaves that holder field null.
				try {

					holder.iv = ((ImageView) convertView
							.findViewById(R.id.iv_sendPicture));

					holder.head_iv = (ImageView) convertView
							.findViewById(R.id.iv_userhead);

					holder.timestamp = (TextView) convertView
							.findViewById(R.id.timestamp);

				} catch (Exception e) {
				}

			} else { // 文字与未知类型都用文字布局
				try {
					holder.head_iv = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					holder.timestamp = (TextView) convertView
							.findViewById(R.id.timestamp);
				} catch (Exception e) {
				}

			}
			convertView.setTag(holder);
		} else {
			// A recycled view came from a row of the same view kind, so its holder already has the
			// fields this message kind reads below.
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置头像
		setHeadPhoto(holder.head_iv, message);

		// 根据类型设置内容
		if (message.getType() == IMAGE) {

			UrlImageViewHelper.setUrlDrawable(holder.iv, message.getReply(),
					R.drawable.default_image_failure);

		} else {
			holder.tv.setText(message.getReply() + "");
		}

		// createDate is read as epoch milliseconds and formatted in the device's default time
		// zone, for example "2020/01/31 09:05".
		holder.timestamp.setText(getDateTime(message.getCreateDate()));

		return convertView;

	}

	/**
	 * 照片和文字
	 */
	public static class ViewHolder {
		// 条目控件
		TextView tv;
		TextView timestamp;

		ImageView head_iv;
		// 文本
		TextView tv_userId;
		TextView tv_ack;
		TextView tv_delivered;

		TextView size;
		ProgressBar pb;
		ImageView staus_iv;

		// 图片
		ImageView iv;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		ImageView iv_read_status;
		ImageView playBtn;
		LinearLayout ll_container;
		LinearLayout container_status_btn;

	}

	@Override
	public int getViewTypeCount() {
		// Must match the four MESSAGE_TYPE values 0 to 3, because view types have to lie between 0
		// and this count minus one.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		ComplainEntity message = getItem(position);
		if (message.getType() == TXT) {
			return message.getFlag() == RECEIVE ? MESSAGE_TYPE_RECV_TXT
					: MESSAGE_TYPE_SEND_TXT;
		}
		if (message.getType() == IMAGE) {
			return message.getFlag() == RECEIVE ? MESSAGE_TYPE_RECV_IMAGE
					: MESSAGE_TYPE_SEND_IMAGE;
		}
		// ITEM_VIEW_TYPE_IGNORE (-1) keeps views for unknown types from being recycled.
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		// invalid
	}

	/**
	 * 获取日期和时间
	 * 
	 * @param longTime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDateTime(long longTime) {
		Date date = new Date(longTime);
		// A new formatter is made on each call and uses the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return format.format(date);
	}

}
