/*
 * Static helpers that keep app state in SharedPreferences: the logged-in user's profile, message
 * counters, a service phone number, photo URLs, remembered credentials and login flags, plus a GPS
 * check. The user profile is stored field by field as strings. Its coach object is the exception:
 * it is Java-serialized, saved as an uppercase hex string through bytesToHexString, and read back
 * through StringToBytes and deserialization. Every direct editor write uses commit, so the values
 * are stored before the method returns. Login state itself lives only in MyApplication's static
 * field and is not persisted here.
 */
package com.zendabex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.dorrolor.ddbb.entity.CoachEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.utils.SharePreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public  class AppHelper {

	/**
	 * 判断是否登陆
	 * 
	 */
	public static boolean isLogin(Context context ){
		// Reads the in-memory static flag only, so it starts out false in a new process until
		// setLoginState runs.
		return MyApplication.isLogin;
	}
	/**
	 * 设置登陆状态
	 * @param state
	 * 		  如果为true，已登陆
	 * 	      如果为false，未登陆
	 */
	public static void setLoginState(Context context,boolean state){
		MyApplication.isLogin = state;
	}
	/**
	 *  保存登陆后服务器返回的用户信息
	 *   @param context
	 *   @param entity{@link UserInfoEntity}
	 */
	public static void saveUserInfoObject(Context context, UserInfoEntity entity) {
		// Mode 0 is MODE_PRIVATE. The keys written here must match the keys read back in
		// getUserInfoObject.
		SharedPreferences sp = context.getSharedPreferences("user_info_diba_coach", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("user_id", entity.getId());
		edit.putString("userName", entity.getUsername());
		edit.putString("accessToken_key", entity.getAccessToken());
		edit.putString("invitationCode", entity.getInvitationCode());
		edit.putString("realName", entity.getRealName());
		edit.putString("picture_url", entity.getPicture());
		try {
			// 实例化一个ByteArrayOutputStram对象，用来装载序列化后的字节。
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            // 然后将得到的字符数据装载到ObjectOutputStream
	            ObjectOutputStream oos = new ObjectOutputStream(bos);
	            // writeObject 方法负责写入特定类的对象的状态，以便相应的readObject方法可以还原它
	            oos.writeObject(entity.getCoach());
	            // The serialized coach bytes are kept as hex text because SharedPreferences stores
	            // strings, not byte arrays. If serialization throws, the other fields are still
	            // committed and the coach key keeps its previous value.
	            edit.putString("coach", bytesToHexString(bos.toByteArray()));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		edit.commit();
	}
	/**
	 * 返回保存在preference中的用户信息
	 * @param context
	 * @return  parameter data type {@link UserInfoEntity}
	 */
	public static UserInfoEntity getUserInfoObject(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("user_info_diba_coach", 0);
		UserInfoEntity entity = new UserInfoEntity();
		String userId = sp.getString("user_id", "");
		String userName = sp.getString("userName", "");
		String realName= sp.getString("realName", "");
		String accessToken = sp.getString("accessToken_key", "");
		String invitationCode = sp.getString("invitationCode", "");
		String pic_url = sp.getString("picture_url", "");
		CoachEntity coach = null;
		String coachHex = sp.getString("coach", "");
		final byte[] coachBytes = StringToBytes(coachHex);
		ByteArrayInputStream bis;
		// With no saved coach the hex is empty and StringToBytes returns an empty array. Building
		// an ObjectInputStream on that throws an EOFException, which is an IOException, so coach
		// stays null.
		try {
			bis = new ByteArrayInputStream(coachBytes);
			ObjectInputStream is = new ObjectInputStream(bis);
			 coach = (CoachEntity) is.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Fields that were never saved come back as empty strings, never null.
		entity.setId(userId);
		entity.setUsername(userName);
		entity.setAccessToken(accessToken);
		entity.setInvitationCode(invitationCode);
		entity.setRealName(realName);
		entity.setPicture(pic_url);
		entity.setCoach(coach);
		return entity;
	}
	
	
	
	//保存消息推送点
	public static void saveMessagePoints(Context context,String key,Integer value){
		SharedPreferences sp = context.getSharedPreferences("message_point", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	//获取消息推送点
	public static int getMessagePoints(Context context,String key){
		
		SharedPreferences sp = context.getSharedPreferences("message_point", 0);
		// Keys that were never saved read as 0.
		return sp.getInt(key, 0);
	}
	//保存客服电话
	public static void saveKefuPhoneNumber(Context context,String phone){
		SharedPreferences sp = context.getSharedPreferences("kefu_phone", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("kefuPhone", phone);
		editor.commit();
	}
	//获取客服电话
	public static String getKefuPhoneNumber(Context context){
		SharedPreferences sp = context.getSharedPreferences("kefu_phone", 0);
		return sp.getString("kefuPhone", "");
	}
	/**
	 * 字节数组转换为16进制字符串
	 * @param bArray
	 * @return
	 */
	public static String bytesToHexString(byte[] bArray) {
        // Each byte becomes exactly two uppercase hex digits, so the output is twice the input
        // length. For example, byte -1 masks to 255 and gives "FF", and byte 10 gives "a", which
        // is padded and uppercased to "0A". Null input gives null and an empty array gives an
        // empty string.
        if(bArray == null){
        	return null;
        }else if(bArray.length == 0){
            return "";
        }
        // The capacity is only an initial size; the buffer grows to the two characters per byte it
        // needs.
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
        	sTemp = Integer.toHexString(bArray[i] & 0xFF);    //java中的byte是有符号的，要获取16进制的字符串，需要将byte与0xff相与
            if (sTemp.length() < 2){
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }
	/**
	 * 16进制字串转换成字节数组
	 * @param data
	 * @return
	 */
	public static byte[] StringToBytes(String data){
		
		// Input is uppercased first so lowercase digits are accepted. An odd length or any non-hex
		// character makes the whole result null, and an empty string yields an empty array.
		String hexString=data.toUpperCase().trim();
		if ((hexString.length() % 2) != 0){
			return null;
		}
		byte[] retData = new byte[hexString.length()/2];
		// i advances twice per pass, here and at the inner increment, so each pass consumes one
		// digit pair.
		for(int i=0;i<hexString.length();i++)
		{
			int int_ch;  // 两位16进制数转化后的10进制数
			
			char hex_char1 = hexString.charAt(i); ////两位16进制数中的第一位(高位*16)
			int int_ch1;
			// Subtracting 48 maps '0'..'9' to 0..9, and subtracting 55 maps 'A'..'F' to 10..15.
			// The high digit is then weighted by 16.
			if(hex_char1 >= '0' && hex_char1 <='9')
				int_ch1 = (hex_char1-48)*16;   //// 0 的Ascll - 48
			else if(hex_char1 >= 'A' && hex_char1 <='F')
				int_ch1 = (hex_char1-55)*16; //// A 的Ascll - 65
			else
				return null;
			i++;
			
			char hex_char2 = hexString.charAt(i); ///两位16进制数中的第二位(低位)
			int int_ch2;
			if(hex_char2 >= '0' && hex_char2 <='9')
				int_ch2 = (hex_char2-48); //// 0 的Ascll - 48
			else if(hex_char2 >= 'A' && hex_char2 <='F')
				int_ch2 = hex_char2-55; //// A 的Ascll - 65
			else
				return null;
			int_ch = int_ch1+int_ch2;
					
			// i is odd here, so i/2 is the pair index. For "0A", i is 1, the value is 0*16+10 =
			// 10, and it lands in retData[0]. Values above 127 wrap to negative bytes through the
			// cast.
			retData[i/2]=(byte)int_ch;//将转化后的数放入Byte数组里
		}
		return retData;
	}
	@SuppressWarnings("unused")
	private static String asString(String srcStr){
		String retStr;
		if(("").equals(srcStr) || srcStr == null){
			retStr = "";
		}else{
			retStr = srcStr;
		}
		return retStr;
	}
	/**
	* 用户是否已经报名了，有的地方未做报名操作前不能使用
	* @param context
	* @return 默认为未报名
	*/
		public static boolean isCompleteInfo(Context context) {
			return SharePreferencesUtil.getInstance()
					.getBoolean(context, "state_file", "isCompleteInfo");
		}

		/**
		* 设置用户入驻成功
		* @param context
		*@param state 
		*/
		public static void setCompleteInfoState(Context context, boolean state) {
			SharePreferencesUtil.getInstance().putBoolean(context, "state_file",
					"isCompleteInfo", state);
		}
	
		// 判断gps是否开启
		public static boolean isGPSOpen(Context context) {
			// Reports only whether the GPS provider is enabled in settings, not whether a location
			// fix is available.
			LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
			return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		

		/**
		 * 保存user的图像本地存储位置
		 * @param context
		 * @param filePath
		 */
		public static void saveUserIconFilePath(Context context,String filePath){
			SharePreferencesUtil.getInstance().putString(context, "state_file", "userIcon",
					filePath);
		}
		
		/**
		 * 获取user图像的本地存储位置
		 * 
		 */
		public static String getUserIconFilePath(Context context){
			return SharePreferencesUtil.getInstance().getString(
					context, "state_file", "userIcon");
		}
		/**
		 * 保存照片的imgurl路径
		 * @param context
		 * @param index
		 * @param urlPath
		 */
		public static void savePicUrl(Context context,int index,String urlPath){
			SharedPreferences sp = context.getSharedPreferences("coach_info_ddbb", 0);
			SharedPreferences.Editor editor = sp.edit();
			// Each index gets its own key, so indexes 0 and 1 are stored under "pic_key0" and
			// "pic_key1". An index never saved reads back as an empty string.
			editor.putString("pic_key"+index, urlPath);
			editor.commit();
			}
		public static String getPicUrl(Context context,int index){
			SharedPreferences sp = context.getSharedPreferences("coach_info_ddbb", 0);
			return sp.getString("pic_key"+index, "");
		}
		/**
		 *  存储登陆的用户名和密码
		 * @param context
		 * @param userName
		 * @param passwd
		 */
		public static void savePasswd(Context context,String userName,String passwd){
			// Saving an empty string for either value makes getPasswd leave that value out of its
			// list.
			SharedPreferences sp = context.getSharedPreferences("state_file", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("passwd", passwd);
			editor.putString("username", userName);
			editor.commit();
		}
		/**
		 * 获取登陆时记录的用户名和密码,如果用户没有记住密码则获取为""
		 * @param context
		 * @return
		 */
		public static List<String> getPasswd(Context context){
			SharedPreferences sp = context.getSharedPreferences("state_file", 0);
			List<String> list= new ArrayList<String>();
			String username = sp.getString("username", "");
			String passwd = sp.getString("passwd", "");
			// Empty values are skipped, so the list has zero, one or two entries and callers can
			// only tell them apart by size. A saved password with an empty user name ends up at
			// index 0.
			if(!"".equals(username)){
				list.add(username);
			}
			if(!"".equals(passwd)){
				list.add(passwd);
			}
			return list;
		}
		/**
		 * 查询是是否正在进行自动登陆，如果值为true，则需要登陆
		 * @param context
		 * @return
		 */
		public static boolean isAutoLogin(Context context){
			SharedPreferences sp = context.getSharedPreferences("state_file", 0);
			// Defaults to true when never set, so a fresh install reports that login is needed.
			return sp.getBoolean("needLogin", true);
		}
		public static void setAutoLogin(Context context,boolean isAutoLogin){
			SharedPreferences sp = context.getSharedPreferences("state_file", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("needLogin", isAutoLogin);
			editor.commit();
		}
}
