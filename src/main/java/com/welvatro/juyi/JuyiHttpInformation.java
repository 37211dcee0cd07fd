/*
 * Lists each server endpoint as an id, a relative path, a description and a root flag, and builds
 * the full URL on demand. SYS_ROOT holds the absolute base taken from JuyiConfig. INIT is resolved
 * against that base. Every other endpoint is resolved against a base read from the SysInitInfo
 * held by JuyiApplication, so those lookups need that info to be present.
 */
package com.welvatro.juyi;

import com.welvatro.JuyiConfig;
import com.welvatro.hm_FrameWork.HemaHttpInfomation;
import com.welvatro.juyi.model.SysInitInfo;

/**
 * 网络数据接口设置
 *
 */
public enum JuyiHttpInformation implements HemaHttpInfomation {

	/**
	 * These two carry negative ids outside the 0 to 86 sequence below. Their paths still resolve
	 * through the web-service base, like every other non-root, non-INIT entry.
	 */
	LOGIN(-1, "client_login", "登录", false),
	THIRD_SAVE(-2, "third_save", "第三方登录", false),

	/** 后台服务接口根路径 **/
	SYS_ROOT(0, JuyiConfig.SYS_ROOT, "后台服务接口根路径",
			true),
	/** 系统初始化 **/
	INIT(1, "index.php/webservice/index/init", "系统初始化", false),
	/**地区(城市)列表*/
	DISTRICT_LIST(2, "district_list", "地区(城市)列表", false),
	/**验证用户名是否合法*/
	CLIENT_VERIFY(3, "client_verify", "验证用户名是否合法", false),
	/**申请随机验证码*/
	CODE_GET(4, "code_get", "申请随机验证码", false),
	/**验证随机码*/
	CODE_VERIFY(5, "code_verify", "验证随机码", false),
	/**用户注册*/
	CLIENT_ADD(6, "client_add", "用户注册", false),
	/**上传文件（图片，音频，视频）*/
	FILE_UPLOAD(7, "file_upload", "上传文件（图片，音频，视频）", false),
	/**重设密码*/
	PASSWORD_RESET(8, "password_reset", "重设密码", false),
	/**社区列表*/
	COMM_LIST(9, "cmty_list", "社区列表", false),
	/**社区操作*/
	COMM_OPERATE(10, "cmty_operate", "社区操作", false),
	/**社区分组列表*/
	COMMGROUP_LIST(11, "cmty_client_group_list", "社区分组列表", false),
	/**社区详情*/
	COMM_GET(12, "cmty_get", "社区详情", false),
	/**轮播广告列表*/
	AD_LIST(13, "marquee_list", "轮播广告列表", false),
	/**社区话题分类列表*/
	BLOG_TYPE_LIST(14, "blog_type_list", "社区话题分类列表", false),
	/**帖子列表*/
	BLOG_LIST(15, "blog_list", "帖子列表", false),
	/**帖子详情*/
	BLOG_GET(16, "blog_get", "帖子详情", false),
	/**社区电话*/
	COMM_PHONE_LIST(17, "cmty_mobile_list", "社区电话", false),
	/**申请城市开通*/
	APPLY_CITY(18, "city_apply_add", "申请城市开通", false),
	/**评论列表*/
	REPLY_LIST(19, "reply_list", "评论列表", false),
	/**添加评论*/
	REPLY_ADD(20, "reply_add", "添加评论", false),
	/**添加帖子*/
	BLOG_ADD(21, "blog_add", "添加帖子", false),
	/**用户列表*/
	CLIENT_LIST(22, "client_list", "用户列表", false),
	/**帖子操作*/
	BLOG_OPERATE(23, "blog_saveoperate", "帖子操作", false),
	/**获取客服社区*/
	SERVICE_COMM_GET(24, "service_cmty_get", "获取客服社区", false),
	/**活动列表*/
	ACTIVITY_LIST(25, "activity_list", "活动列表", false),
	/**店铺分类列表*/
	SHOP_TYPE_LIST(26, "shop_type_list", "店铺分类列表", false),
	/**优惠券列表*/
	COUPON_LIST(27, "shop_coupon_list", "优惠券列表", false),
	/**申请入驻信息*/
	APPLYJOIN(28, "self_merchant_apply_get", "申请入驻信息", false),
	/**商家申请入驻*/
	SHOP_APPLY_JOIN(29, "merchant_apply_add", "商家申请入驻", false),
	/**商圈列表*/
	SHOP_CIRCLE_LIST(30, "shop_district_list", "商圈列表", false),
	/**商家列表*/
	SHOP_LIST(31, "shop_list", "商家列表", false),
	/**商家详情*/
	SHOP_GET(32, "shop_get", "商家详情", false),
	/**优惠券详情*/
	COUPON_GET(33, "shop_coupon_get", "优惠券详情", false),
	/**资讯列表*/
	NEWS_LIST(34, "shop_blog_list", "资讯列表", false),
	/**资讯详情*/
	NEWS_GET(35, "shop_blog_get", "资讯详情", false),
	/**图片列表*/
	IMG_LIST(36, "img_list", "图片列表", false),
	/**领取优惠券*/
	COUPON_RECEIVE(37, "coupon_receive", "领取优惠券", false),
	/**活动类型*/
	ACTIVITY_TYPE(38, "activity_type_list", "活动类型", false),
	/**活动详情*/
	ACTIVITY_GET(39, "activity_get", "活动详情", false),
	/**活动成员列表*/
	ACTIVITY_MEMBER_LIST(40, "activity_client_list", "活动成员列表", false),
	/**添加活动*/
	ACTIVITY_ADD(41, "activity_add", "添加活动", false),
	/**活动操作*/
	ACTIVITY_OPERATE(42, "activity_operate", "活动操作", false),
	/**商家操作*/
	SHOP_OPERATE(43, "shop_operate", "商家操作", false),
	/**通知列表*/
	NOTICE_LIST(44, "notice_list", "通知列表", false),
	/**用户保存*/
	CLIENT_SAVE(45, "client_save", "用户保存", false),
	/**用户详情*/
	CLIENT_GET(46, "client_get", "用户详情", false),
	/**修改密码*/
	PASSWORD_CHANGE(47, "password_save", "修改密码", false),
	/**二维码详情*/
	QRCODE_GET(48, "qrcode_detail_get", "二维码详情", false),
	/**线下消费*/
	OUTLINE_CONSUME(49, "outline_consume", "线下消费", false),
	/**积分经验值列表*/
	SCOREEXP_LIST(50, "finnace_list", "积分经验值列表", false),
	/**店铺续费*/
	SHOP_REUSE(51, "shop_renew_add", "店铺续费", false),
	/**价格或积分常量*/
	NORMALINFO_GET(52, "exchange_get", "价格或积分常量", false),
	/**会员开通*/
	MEMBER_ADD(53, "member_add", "会员开通", false),
	/**当前时间*/
	TIME_GET(54, "time_get", "当前时间", false),
	/**会员续费*/
	MEMBERCARD_REUSE(55, "member_renew_add", "会员续费", false),
	/**意见反馈*/
	ADVICE_ADD(56, "advice_add", "意见反馈", false),
	/**商品分类*/
	GOODS_TYPE(57, "goods_type_list", "商品分类", false),
	/**商品列表*/
	GOODS_LIST(58, "goods_list", "商品列表", false),
	/**商品详情*/
	GOODS_GET(59, "goods_get", "商品详情", false),
	/**礼品兑换*/
	GOODS_EXCHANGE(60, "goods_exchange_add", "礼品兑换", false),
	/**地主申请*/
	DIZHU_APPLY(61, "cmty_admin_apply_add", "地主申请", false),
    /**社区分组操作*/
    COMMGROUP_OPERATE(62, "cmty_client_group_operate", "社区分组操作", false),
    /**好友分组列表*/
    FRIEND_GROUP_LIST(63, "friend_group_list", "好友分组列表", false),
    /**好友分组操作*/
    FRIEND_GROUP_OPERATE(64, "friend_group_operate", "好友分组操作", false),
    /**邀请安装*/
    MOBILE_LIST(65, "mobile_list", "邀请安装", false),
    /**好友添加*/
    FRIEND_ADD(66, "friend_add", "好友添加", false),
    /**群组列表*/
    GROUP_LIST(67, "group_list", "群组列表", false),
    /**群组详情*/
    GROUP_GET(68,"group_get", "群组详情", false),
    /**创建群组*/
    GROUP_ADD(69,"group_add", "创建群组", false),
    /**群组操作*/
    GROUP_OPERATE(70,"group_operate", "群组操作", false),
    /**群组成员列表*/
    GROUP_MEM_LIST(71,"group_client_list", "群组成员列表", false),
    /**好友保存*/
    FRIEND_SAVE(72,"friend_save", "好友保存", false),
    /**好友删除*/
    FRIEND_REMOVE(73,"friend_remove", "好友删除", false),
    /**通知操作*/
    NOTICE_OPERATE(74,"notice_saveoperate", "通知操作", false),
    /**获取支付宝交易签名串*/
    ALIPAY(75,"OnlinePay/Alipay/alipaysign_get.php", "获取支付宝交易签名串", false),
    /**获取银联交易签名串*/
    UNIONPAY(76,"OnlinePay/Unionpay/unionpay_get.php", "获取银联交易签名串", false),
    /**真聊天推送*/
    CHATPUSH_ADD(77,"chatpush_add", "真聊天推送", false),
    /**硬件注册保存*/
    DEVICE_SAVE(78,"device_save", "硬件注册保存", false),
    /**关于我们*/
    ABOUT_US(79, "webview/parm/aboutus_list", "关于我们", false),
    /**帮助列表*/
    HELP_LIST(80, "direction_list", "帮助列表", false),
    /**兑换记录*/
    EXCHANGE_LIST(81, "goods_exchange_list", "兑换记录", false),

