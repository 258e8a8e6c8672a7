/*
 * Turns a server JSON reply into a UI message. checkError reads the code, codestr and list fields,
 * picks a result constant and a message text, and posts them through myHandler to the
 * IRefreshUIContainer held in mIRefreshUIContainer. Two static maps, keyed by server error code,
 * supply the result constant and the string resource id for each known code; they are filled once
 * when the class initializes. A reply with no code and no list data becomes RESULT_EMPTY_DATA, a
 * zero code posts nothing and returns false, and code 8011 also clears the stored login state. The
 * handler is created with the instance, so construction must happen on a thread with a Looper, and
 * mIRefreshUIContainer must be set before the first message is handled.
 */
package com.sytanex.android.ui.runnable;

import android.os.Handler;
import android.os.Message;

import com.tcsos.util.Common;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Each instance owns its own handler and UI target, while the two code maps are static and shared
 * by all instances; Java runs the static blocks before any instance exists, so checkError always
 * sees both maps filled.
 */
public class BaseRunnable {
	/**
	 * Values posted as msg.what. RESULT_FAIL (0) is also the value stored for code 4444, so a
	 * receiver sees 0 both for that code and for an unmapped code that arrives without codestr.
	 */
	public static final int RESULT_FAIL = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_VERSION_NEWS = 2;

	/* 模块名字 */
	private static final String mTag = "BaseRunnable";
	public int mRequestTime = 5000;// 请求接口超时时间
	/**
	 * Maps a server error code to the result constant posted as msg.what. checkError reads it for
	 * known codes and, through key 4444, as the fallback for unknown ones. HashMap is not
	 * synchronized, but it is written only inside the static initializer.
	 */
	private static HashMap<Integer, Integer> mErrorAry;
	/**
	 * Maps a server error code to the R.string resource id posted as msg.obj. It is looked up with
	 * the same code as mErrorAry, so every key added there needs an entry here, or a known code
	 * posts a null obj.
	 */
	private static HashMap<Integer, Integer> mErrorString;
	
	/**
	 * Result constants whose value equals their suffix. checkError posts them as msg.what, so
	 * receivers switch on these numbers, and the range must stay clear of RESULT_EMPTY_DATA (200)
	 * and the values 0 to 2.
	 */
	public static final int RESULT_ERROR_100 = 100;
	public static final int RESULT_ERROR_4 = 4;
	public static final int RESULT_ERROR_5 = 5;
	public static final int RESULT_ERROR_6 = 6;
	public static final int RESULT_ERROR_7 = 7;
	public static final int RESULT_ERROR_8 = 8;
	public static final int RESULT_ERROR_9 = 9;
	public static final int RESULT_ERROR_10 = 10;
	public static final int RESULT_ERROR_99 = 99;

