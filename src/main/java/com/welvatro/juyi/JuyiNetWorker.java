/*
 * Sends each API request as a task: most public methods build a parameter map with p and pick a
 * result shape through base, array or page, which wrap the endpoint constant and an item parser in
 * the private generic Task; a few use dedicated task classes instead. When the server reports an
 * expired login, clientLogin logs in again with saved credentials, stores the new user in
 * JuyiApplication and patches the token into the failed request. Endpoint constants come from the
 * static import of JuyiHttpInformation.
 */
package com.welvatro.juyi;

import static com.welvatro.juyi.JuyiHttpInformation.*;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.model.Image;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.model.*;
import com.welvatro.juyi.nettask.ActivityListTask;
import com.welvatro.juyi.nettask.AdListTask;
import com.welvatro.juyi.nettask.ClientListTask;
import com.welvatro.juyi.nettask.CodeGetTask;

import xtom.frame.exception.DataParseException;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 网络请求工具：每个方法发送一个接口请求，参数名即为接口参数名
 */
public class JuyiNetWorker extends HemaNetWorker {

	public JuyiNetWorker(Context context) {
		super(context);
	}

	/**
	 * 登录失效（102）时用保存的用户名、密码重新登录（自动登录未关闭时），保存新用户，并把新 token 放进失败的请求
	 */
	@Override
	protected boolean clientLogin(HemaNetTask failedTask) {
		String username = XtomSharedPreferencesUtil.get(mContext, "username");
		String password = JuyiUtil.getPassword(mContext);
		// If autoLogin is "no", or the saved username or password is missing or empty, this
		// returns false without sending any request.
		if ("no".equals(XtomSharedPreferencesUtil.get(mContext, "autoLogin")) || username == null
				|| username.length() == 0 || password == null || password.length() == 0)
			return false;
		HemaBaseResult result;
		// The login runs through executeTaskSync with the same task shape as login(), so its
		// result is a HemaArrayResult of User, which the cast below relies on; any exception or an
		// unsuccessful reply means the re-login failed.
		try {
			result = executeTaskSync(new Task<User>(LOGIN, p("username", username, "password", password), null,
					ARRAY, User::new));
		} catch (Exception e) {
			return false;
		}
		if (!result.isSuccess())
			return false;
		@SuppressWarnings("unchecked")
		User user = ((HemaArrayResult<User>) result).getObjects().get(0);
		// Through setUser, the user's id and chat password also go to ChatReceiver.login.
		JuyiApplication.getInstance().setUser(user);
		// Only a request that already sent a token gets the new one; requests without a token key
		// are left unchanged.
		if (failedTask.getParams().containsKey("token"))
			failedTask.getParams().put("token", user.getToken());
		return true;
	}

	/** 列表项解析 */
	private interface ItemParser<T> {
		/**
		 * Turns one JSON object from the reply's data into an item; method references to
		 * (JSONObject) constructors such as User::new fit it.
		 */
		T parse(JSONObject json) throws DataParseException;
	}

	/**
	 * Result shape chosen per task: BASE reads only the envelope, ARRAY a data array, PAGE a data
	 * object with total and items, NOTICE a JuyiNoticeResult; any other value falls back to BASE.
	 */
	private static final int BASE = 0, ARRAY = 1, PAGE = 2, NOTICE = 3;

	/** 按结果形式解析的通用任务 */
	private static class Task<T> extends JuyiNetTask {
		/**
		 * The kind decides which result class parse builds; parser is unused for BASE and may be
		 * null there.
		 */
		private int kind;
		private ItemParser<T> parser;

		/**
		 * files is null for every caller except fileUpload.
		 */
		Task(JuyiHttpInformation information, HashMap<String, String> params, HashMap<String, String> files,
				int kind, ItemParser<T> parser) {
			super(information, params, files);
			this.kind = kind;
			this.parser = parser;
		}

		@Override
		public Object parse(JSONObject json) throws DataParseException {
			// The anonymous result subclasses call their parse from inside their own constructors,
			// once per data item, and each forwards to this captured parser.
			final ItemParser<T> p = parser;
			switch (kind) {
			case ARRAY:
				// ARRAY: data must be a JSON array of objects, e.g.
				// {"success":true,"data":[{...},{...}]} gives two items.
				return new HemaArrayResult<T>(json) {
					@Override
					public T parse(JSONObject item) throws DataParseException {
						return p.parse(item);
					}
				};
			case PAGE:
				// PAGE: data is an object with total and items, e.g. total 57 with 20 items gives
				// getTotalCount 57 and 20 objects.
				return new HemaPageArrayResult<T>(json) {
					@Override
					public T parse(JSONObject item) throws DataParseException {
						return p.parse(item);
					}
				};
			case NOTICE:
				return new JuyiNoticeResult<T>(json) {
					@Override
					public T parse(JSONObject item) throws DataParseException {
						return p.parse(item);
					}
				};
			default:
				return new HemaBaseResult(json);
			}
		}
	}

