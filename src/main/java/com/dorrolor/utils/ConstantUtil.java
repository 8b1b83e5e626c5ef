/*
 * String constants used as storage file names and as keys for saved user and coach fields. Their
 * values must stay stable, because changing one would stop earlier saved entries from being found.
 */
package com.dorrolor.utils;

public class ConstantUtil {
	/** 用户信息保存文件名 **/
	public final static String USER_INFO = "user_info_diba_coach";
	/*** 状态文件名 **/
	public final static String STATE_FILE_NAME = "state_file";
	/** id **/
	public final static String id_number_key = "id_number_key";
	/** user id **/
	public final static String user_id_key = "user_id_key";

	/** 用户名key **/
	public final static String realName_key = "realName";
	/** 昵称key **/
	public final static String nickName_key = "nickName";
	/** accessToken_key **/
	public final static String accessToken_key = "accessToken";
	/** 用户图片提交服务器需要的字段 **/
	public final static String picture_url_key = "pic_url";
	/** 教师资格证保存key **/
	public final static String coach_number_key = "coach_number";
	/** 驾驶资格证保存key **/
	public final static String jia_shi_number_key = "jia_shi_number";
	/** 车牌号 **/
	public final static String che_pai_number_key = "che_pai_number_key";

	/**
	 * This is a storage name rather than a field key.
	 */
	public final static String COACH_INFO = "coach_info_ddbb";

	/**
	 * These keys hold the picture, price and teaching-years entries.
	 */
	public final static String pic_key = "pic_key";
	public final static String price_key = "price_key";
	public final static String teacher_year_key = "teacher_year";

	/**
	 * This is the key for the stored customer-service phone number.
	 */
	public final static String KEFU_PHONE = "kefu_phone";

	/**
	 * This is the key for the message marker.
	 */
	public final static String MESSAGE_POINT = "message_point";

}