	public static final int RESULT_ERROR_11 = 11;
	public static final int RESULT_ERROR_12 = 12;
	public static final int RESULT_ERROR_13 = 13;
	public static final int RESULT_ERROR_14 = 14;
	public static final int RESULT_ERROR_15 = 15;
	public static final int RESULT_ERROR_16 = 16;
	public static final int RESULT_ERROR_17 = 17;
	public static final int RESULT_ERROR_18 = 18;
	public static final int RESULT_ERROR_19 = 19;
	public static final int RESULT_ERROR_20 = 20;
	public static final int RESULT_ERROR_21 = 21;
	public static final int RESULT_ERROR_22 = 22;
	public static final int RESULT_ERROR_23 = 23;
	public static final int RESULT_ERROR_24 = 24;
	public static final int RESULT_ERROR_25 = 25;
	public static final int RESULT_ERROR_26 = 26;
	public static final int RESULT_ERROR_27 = 27;
	public static final int RESULT_ERROR_28 = 28;
	public static final int RESULT_ERROR_29 = 29;
	public static final int RESULT_ERROR_30 = 30;
	public static final int RESULT_ERROR_31 = 31;
	public static final int RESULT_ERROR_32 = 32;
	public static final int RESULT_ERROR_33 = 33;
	public static final int RESULT_ERROR_34 = 34;
	public static final int RESULT_ERROR_35 = 35;
	public static final int RESULT_ERROR_36 = 36;
	public static final int RESULT_ERROR_37 = 37;
	public static final int RESULT_ERROR_38 = 38;
	public static final int RESULT_ERROR_39 = 39;
	public static final int RESULT_ERROR_40 = 40;
	public static final int RESULT_ERROR_41 = 41;
	public static final int RESULT_ERROR_42 = 42;
	public static final int RESULT_ERROR_43 = 43;
	public static final int RESULT_ERROR_44 = 44;
	public static final int RESULT_ERROR_45 = 45;
	public static final int RESULT_ERROR_46 = 46;
	public static final int RESULT_ERROR_47 = 47;
	public static final int RESULT_ERROR_48 = 48;
	public static final int RESULT_ERROR_49 = 49;
	public static final int RESULT_ERROR_50 = 50;
	public static final int RESULT_ERROR_51 = 51;
	public static final int RESULT_ERROR_52 = 52;
	public static final int RESULT_ERROR_53 = 53;
	public static final int RESULT_ERROR_54 = 54;
	public static final int RESULT_ERROR_55 = 55;
	public static final int RESULT_ERROR_56 = 56;
	public static final int RESULT_ERROR_57 = 57;
	public static final int RESULT_ERROR_58 = 58;
	public static final int RESULT_ERROR_59 = 59;
	public static final int RESULT_ERROR_60 = 60;
	public static final int RESULT_ERROR_61 = 61;
	public static final int RESULT_ERROR_62 = 62;
	public static final int RESULT_ERROR_63 = 63;
	public static final int RESULT_ERROR_64 = 64;
	public static final int RESULT_ERROR_65 = 65;
	public static final int RESULT_ERROR_66 = 66;
	public static final int RESULT_ERROR_67 = 67;
	public static final int RESULT_ERROR_68 = 68;
	public static final int RESULT_ERROR_69 = 69;
	public static final int RESULT_ERROR_70 = 70;
	public static final int RESULT_ERROR_71 = 71;
	public static final int RESULT_ERROR_72 = 72;
	public static final int RESULT_ERROR_73 = 73;
	public static final int RESULT_ERROR_74 = 74;
	public static final int RESULT_ERROR_75 = 75;
	public static final int RESULT_ERROR_76 = 76;
	public static final int RESULT_ERROR_77 = 77;
	public static final int RESULT_ERROR_78 = 78;
	public static final int RESULT_ERROR_79 = 79;
	public static final int RESULT_ERROR_80 = 80;
	public static final int RESULT_ERROR_81 = 81;
	public static final int RESULT_ERROR_82 = 82;
	public static final int RESULT_ERROR_83 = 83;
	public static final int RESULT_ERROR_84 = 84;
	public static final int RESULT_ERROR_85 = 85;
	public static final int RESULT_ERROR_86 = 86;
	public static final int RESULT_ERROR_87 = 87;
	public static final int RESULT_ERROR_88 = 88;
	public static final int RESULT_ERROR_89 = 89;
	public static final int RESULT_ERROR_90 = 90;
	public static final int RESULT_ERROR_91 = 91;
	public static final int RESULT_ERROR_92 = 92;
	public static final int RESULT_ERROR_93 = 93;
	public static final int RESULT_ERROR_94 = 94;
	public static final int RESULT_ERROR_95 = 95;
	public static final int RESULT_ERROR_96 = 96;
	public static final int RESULT_ERROR_97 = 97;
	public static final int RESULT_ERROR_98 = 98;