    /**陌生人消息屏蔽保存*/
    STRANGE_SAVE(82, "message_send_flag_save", "陌生人消息屏蔽保存", false),
    /**屏蔽群id*/
    HIDE_GROUP(83,"group_hide_list", "屏蔽群id", false),
    /**屏蔽人id*/
    HIDE_CLIENT(84,"client_hide_list", "屏蔽人id", false),
    /**获取会员特权数*/
    RIGHT_GET(85,"authority_get", "获取会员特权数", false),
    /**验证密码*/
    PWD_VERIFY(86,"password_verify", "验证密码", false);

	/**
	 * The constructor sets these four fields, and no method in this enum changes them afterwards.
	 */
	private int id;
	private String urlPath;
	private String description;
	/**
	 * Only SYS_ROOT sets this flag to true; its urlPath is already a complete base and is returned
	 * unchanged.
	 */
	private boolean isRootPath;

	JuyiHttpInformation(int id, String urlPath, String description,
					 boolean isRootPath) {
		this.id = id;
		this.urlPath = urlPath;
		this.description = description;
		this.isRootPath = isRootPath;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getUrlPath() {
		String urlPath;
		// Branch order matters: root entries are checked first, then INIT, and only the rest touch
		// SysInitInfo.
		if (isRootPath) {
			urlPath = this.urlPath;
		} else if (this.equals(INIT)) {
			// INIT is built from SYS_ROOT's path; with a root R it becomes R +
			// index.php/webservice/index/init. It is the only non-root entry that does not read
			// SysInitInfo.
			urlPath = SYS_ROOT.urlPath + this.urlPath;
		} else {
			// Every remaining endpoint reads this info; if getSysInitInfo returns null, the next
			// line throws a NullPointerException.
			SysInitInfo info = JuyiApplication.getInstance().getSysInitInfo();
			// For example, with a web-service base W, BLOG_LIST resolves to W + blog_list.
			urlPath = info.getSys_web_service() + this.urlPath;
			// 支付签名接口位于插件路径下
			if (this.equals(ALIPAY))
				urlPath = info.getSys_plugins() + this.urlPath;
			// UNIONPAY, like ALIPAY, replaces the web-service URL with the plugins base P, giving
			// P + OnlinePay/Unionpay/unionpay_get.php.
			if (this.equals(UNIONPAY))
				urlPath = info.getSys_plugins() + this.urlPath;
		}
		return urlPath;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public boolean isRootPath() {
		return this.isRootPath;
	}

}
