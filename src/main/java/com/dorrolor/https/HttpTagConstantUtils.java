/*
 * Integer tags numbered consecutively from 900 to 935, one for each server operation. Because
 * every value is distinct, a single callback that receives an int tag can tell which request
 * finished. A new tag should take the next unused value, 936, so that it cannot collide with any
 * existing one.
 */
package com.dorrolor.https;

public class HttpTagConstantUtils {
	/**
	 * Each value must stay unique across the class; two tags sharing a number would make their
	 * responses indistinguishable.
	 */
	public final static int LOGIN_TAG = 900;// 登录接口
	public final static int GET_CODE = 901;// 获取验证码
	public final static int REGISTER_TAG = 902;// 免费注册/申请教练
	public final static int CHECK_REGISTER = 903;// 检测是否注册
	public final static int EDIT_INFO = 904;// 修改信息
	public final static int RESET_PASSWD = 905;// 重置密码
	public final static int SEND_PICTURE = 906;// 上传图片
	public final static int COACH_DETAIL = 907;// 教练详情
	public final static int ADD_COLLECTION = 908;// 添加收藏
	public final static int CANCEL_COLLECTION = 909;// 取消收藏
	public final static int GET_COACH_LIST = 910;// 教练列表接口
	public final static int CHECK_COACH_COLLECTION = 911;// 判断是否收藏
	public final static int COACH_COMMENT_NUMBER = 912;// 评论数量
	public final static int COACH_COMMENT_LIST = 913;// 评论列表
	public final static int COLLECTION_LIST = 914;// 收藏列表
	public final static int MY_COMMENT_LIST = 915;// 我的评论列表
	public final static int ADD_COMPLAIN = 916;// 投诉教练
	public final static int GET_COMPLAIN_LIST = 917;// 投诉列表
	public final static int UPDATE_PICTURE = 918;// 用户图像
	public final static int CHECK_SEND_RUQUEST = 919;// 查询学员是否发起过交学费请求
	public final static int SEND_RUQUEST = 920;// 发送请求
	public final static int CREATE_ORDER = 921;// 生成订单
	public final static int GET_PAY_NO = 922;// 获取支付信息
	public final static int PAY_SUCCESS = 923;// 通知服务器支付结果
	public final static int GET_MY_REQUEST = 924;// 获取交学费列表
	public final static int MY_ORDER = 925;// 获取订单列表
	public final static int GET_USER_INFO = 926;// 获取用户信息
	public final static int CANCEL_REQUEST = 927;// 取消交学费
	public final static int GET_PROBLEM = 928;// 用户反馈
	public final static int JIAO_JUAN = 929;// 向平台注册学员
	public final static int STU_LIST = 930;// 获取学员列表
	public final static int JU_JUE = 931;// 隐藏交学费信息
	public final static int ADD_ADDRESS = 932;// 添加收货地址
	public final static int DELECT_ADDRESS = 933;// 删除收货地址
	public final static int GET_ADDRESS = 934;// 获取收货地址
	/**
	 * This is the highest tag in use and the only one without a description; the next free value
	 * is 936.
	 */
	public final static int JIE_SHOU = 935;
}