	public static final int RESULT_ERROR_101 = 101;
	public static final int RESULT_ERROR_102 = 102;
	public static final int RESULT_ERROR_103 = 103;
	public static final int RESULT_ERROR_104 = 104;
	public static final int RESULT_ERROR_105 = 105;
	public static final int RESULT_ERROR_106 = 106;
	public static final int RESULT_ERROR_107 = 107;
	public static final int RESULT_ERROR_108 = 108;
	public static final int RESULT_ERROR_109 = 109;
	public static final int RESULT_ERROR_110 = 110;
	/**
	 * Value 111 sits in the error sequence under a different name. No entry in mErrorAry maps to
	 * it, so checkError does not post it as a mapped error.
	 */
	public static final int IMAGE_UPLOAD_FAIL = 111;
	public static final int RESULT_ERROR_112 = 112;
	public static final int RESULT_ERROR_113 = 113;
	public static final int RESULT_ERROR_114 = 114;
	public static final int RESULT_ERROR_115 = 115;
	public static final int RESULT_ERROR_116 = 116;
	public static final int RESULT_ERROR_117 = 117;
	public static final int RESULT_ERROR_118 = 118;
	public static final int RESULT_ERROR_119 = 119;
	public static final int RESULT_ERROR_120 = 120;
	public static final int RESULT_ERROR_121 = 121;
	public static final int RESULT_ERROR_122 = 122;
	public static final int RESULT_ERROR_123 = 123;
	/**
	 * Posted when a reply has no code and its list is missing, false or an empty array, and also
	 * for server code 1011. In both cases msg.obj is the Common_Net_RequestEmptyData string id.
	 */
	public static final int RESULT_EMPTY_DATA = 200;
	static {
		// The map is static and filled once in a static initializer when the class is
		// initialized, so it is complete before any instance can read it in checkError.
		mErrorAry = new HashMap<Integer, Integer>();
		// Each put pairs a server code with the msg.what constant. For example, a reply with code
		// 1807 makes checkError post what = 4 (RESULT_ERROR_4).
		mErrorAry.put(1807, RESULT_ERROR_4);// 用户名或密码错误
		mErrorAry.put(1001, RESULT_ERROR_5);// 意见反馈 信息不完整
		mErrorAry.put(1011, RESULT_ERROR_7);// 省会城市数据不存在
		mErrorAry.put(1101, RESULT_ERROR_8);// 没有相关城市信息
		mErrorAry.put(1201, RESULT_ERROR_9);// 没有相关城区信息
		mErrorAry.put(1206, RESULT_ERROR_10);// 城区下所有城市信息全部提交确认
		mErrorAry.put(1007, RESULT_ERROR_11);// 没有数据，cid没有传
		mErrorAry.put(1503, RESULT_ERROR_12);// 没有数据，type没有传
		mErrorAry.put(1223, RESULT_ERROR_13);// 记录不存在，或用户数据异常
		mErrorAry.put(1009, RESULT_ERROR_14);// 商家登录错误或过期
		mErrorAry.put(8011, RESULT_ERROR_15);// 没有传登陆标识
		mErrorAry.put(2225, RESULT_ERROR_16);// 活动开始时间小于当前时间
		mErrorAry.put(2226, RESULT_ERROR_17);// 结束时间小于开始时间
		mErrorAry.put(8009, RESULT_ERROR_18);// 商家登陆标识没有输入
		mErrorAry.put(2206, RESULT_ERROR_19);// 标题没有输入
		mErrorAry.put(1114, RESULT_ERROR_20);// 标题输入过长
		mErrorAry.put(2207, RESULT_ERROR_21);// 中奖概率为0
		mErrorAry.put(2208, RESULT_ERROR_22);// 使用距离没有设置0距离可用
		mErrorAry.put(1109, RESULT_ERROR_23);// 结束时间晚于开始时间
		mErrorAry.put(2210, RESULT_ERROR_24);// 联系地址不可以为空
		mErrorAry.put(2211, RESULT_ERROR_25);// 活动图片至少要上传一张
		mErrorAry.put(1112, RESULT_ERROR_26);// 信息内容不能为空
		mErrorAry.put(2213, RESULT_ERROR_27);// 奖品信息简介文字过长
		mErrorAry.put(2228, RESULT_ERROR_28);// 结束时间未设置
		// This second put for 2211 replaces the RESULT_ERROR_25 stored above, because HashMap.put
		// overwrites, so code 2211 posts 29.
		mErrorAry.put(2211, RESULT_ERROR_29);// 缺少宣传图
		mErrorAry.put(9007, RESULT_ERROR_30);// 图片上传失败，请重试
		mErrorAry.put(2216, RESULT_ERROR_31);// 添加失败
		mErrorAry.put(1506, RESULT_ERROR_32);// 分类名称没有输入
		mErrorAry.put(1507, RESULT_ERROR_33);// 添加产品numid没有输入
		mErrorAry.put(1508, RESULT_ERROR_34);// 产品名字没有输入
		mErrorAry.put(1509, RESULT_ERROR_35);// 没有产品图片
		mErrorAry.put(1513, RESULT_ERROR_36);// 分类信息错误
		mErrorAry.put(1515, RESULT_ERROR_37);// 分类名称已存在
		mErrorAry.put(1514, RESULT_ERROR_38);// 删除产品分类错误
		mErrorAry.put(2220, RESULT_ERROR_39);// 没有传递id
		mErrorAry.put(1609, RESULT_ERROR_40);// 传入手机类型错误
		mErrorAry.put(1607, RESULT_ERROR_41);// 此手机号已注册
		mErrorAry.put(1003, RESULT_ERROR_42);// 请先等待1分钟再试
		mErrorAry.put(2103, RESULT_ERROR_43);// 请求数据为空
		mErrorAry.put(1605, RESULT_ERROR_44);// 用户昵称没填
		mErrorAry.put(1610, RESULT_ERROR_45);// 两次密码不一致
		mErrorAry.put(1618, RESULT_ERROR_46);// 密码1没有传
		mErrorAry.put(1608, RESULT_ERROR_47);// 验证手机不存在
		mErrorAry.put(2401, RESULT_ERROR_48);// 注册失败
		mErrorAry.put(2402, RESULT_ERROR_49);// 邮箱格式错误或注册账户没有输入
		mErrorAry.put(2403, RESULT_ERROR_50);// 当前邮箱已被注册
		mErrorAry.put(1615, RESULT_ERROR_51);// 兑换类型错误
		mErrorAry.put(1616, RESULT_ERROR_52);// 积分不足
		mErrorAry.put(1617, RESULT_ERROR_53);// 兑换失败
		mErrorAry.put(2222, RESULT_ERROR_54);// 已兑奖
		mErrorAry.put(2219, RESULT_ERROR_55);// 兑奖码号错
		mErrorAry.put(2102, RESULT_ERROR_56);// 官方抽奖，操作失败了
		mErrorAry.put(1614, RESULT_ERROR_57);// 缺少ID
		mErrorAry.put(2104, RESULT_ERROR_58);// 你没有抽奖机会了
		mErrorAry.put(2105, RESULT_ERROR_59);// 你不能参加离线抽奖
		mErrorAry.put(2108, RESULT_ERROR_60);// 缺少ActivityId参数
		mErrorAry.put(2204, RESULT_ERROR_61);// 活动已经结束
		mErrorAry.put(1102, RESULT_ERROR_62);// 数据没有获取到首字母为capital的省会城市，请检查cn_initial.js文件是否更新
		mErrorAry.put(1103, RESULT_ERROR_63);// 获取多条首字母为capital的城市，请检查cn_initial.js文件是否更新
		mErrorAry.put(1004, RESULT_ERROR_64);// 本地账户的kekey没过期，但是服务端key过期
		mErrorAry.put(1301, RESULT_ERROR_65);// 页面信息错误
		mErrorAry.put(1404, RESULT_ERROR_66);// 没有登陆或没有社区
		mErrorAry.put(1401, RESULT_ERROR_67);// InteractiveId为空
		mErrorAry.put(1402, RESULT_ERROR_68);// 回复内容为空
		mErrorAry.put(1403, RESULT_ERROR_69);// 没有记录
		mErrorAry.put(1005, RESULT_ERROR_70);// 没有标题
		mErrorAry.put(1006, RESULT_ERROR_71);// 没有内容
		mErrorAry.put(1602, RESULT_ERROR_72);// 没有userId
		mErrorAry.put(1406, RESULT_ERROR_73);// 不可以关注自己
		mErrorAry.put(1407, RESULT_ERROR_74);// 已经关注
		mErrorAry.put(1408, RESULT_ERROR_75);// 还没有关注
		mErrorAry.put(1621, RESULT_ERROR_76);// 昵称设置过长
		mErrorAry.put(1409, RESULT_ERROR_77);// 已经点过赞
		mErrorAry.put(1410, RESULT_ERROR_78);// 没有点过赞
		mErrorAry.put(1411, RESULT_ERROR_79);// 信息错误
		mErrorAry.put(2200, RESULT_ERROR_80);// 缺少recordid
		mErrorAry.put(2101, RESULT_ERROR_81);// 没有记录
		mErrorAry.put(2299, RESULT_ERROR_82);// 没有任何活动
		mErrorAry.put(2230, RESULT_ERROR_83);// 没有奖品信息
		mErrorAry.put(2231, RESULT_ERROR_84);// 领奖信息有误
		mErrorAry.put(2233, RESULT_ERROR_85);// 已经领取中间信息
		mErrorAry.put(2232, RESULT_ERROR_86);// 活动结束中间信息
		mErrorAry.put(1012, RESULT_ERROR_87);
		mErrorAry.put(9008, RESULT_ERROR_88);// 图片上传失败。
		mErrorAry.put(2110, RESULT_ERROR_89);// 记录id为空，或类型为空。
		mErrorAry.put(2109, RESULT_ERROR_90);// 线下用户form提交失败
		mErrorAry.put(2106, RESULT_ERROR_91);// 奖品已结束
		mErrorAry.put(2107, RESULT_ERROR_92);// 图片没有编号
		mErrorAry.put(1703, RESULT_ERROR_93);// 没有AlbumId
		mErrorAry.put(1901, RESULT_ERROR_94);// 接收人为空
		mErrorAry.put(1902, RESULT_ERROR_95);// 未设置消息类型
		mErrorAry.put(1905, RESULT_ERROR_96);// 消息类型错误
		mErrorAry.put(1903, RESULT_ERROR_97);// 没有记录
		mErrorAry.put(2221, RESULT_ERROR_98);// 没有与您相关的兑奖请求
		mErrorAry.put(2223, RESULT_ERROR_99);// 没有标题
		mErrorAry.put(2224, RESULT_ERROR_100);// 请求兑奖失败
		mErrorAry.put(1701, RESULT_ERROR_101);// 没有图片信息JSON数组
		mErrorAry.put(1702, RESULT_ERROR_102);// 没有图片名
		mErrorAry.put(1501, RESULT_ERROR_103);// 没有企业类型Id
		mErrorAry.put(1505, RESULT_ERROR_104);// 没有company_name
		mErrorAry.put(1620, RESULT_ERROR_105);// 用户账户格式不正确
		mErrorAry.put(2218, RESULT_ERROR_106);// 兑奖码为空
		mErrorAry.put(2234, RESULT_ERROR_107);// 你已经提交过兑换请求了！
		// 4444 doubles as the fallback key: checkError reads mErrorAry.get(4444), which is
		// RESULT_FAIL, for any unmapped code that arrives without codestr.
		mErrorAry.put(4444, RESULT_FAIL);// 未知错误。
		mErrorAry.put(2502, RESULT_ERROR_108);// 消费失败
		mErrorAry.put(2503, RESULT_ERROR_109);// 返现失败
		mErrorAry.put(2601, RESULT_ERROR_110);// 未查到消费记录
		mErrorAry.put(1516, RESULT_ERROR_112);// 请输入正确的赠送积分比例
		mErrorAry.put(2504, RESULT_ERROR_113);// 消费请求存在，正在审核!
		mErrorAry.put(1502, RESULT_ERROR_114);// Id没有传
		mErrorAry.put(2235, RESULT_ERROR_115);// 添加到推送失败
		mErrorAry.put(1623, RESULT_ERROR_116);// 手机不存在（注册用）
		mErrorAry.put(1622, RESULT_ERROR_117);// 生成验证码失败（注册用）
		mErrorAry.put(2236, RESULT_ERROR_118);// 密码要求6-12位字母或数组或英文字符
		mErrorAry.put(2111, RESULT_ERROR_119);// 图片数量超出上限。
		mErrorAry.put(1013, RESULT_ERROR_120);// 留言内容为空或者内容太长(155字符以内~~)
		mErrorAry.put(2701, RESULT_ERROR_121);// 该会员今日已领取。
		mErrorAry.put(2602, RESULT_ERROR_122);
		mErrorAry.put(1512, RESULT_ERROR_123);
	}