	/** 以 key 取值的字符串结果项 */
	private static ItemParser<String> str(final String key) {
		return new ItemParser<String>() {
			@Override
			public String parse(JSONObject json) throws DataParseException {
				try {
					// A data item lacking the key throws, and the JSONException becomes
					// DataParseException, failing the whole result.
					return json.getString(key);
				} catch (JSONException e) {
					throw new DataParseException(e);
				}
			}
		};
	}

	/** 参数表：键, 值, 键, 值 ... */
	private static HashMap<String, String> p(String... kv) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Pairs are read two at a time: p("a", "1", "b", "2") gives {a=1, b=2}; p() gives an empty
		// map, a repeated key keeps its last value, and an odd count runs past the array end and
		// throws.
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		return params;
	}

	private void base(JuyiHttpInformation info, HashMap<String, String> params) {
		// Task<Object> with a null parser, since BASE never parses items.
		executeTask(new Task<Object>(info, params, null, BASE, null));
	}

	private <T> void array(JuyiHttpInformation info, ItemParser<T> parser, HashMap<String, String> params) {
		executeTask(new Task<T>(info, params, null, ARRAY, parser));
	}

	private <T> void page(JuyiHttpInformation info, ItemParser<T> parser, HashMap<String, String> params) {
		executeTask(new Task<T>(info, params, null, PAGE, parser));
	}

	/** 系统初始化 */
	public void init() {
		// No parameters at all; the result is a HemaArrayResult of SysInitInfo.
		array(INIT, SysInitInfo::new, p());
	}

	public void login(String username, String password) {
		// Same request that clientLogin repeats on an expired login, but sent with executeTask
		// instead of executeTaskSync, and nothing here stores the user.
		array(LOGIN, User::new, p("username", username, "password", password));
	}

	public void districtList(String parentid) {
		// Sent without a token, so a re-login never touches it; the result carries the server
		// total through getTotalCount.
		page(DISTRICT_LIST, District::new, p("parentid", parentid));
	}

	public void clientVerify(String username) {
		// Only the envelope is read: success, msg and error_code carry the whole outcome.
		base(CLIENT_VERIFY, p("username", username));
	}

	public void codeGet(String keytype, String username) {
		// Uses CodeGetTask rather than the generic Task, so that class parses the reply.
		executeTask(new CodeGetTask(CODE_GET, p("keytype", keytype, "username", username)));
	}

	public void codeVerify(String keytype, String username, String code, String email_code) {
		// Each data item's temp_token string becomes a result item; that value is what clientAdd
		// and pwdReset take as their first argument.
		array(CODE_VERIFY, str("temp_token"),
				p("keytype", keytype, "username", username, "code", code, "email_code", email_code));
	}

	public void clientAdd(String temp_token, String username, String password, String nickname, String invitecode) {
		base(CLIENT_ADD, p("temp_token", temp_token, "username", username, "password", password, "nickname",
				nickname, "invitecode", invitecode));
	}

	/** 上传文件，temp_file 为本地文件路径 */
	public void fileUpload(String token, String keytype, String keyid, String duration, String orderby,
			String content, String temp_file) {
		// The only generic Task here with files: temp_file maps to the local path to upload, while
		// the other values go as ordinary parameters.
		executeTask(new Task<FileUploadResult>(FILE_UPLOAD, p("token", token, "keytype", keytype, "keyid", keyid,
				"duration", duration, "orderby", orderby, "content", content), p("temp_file", temp_file), ARRAY,
				FileUploadResult::new));
	}

	public void pwdReset(String temp_token, String keytype, String new_password) {
		// Takes the temp_token that codeVerify's result yields.
		base(PASSWORD_RESET, p("temp_token", temp_token, "keytype", keytype, "new_password", new_password));
	}

	public void commList(String token, String keytype, String keyid, String district_name, String client_id,
			String page) {
		// The String parameter named page and the helper page(...) live in separate Java
		// namespaces, so this call still reaches the helper.
		page(COMM_LIST, Community::new, p("token", token, "keytype", keytype, "keyid", keyid, "district_name",
				district_name, "client_id", client_id, "page", page));
	}

	public void commOperate(String token, String keytype, String group_id, String cmty_id, String answer) {
		base(COMM_OPERATE, p("token", token, "keytype", keytype, "group_id", group_id, "cmty_id", cmty_id,
				"answer", answer));
	}

	public void commGroupList(String cmty_id) {
		// Items parse as CommGroup, the same type friendGroupList uses.
		page(COMMGROUP_LIST, CommGroup::new, p("cmty_id", cmty_id));
	}

	public void commGet(String token, String id) {
		array(COMM_GET, Community::new, p("token", token, "id", id));
	}

	/** keytype 2/3：(keytype, 城市名, "")；keytype 1/5：(keytype, 社区id, 城市名) */
	public void adList(String keytype, String keyid, String district_name) {
		executeTask(new AdListTask(AD_LIST, p("keytype", keytype, "keyid", keyid, "district_name", district_name)));
	}

	public void blogTypeList(String cmty_id) {
		page(BLOG_TYPE_LIST, BlogType::new, p("cmty_id", cmty_id));
	}

	public void blogList(String token, String keytype, String keyid, String cmty_id, String district_name,
			String page) {
		page(BLOG_LIST, Blog::new, p("token", token, "keytype", keytype, "keyid", keyid, "cmty_id", cmty_id,
				"district_name", district_name, "page", page));
	}

	public void blogGet(String token, String id) {
		// Like the other ...Get methods, the reply goes through the ARRAY shape, so the Blog items
		// come back in getObjects.
		array(BLOG_GET, Blog::new, p("token", token, "id", id));
	}

	public void commPhoneList(String cmty_id) {
		page(COMM_PHONE_LIST, CommPhone::new, p("cmty_id", cmty_id));
	}

	public void applyCity(String token, String keytype, String name, String mobile, String qq, String content,
			String district_name) {
		base(APPLY_CITY, p("token", token, "keytype", keytype, "name", name, "mobile", mobile, "qq", qq, "content",
				content, "district_name", district_name));
	}

	public void replyList(String keytype, String keyid, String page) {
		// No token is sent; replies come back as pages of Reply.
		page(REPLY_LIST, Reply::new, p("keytype", keytype, "keyid", keyid, "page", page));
	}

	public void addReply(String token, String keytype, String keyid, String content, String parentid,
			String parentcontent, String replytype) {
		// The result's items are the "id" strings of the data objects, as with addBlog, groupAdd
		// and activityAdd.
		array(REPLY_ADD, str("id"), p("token", token, "keytype", keytype, "keyid", keyid, "content", content,
				"parentid", parentid, "parentcontent", parentcontent, "replytype", replytype));
	}

	public void addBlog(String token, String content, String type_id, String cmty_id, String relaytype,
			String relay_id) {
		array(BLOG_ADD, str("id"), p("token", token, "content", content, "type_id", type_id, "cmty_id", cmty_id,
				"relaytype", relaytype, "relay_id", relay_id));
	}

	public void clientList(String token, String keytype, String keyid, String keyword, String cmty_id,
			String page) {
		// Parsed by ClientListTask, like the other dedicated tasks in codeGet, adList and
		// activityList.
		executeTask(new ClientListTask(CLIENT_LIST, p("token", token, "keytype", keytype, "keyid", keyid,
				"keyword", keyword, "cmty_id", cmty_id, "page", page)));
	}

	public void blogOperate(String token, String id, String keytype) {
		base(BLOG_OPERATE, p("token", token, "id", id, "keytype", keytype));
	}

	/** 结果为客服社区id，"0" 表示没有 */
	public void serviceCommGet(String district_name) {
		array(SERVICE_COMM_GET, str("id"), p("district_name", district_name));
	}

	public void activityList(String token, String client_id, String district_name, String keytype, String keyid,
			String type_id, String paytype, String orderby, String page) {
		executeTask(new ActivityListTask(ACTIVITY_LIST, p("token", token, "client_id", client_id, "district_name",
				district_name, "keytype", keytype, "keyid", keyid, "type_id", type_id, "paytype", paytype,
				"orderby", orderby, "page", page)));
	}

	public void shopTypeList() {
		// Sends an empty parameter map; unlike the page-shaped lists, this returns an ARRAY of
		// ShopType with no total.
		array(SHOP_TYPE_LIST, ShopType::new, p());
	}

	public void couponList(String token, String keytype, String keyid, String area_id, String district_id,
			String type_id, String second_type_id, String orderby, String lnglat, String page) {
		// lnglat goes through as one string; every argument, null included, is put into the map as
		// given.
		page(COUPON_LIST, Coupon::new, p("token", token, "keytype", keytype, "keyid", keyid, "area_id", area_id,
				"district_id", district_id, "type_id", type_id, "second_type_id", second_type_id, "orderby",
				orderby, "lnglat", lnglat, "page", page));
	}

	/** 我的入驻申请 */
	public void applyJoin(String token) {
		page(APPLYJOIN, ShopApplyJoinInfo::new, p("token", token));
	}

	public void shopApplyJoin(String token, String name, String mobile, String qq, String email) {
		base(SHOP_APPLY_JOIN, p("token", token, "name", name, "mobile", mobile, "qq", qq, "email", email));
	}

	public void shopCircleList(String keytype, String keyid) {
		page(SHOP_CIRCLE_LIST, ShopCircle::new, p("keytype", keytype, "keyid", keyid));
	}

	public void shopList(String token, String keytype, String district_name, String membertype, String keyid,
			String district_id, String type_id, String second_type_id, String orderby, String lnglat,
			String page) {
		page(SHOP_LIST, Shop::new, p("token", token, "keytype", keytype, "district_name", district_name,
				"membertype", membertype, "keyid", keyid, "district_id", district_id, "type_id", type_id,
				"second_type_id", second_type_id, "orderby", orderby, "lnglat", lnglat, "page", page));
	}

	public void shopGet(String token, String id) {
		array(SHOP_GET, Shop::new, p("token", token, "id", id));
	}

	public void couponGet(String token, String id) {
		array(COUPON_GET, Coupon::new, p("token", token, "id", id));
	}

	public void newsList(String token, String shop_id, String page) {
		page(NEWS_LIST, News::new, p("token", token, "shop_id", shop_id, "page", page));
	}

	public void newsGet(String token, String id) {
		array(NEWS_GET, News::new, p("token", token, "id", id));
	}

	public void imgList(String keytype, String keyid) {
		// Returns a page of the hm_FrameWork Image type, whose full-size URLs ShowLargePicActivity
		// displays.
		page(IMG_LIST, Image::new, p("keytype", keytype, "keyid", keyid));
	}

	public void quanReceive(String token, String id, String name, String mobile) {
		// Sent to COUPON_RECEIVE; only the envelope is read, so callers see just success, msg and
		// error_code.
		base(COUPON_RECEIVE, p("token", token, "id", id, "name", name, "mobile", mobile));
	}

	public void activityType(String district_name) {
		page(ACTIVITY_TYPE, ActivityFirst::new, p("district_name", district_name));
	}

	public void activityGet(String token, String id) {
		array(ACTIVITY_GET, MActivity::new, p("token", token, "id", id));
	}

	public void activityMember(String token, String id, String keytype, String page) {
		page(ACTIVITY_MEMBER_LIST, ActivityMember::new, p("token", token, "id", id, "keytype", keytype, "page",
				page));
	}

	/** id 为 "0" 时新建，否则修改 */
	public void activityAdd(String token, String id, String name, String content, String type_id,
			String district_name, String mainbegintime, String mainendtime, String signupbegintime,
			String signupendtime, String lng, String lat, String address, String maxmembercount, String paytype,
			String payprice, String repeatflag, String signupcheckflag, String signupareatype, String areaids,
			String signuptype) {
		// All 21 arguments go into the map, null values included; the result's items are the "id"
		// strings of the data objects.
		array(ACTIVITY_ADD, str("id"), p("token", token, "id", id, "name", name, "content", content, "type_id",
				type_id, "district_name", district_name, "mainbegintime", mainbegintime, "mainendtime",
				mainendtime, "signupbegintime", signupbegintime, "signupendtime", signupendtime, "lng", lng, "lat",
				lat, "address", address, "maxmembercount", maxmembercount, "paytype", paytype, "payprice",
				payprice, "repeatflag", repeatflag, "signupcheckflag", signupcheckflag, "signupareatype",
				signupareatype, "areaids", areaids, "signuptype", signuptype));
	}

	public void activityOperate(String token, String id, String keytype, String peoplecount, String content,
			String status, String num, String note, String keyid) {
		base(ACTIVITY_OPERATE, p("token", token, "id", id, "keytype", keytype, "peoplecount", peoplecount,
				"content", content, "status", status, "num", num, "note", note, "keyid", keyid));
	}

	public void shopOperate(String token, String id, String keytype) {
		base(SHOP_OPERATE, p("token", token, "id", id, "keytype", keytype));
	}

	public void noticeList(String token, String keytype, String page) {
		// Builds Task directly because no helper exists for the NOTICE kind; the reply is read as
		// a JuyiNoticeResult of Notice.
		executeTask(new Task<Notice>(NOTICE_LIST, p("token", token, "keytype", keytype, "page", page), null,
				NOTICE, Notice::new));
	}

	public void clientSave(String token, String keytype, String keyvalue) {
		base(CLIENT_SAVE, p("token", token, "keytype", keytype, "keyvalue", keyvalue));
	}

	public void clientGet(String token, String id) {
		// If a caller stores these User items with JuyiApplication.setUser, an empty token keeps
		// the current user's token when the ids match.
		array(CLIENT_GET, User::new, p("token", token, "id", id));
	}

	public void pwdChange(String token, String keytype, String old_password, String new_password) {
		base(PASSWORD_CHANGE, p("token", token, "keytype", keytype, "old_password", old_password, "new_password",
				new_password));
	}

	public void get2weicode(String token, String keytype, String keyid, String client_id) {
		array(QRCODE_GET, CodeInfo::new, p("token", token, "keytype", keytype, "keyid", keyid, "client_id",
				client_id));
	}

	public void outlineConsume(String token, String keytype, String keyid, String client_id, String score,
			String fee, String password) {
		base(OUTLINE_CONSUME, p("token", token, "keytype", keytype, "keyid", keyid, "client_id", client_id,
				"score", score, "fee", fee, "password", password));
	}

	public void scoreExpList(String token, String keytype, String keyid, String page) {
		page(SCOREEXP_LIST, ScoreExp::new, p("token", token, "keytype", keytype, "keyid", keyid, "page", page));
	}

	public void shopReuse(String token, String shop_id) {
		base(SHOP_REUSE, p("token", token, "shop_id", shop_id));
	}

	public void normalInfoGet() {
		// Takes no arguments yet uses the PAGE shape, so the NormalInfo list comes with a total.
		page(NORMALINFO_GET, NormalInfo::new, p());
	}

	public void memberAdd(String token, String membertype, String name, String mobile, String email,
			String zipcode, String address) {
		base(MEMBER_ADD, p("token", token, "membertype", membertype, "name", name, "mobile", mobile, "email",
				email, "zipcode", zipcode, "address", address));
	}

	/** 结果为当前日期 yyyy-MM-dd */
	public void timeGet() {
		array(TIME_GET, str("time"), p());
	}

	public void memberCardReuse(String token, String membertype, String years) {
		base(MEMBERCARD_REUSE, p("token", token, "membertype", membertype, "years", years));
	}

	public void goodsType() {
		// Items parse as BlogType, the same type blogTypeList returns.
		page(GOODS_TYPE, BlogType::new, p());
	}

	public void goodsList(String token, String type_id, String page) {
		page(GOODS_LIST, Goods::new, p("token", token, "type_id", type_id, "page", page));
	}

	public void goodsGet(String token, String id) {
		array(GOODS_GET, Goods::new, p("token", token, "id", id));
	}

	public void goodsExchange(String token, String goods_id, String name, String mobile, String address) {
		base(GOODS_EXCHANGE, p("token", token, "goods_id", goods_id, "name", name, "mobile", mobile, "address",
				address));
	}

	/** 兑换记录 */
	public void exchangeList(String token, String page) {
		page(EXCHANGE_LIST, ExchangeHistory::new, p("token", token, "page", page));
	}

	public void dizhuApply(String token, String cmty_id, String name, String mobile, String qq, String email,
			String score) {
		base(DIZHU_APPLY, p("token", token, "cmty_id", cmty_id, "name", name, "mobile", mobile, "qq", qq, "email",
				email, "score", score));
	}

	public void commGroupOperate(String token, String keytype, String name, String id, String cmty_id) {
		base(COMMGROUP_OPERATE, p("token", token, "keytype", keytype, "name", name, "id", id, "cmty_id", cmty_id));
	}

	public void friendGroupList(String token) {
		// Items parse as CommGroup, like commGroupList, but the request is keyed only by the
		// user's token.
		page(FRIEND_GROUP_LIST, CommGroup::new, p("token", token));
	}

	public void friendGroupOperate(String token, String keytype, String name, String id) {
		base(FRIEND_GROUP_OPERATE, p("token", token, "keytype", keytype, "name", name, "id", id));
	}

	public void mobileList(String token, String mobiles) {
		// All phone numbers travel in the single mobiles string; the result is an ARRAY of
		// InviteInfo.
		array(MOBILE_LIST, InviteInfo::new, p("token", token, "mobiles", mobiles));
	}

	public void friendAdd(String token, String client_id, String group_id) {
		base(FRIEND_ADD, p("token", token, "client_id", client_id, "group_id", group_id));
	}

	public void groupList(String token, String keytype, String keyid, String page) {
		page(GROUP_LIST, Group::new, p("token", token, "keytype", keytype, "keyid", keyid, "page", page));
	}

	public void groupGet(String token, String id) {
		array(GROUP_GET, Group::new, p("token", token, "id", id));
	}

	public void groupAdd(String token, String name, String content, String district_name, String address,
			String lng, String lat, String verifyflag, String question, String cmty_id) {
		array(GROUP_ADD, str("id"), p("token", token, "name", name, "content", content, "district_name",
				district_name, "address", address, "lng", lng, "lat", lat, "verifyflag", verifyflag, "question",
				question, "cmty_id", cmty_id));
	}

	public void groupOperate(String token, String keytype, String id, String keyid, String content) {
		base(GROUP_OPERATE, p("token", token, "keytype", keytype, "id", id, "keyid", keyid, "content", content));
	}

	public void groupMemList(String keytype, String id, String page) {
		// No token is sent, so a re-login never patches this request.
		page(GROUP_MEM_LIST, GroupMem::new, p("keytype", keytype, "id", id, "page", page));
	}

	public void friendSave(String token, String client_id, String remarkname, String group_id, String hideflag) {
		base(FRIEND_SAVE, p("token", token, "client_id", client_id, "remarkname", remarkname, "group_id", group_id,
				"hideflag", hideflag));
	}

	public void friendRemove(String token, String client_id) {
		base(FRIEND_REMOVE, p("token", token, "client_id", client_id));
	}

	public void noticeOperate(String token, String id, String keytype, String keyid, String operatetype,
			String extra) {
		base(NOTICE_OPERATE, p("token", token, "id", id, "keytype", keytype, "keyid", keyid, "operatetype",
				operatetype, "extra", extra));
	}

	/**
	 * Both payment methods send the same five parameters and differ only in endpoint and trade
	 * parser.
	 */
	public void alipay(String token, String paytype, String keytype, String keyid, String total_fee) {
		array(ALIPAY, AlipayTrade::new, p("token", token, "paytype", paytype, "keytype", keytype, "keyid", keyid,
				"total_fee", total_fee));
	}

	public void unionpay(String token, String paytype, String keytype, String keyid, String total_fee) {
		array(UNIONPAY, UnionTrade::new, p("token", token, "paytype", paytype, "keytype", keytype, "keyid", keyid,
				"total_fee", total_fee));
	}

	public void chatPushAdd(String token, String msgtype, String content, String recv_id, String service_name,
			String group_id, String group_name) {
		base(CHATPUSH_ADD, p("token", token, "msgtype", msgtype, "content", content, "recv_id", recv_id,
				"service_name", service_name, "group_id", group_id, "group_name", group_name));
	}

	public void aboutUs(String district_name) {
		array(ABOUT_US, AboutUs::new, p("district_name", district_name));
	}

	public void helpList() {
		page(HELP_LIST, Help::new, p());
	}

	public void strangeSave(String token, String keytype, String client_id) {
		base(STRANGE_SAVE, p("token", token, "keytype", keytype, "client_id", client_id));
	}

	/** 结果为逗号分隔的屏蔽群id */
	public void hideGroups(String token) {
		// Like hideClients, the "id" value of each data object becomes one string item.
		array(HIDE_GROUP, str("id"), p("token", token));
	}

	/** 结果为逗号分隔的屏蔽用户id */
	public void hideClients(String token) {
		array(HIDE_CLIENT, str("id"), p("token", token));
	}

	public void rightGet() {
		// No parameters; the result is an ARRAY of MemRight.
		array(RIGHT_GET, MemRight::new, p());
	}

	public void pwdVerify(String token, String password) {
		// Only the envelope is read, so the outcome is carried only by success, msg and
		// error_code.
		base(PWD_VERIFY, p("token", token, "password", password));
	}
}