	static {
		// Filled in its own static block, which Java runs after the block above in textual order.
		// For example, code 1807 gives msg.obj = R.string.User_Error_AccountOrPwd, paired with
		// what = 4.
		mErrorString = new HashMap<Integer, Integer>();
		mErrorString.put(1807, R.string.User_Error_AccountOrPwd);
		mErrorString.put(1001, R.string.Lottery_Submit_Incomplete);
		mErrorString.put(1011, R.string.City_Data_NotCapitalCities);
		mErrorString.put(1101, R.string.Community_No_Get_City);
		mErrorString.put(1201, R.string.Community_No_Get_Community);
		mErrorString.put(1206, R.string.User_Error_AccountOrPwd);
		mErrorString.put(1007, R.string.Manange_No_Post_Cid);
		mErrorString.put(1503, R.string.Manange_No_Post_Type);
		mErrorString.put(1223, R.string.Company_Login_Post_Info_Error);
		mErrorString.put(1009, R.string.Company_Login_Error_Lost);
		mErrorString.put(8011, R.string.Company_Collect_No_Login);
		mErrorString.put(2225, R.string.Company_Collect_Error_Start_Time);
		mErrorString.put(2226, R.string.Company_Collect_Error_End_Time);
		mErrorString.put(8009, R.string.Company_Info_Edit_No_Post_Login_Key);
		mErrorString.put(2206, R.string.Company_Lottery_Edit_Name_Must_Have);
		mErrorString.put(1114, R.string.Company_Lottery_Edit_Name_Too_Long);
		mErrorString
				.put(2207, R.string.Company_Lottery_Edit_Number_Cannot_Zero);
		mErrorString.put(2208, R.string.Company_Lottery_Edit_Distanc_Set_Error);
		mErrorString.put(1109, R.string.Company_Lottery_Edit_EndTime_Set_Error);
		mErrorString
				.put(2210, R.string.Company_Lottery_Edit_Must_Have_Address);
		mErrorString.put(2211, R.string.Company_Lottery_Edit_Must_Have_Pic);
		mErrorString.put(1112, R.string.Company_Lottery_Edit_Must_Have_Info);
		mErrorString.put(2213, R.string.Company_Lottery_Edit_Info_Too_Long);
		mErrorString
				.put(2228, R.string.Company_Lottery_Edit_Must_Have_EndTime);
		mErrorString.put(2211, R.string.Company_Lottery_Edit_Must_Have_Pic);
		mErrorString.put(9007, R.string.Company_Lottery_Edit_Upload_Img_Fail);
		mErrorString.put(2216, R.string.Company_Lottery_Edit_Add_Fail);
		mErrorString.put(1506,
				R.string.Company_Add_Product_Cat_Name_Must_Have);
		mErrorString.put(1507,
				R.string.Company_Product_Publish_Name_Id_Must_Have);
		mErrorString
				.put(1508, R.string.Company_Product_Publish_Name_Must_Have);
		mErrorString
				.put(1509, R.string.Company_Product_Publish_Img_Must_Have);
		mErrorString.put(1513, R.string.Company_Product_Cat_Info_Error);
		mErrorString.put(1515, R.string.Company_Product_Cat_Name_Have_In);
		mErrorString
				.put(1514, R.string.Company_Product_Cat_Name_Delete_Error);
		mErrorString.put(2220, R.string.Common_String_No_Post_Id);
		mErrorString.put(1609,
				R.string.User_Regist_One_Error_Phone_Type);
		mErrorString.put(1607, R.string.User_Regist_One_Phone_Have_In);
		mErrorString.put(1003,
				R.string.User_Regist_One_Phone_Have_In_Out_Time);
		mErrorString.put(2103, R.string.Common_Net_RequestEmptyData);
		mErrorString
				.put(1605, R.string.User_Regist_Tow_NickName_Is_Empty);
		mErrorString
				.put(1610, R.string.User_Regist_Tow_PassWord_No_Equals);
		mErrorString
				.put(1618, R.string.User_Regist_Tow_PassWord1_Must_Have);
		mErrorString.put(1608,
				R.string.User_Regist_Tow_AskPhone_Inexistence);
		mErrorString.put(2401, R.string.User_Regist_Tow_Fail);
		mErrorString.put(2402,
				R.string.User_Regist_Tow_EmailAccount_Error);
		mErrorString.put(2403,
				R.string.User_Regist_Tow_EmailAccount_Have_In);
		mErrorString.put(1615, R.string.User_Exchange_Score_Error);
		mErrorString.put(1616, R.string.User_Exchange_Score_No_Enough);
		mErrorString.put(1617, R.string.User_Exchange_Score_Fail);
		mErrorString.put(2222, R.string.User_DuiJiang_IsDuiJianged);
		mErrorString.put(2219, R.string.User_DuiJiang_DuiJiangCode_Error);
		mErrorString.put(2102, R.string.Lottery_Official_Fail);
		mErrorString.put(1614, R.string.Lottery_Official_No_User_Info);
		mErrorString.put(2104,
				R.string.Lottery_Official_No_Have_Changce);
		mErrorString.put(2105,
				R.string.Lottery_Official_No_Have_Changce_Error);
		mErrorString.put(2108, R.string.Lottery_Official_No_Post_Id);
		mErrorString.put(2204, R.string.Lottery_Official_Have_Been_End);
		mErrorString.put(1102, R.string.Neighborhood_No_Get_Capital);
		mErrorString.put(1103,
				R.string.Neighborhood_Got_Many_Cities);
		mErrorString.put(1004, R.string.Neighborhood_Loginkey_Error);
		mErrorString.put(1301, R.string.Neighborhood_Page_Info_Error);
		mErrorString.put(1404,
				R.string.Neighborhood_No_LoginOrCommunity);
		mErrorString
				.put(1401, R.string.Neighborhood_No_InteractiveId);
		mErrorString
				.put(1402, R.string.Neighborhood_No_Reply_Content);
		mErrorString.put(1403, R.string.Neighborhood_No_Info);
		mErrorString.put(1005, R.string.Neighborhood_No_Title);
		mErrorString.put(1006, R.string.Neighborhood_No_Content);
		mErrorString.put(1602, R.string.Album_No_UserId);
		mErrorString.put(1406,
				R.string.Neighborhood_Cannot_Concern_Yourself);
		mErrorString.put(1407, R.string.Neighborhood_This_Concerned);
		mErrorString.put(1408,
				R.string.Neighborhood_This_Isnot_Concerned);
		mErrorString
				.put(1621, R.string.User_Regist_Tow_NickName_Error);
		mErrorString.put(1409, R.string.Neighborhood_Is_Praised);
		mErrorString.put(1410,
				R.string.Neighborhood_IsNot_Praised);
		mErrorString.put(1411, R.string.Neighborhood_Info_Error);
		mErrorString.put(2200, R.string.Lottery_RecordId_Null);
		mErrorString.put(2101, R.string.Lottery_No_Records);
		mErrorString.put(2299, R.string.Lottery_No_Events);
		mErrorString.put(2230, R.string.Lottery_No_Prize);
		mErrorString.put(2231, R.string.Lottery_Is_Error);
		mErrorString.put(2233, R.string.Lottery_Is_Winning);
		mErrorString.put(2232, R.string.Lottery_Events_Error);
		mErrorString.put(1012, R.string.Neighborhood_Tel_Error);
		mErrorString.put(9008, R.string.Neighborhood_UpLoad_Error);
		mErrorString.put(2110, R.string.Lottery_Record_Num_Null);
		mErrorString.put(2109, R.string.Lottery_Submit_Fail);
		mErrorString.put(2106, R.string.User_Lottery_Received);
		mErrorString.put(2107, R.string.User_Lottery_Received_Error);
		mErrorString.put(1703, R.string.User_AlbumId_Null);
		mErrorString.put(1901, R.string.User_Recipient_Null);
		mErrorString.put(1902, R.string.User_MessageType_Null);
		mErrorString.put(1905, R.string.User_MessageType_Error);
		mErrorString.put(1903, R.string.User_SendId_Null);
		mErrorString.put(2221, R.string.User_DuiJiang_Request_No_Have);
		mErrorString.put(2223, R.string.User_DuiJiang_Request_No_Title);
		mErrorString.put(2224, R.string.User_DuiJiang_Request_Fail);
		mErrorString.put(1701, R.string.Album_Image_Info_Null);
		mErrorString.put(1702, R.string.Album_Image_Name_Null);
		mErrorString.put(1501, R.string.Company_Info_Edit_No_Post_Type_Id);
		mErrorString.put(1505,
				R.string.Company_Info_Edit_No_Post_Company_Name);
		mErrorString.put(1620, R.string.User_Account_Format_Error);
		mErrorString.put(2218, R.string.User_DuiJiang_Code_Miss);
		mErrorString.put(2234, R.string.User_DuiJiang_Request_Have);
		// Fallback text for unmapped codes without codestr, paired with what = RESULT_FAIL.
		mErrorString.put(4444, R.string.Common_UnKonw_Code_Error);
		mErrorString.put(2502, R.string.User_Consumption_Fail);
		mErrorString.put(2503, R.string.User_Consumption_Return_Fail);
		mErrorString.put(2601, R.string.User_Consumption_Business_Null);
		mErrorString.put(1516,
				R.string.Company_Info_Edit_PirceOrDis_Error);
		mErrorString.put(2504, R.string.User_Consumption_Pirce_Error);
		mErrorString.put(1502, R.string.Convenient_Id_Null);
		mErrorString.put(2235, R.string.Company_Lottery_Push_Add_Error);
		mErrorString.put(1623, R.string.User_Regist_Authcode_Error);
		mErrorString.put(1622, R.string.User_Regist_Authcode_Fail);
		mErrorString.put(2236, R.string.Common_PassWord_Length_Error);
		mErrorString.put(2111, R.string.Album_Image_Number_Error);
		mErrorString.put(1013, R.string.User_Feedback_Tile_Error);
		mErrorString.put(2701, R.string.User_SendMessage_IsSended);
		mErrorString.put(2602, R.string.User_SendMessage_Fial);
		mErrorString.put(1512, R.string.Company_No_Info);
	}
	

	// Handler
	public Handler myHandler = new Handler() {
		// Runs on the thread whose Looper the no-argument Handler constructor bound when the
		// instance was created. checkError may therefore be called from a worker thread while
		// refreshUI still runs on the creating thread. Each message is passed on unchanged.
		@Override
		public void handleMessage(Message paramMessage) {
			mIRefreshUIContainer.refreshUI(paramMessage);
		}
	};

	/**
	 * Receives every posted message. It is public and assigned from outside, and it must be
	 * non-null before the handler processes a message, since handleMessage calls it directly.
	 */
	public IRefreshUIContainer mIRefreshUIContainer;


	/**
	 * Returns false only when the parsed code is zero, meaning nothing was posted and the caller
	 * may read the reply's data. Returns true when infoObj is null (nothing posted) or after
	 * exactly one message has been posted.
	 */
	public boolean checkError(JSONObject infoObj) throws Exception {
		// A fresh Message per call, so the what and obj set below cannot carry over between calls.
		Message msg = new Message();
		String list = null;
		// A null reply counts as handled: true is returned without posting, so the caller stops
		// and the UI receives nothing.
		if (infoObj == null) {
			return true;
		}
		// isNull is true for both a missing key and JSON null. getString turns any value into
		// text, so a boolean false becomes "false" and an empty array becomes "[]", which the
		// empty check below compares against.
		if (!infoObj.isNull("list")) {
			list = infoObj.getString("list");
		}
		String code = null;
		String codeStr = null;
		// The code is kept as text here and converted later, so numeric and string codes from the
		// server are read the same way.
		if (!infoObj.isNull("code")) {
			code = infoObj.getString("code");
		}
		if (!infoObj.isNull("codestr")) {
			codeStr = infoObj.getString("codestr");
		}
		// Empty-data case: for example, {"list":[]} or {"list":false} posts what = 200 and returns
		// true. A reply with a code, or with no code but a non-empty list, goes to the else
		// branch.
		if (code == null
				&& (list == null || list.equals("false") || list.equals("[]"))) {
			msg.what = RESULT_EMPTY_DATA;
			msg.obj = R.string.Common_Net_RequestEmptyData;
			myHandler.sendMessage(msg);
		} else {
			// Converts the code text, passing 0 as the fallback; a reply with code "0" gives 0 and
			// counts as success.
			int codenum = Common.objectToInteger(code, 0);
			// Success: nothing is posted, and false tells the caller to go on parsing the reply.
			if (codenum == 0) {
				return false;
			}
			// Known code: both maps are read with the same key, so for 1807 the message is what =
			// 4 with obj = the User_Error_AccountOrPwd string id, an Integer.
			if (mErrorAry.containsKey(codenum)) {
				msg.what = mErrorAry.get(codenum);
				msg.obj = mErrorString.get(codenum);
			} else {
				// Unknown code with codestr present: what is the code converted to an int and obj
				// is the codestr String, so code 3000 with codestr "busy" posts what = 3000, obj =
				// "busy". Without codestr, what = RESULT_FAIL (0) and obj = the
				// Common_UnKonw_Code_Error id. Receivers must therefore accept obj as either an
				// Integer resource id or a String.
				msg.what = CommonUtil.isNull(codeStr) ? mErrorAry.get(4444)
						: Common.objectToInteger(code);
				msg.obj = CommonUtil.isNull(codeStr) ? mErrorString
						.get(4444) : codeStr;
			}

			// Applied after the map lookup, so these cases override the what and obj chosen above;
			// every other code keeps the mapped or fallback values.
			switch (codenum) {
			// 1011 is reported as empty data instead of RESULT_ERROR_7, so callers see it the same
			// way as an empty list.
			case 1011:
				msg.what = RESULT_EMPTY_DATA;
				msg.obj = R.string.Common_Net_RequestEmptyData;
				break;
			// Code 8011 resets the stored login key, login id, head image and bIsLogin flag in the
			// shared config. what stays RESULT_ERROR_15 as mapped, but obj is replaced with the
			// empty-data string id.
			case 8011:
				ApplicationUtil.getManageData().mConfigObject.sLoginKey = "";
				ApplicationUtil.getManageData().mConfigObject.sLoginId = 0;
				ApplicationUtil.getManageData().mConfigObject.bIsLogin = false;
				ApplicationUtil.getManageData().mConfigObject.myHead = "";
				// save() comes after all four fields are reset, so the saved config holds the
				// fully cleared login state.
				ApplicationUtil.getManageData().mConfigObject.save();
				msg.what = RESULT_ERROR_15;
				msg.obj = R.string.Common_Net_RequestEmptyData;
				break;
			default:
				break;
			}
			// A single send for every non-zero code, placed after the switch so the UI receives
			// the overridden values.
			myHandler.sendMessage(msg);
		}

		return true;
	}

	private void recordLogToLocal(JSONObject recordData) {
	}

	public static void recordLogToLocal(String msg) {
		
	}
}
