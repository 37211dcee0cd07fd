package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 用户信息
 */
public class User extends XtomObject {
	private String id;
	private String token;
	/** 聊天（XMPP）密码：服务器只发给用户本人，和 token 一起 */
	private String chatpwd;
	private String username;
	private String nickname;
	private String avatar;
	private String sex;
	private String birthday;
	private String mobile;
	private String email;
	private String born_district_name;
	private String district_name;
	private String verifytype;
	private String score;
	private String exp;
	private String membertype;
	private String membernum;
	private String membegindate;
	private String memenddate;
	private String memberinviteflag;
	private String merchantflag;
	private String merchanttime;
	private String default_cmty_id;
	private String pushflag;
	private String blogpushflag;
	private String friendflag;
	private String group_id;
	private String group_name;
	private String hideflag;
	private String remarkname;

	public User(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				token = get(jsonObject, "token");
				chatpwd = get(jsonObject, "chatpwd");
				username = get(jsonObject, "username");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				sex = get(jsonObject, "sex");
				birthday = get(jsonObject, "birthday");
				mobile = get(jsonObject, "mobile");
				email = get(jsonObject, "email");
				born_district_name = get(jsonObject, "born_district_name");
				district_name = get(jsonObject, "district_name");
				verifytype = get(jsonObject, "verifytype");
				score = get(jsonObject, "score");
				exp = get(jsonObject, "exp");
				membertype = get(jsonObject, "membertype");
				membernum = get(jsonObject, "membernum");
				membegindate = get(jsonObject, "membegindate");
				memenddate = get(jsonObject, "memenddate");
				memberinviteflag = get(jsonObject, "memberinviteflag");
				merchantflag = get(jsonObject, "merchantflag");
				merchanttime = get(jsonObject, "merchanttime");
				default_cmty_id = get(jsonObject, "default_cmty_id");
				pushflag = get(jsonObject, "pushflag");
				blogpushflag = get(jsonObject, "blogpushflag");
				friendflag = get(jsonObject, "friendflag");
				group_id = get(jsonObject, "group_id");
				group_name = get(jsonObject, "group_name");
				hideflag = get(jsonObject, "hideflag");
				remarkname = get(jsonObject, "remarkname");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "User [id=" + id + ", token=" + token + ", username=" + username + ", nickname=" + nickname + ", avatar=" + avatar + ", sex=" + sex + ", birthday=" + birthday + ", mobile=" + mobile + ", email=" + email + ", born_district_name=" + born_district_name + ", district_name=" + district_name + ", verifytype=" + verifytype + ", score=" + score + ", exp=" + exp + ", membertype=" + membertype + ", membernum=" + membernum + ", membegindate=" + membegindate + ", memenddate=" + memenddate + ", memberinviteflag=" + memberinviteflag + ", merchantflag=" + merchantflag + ", merchanttime=" + merchanttime + ", default_cmty_id=" + default_cmty_id + ", pushflag=" + pushflag + ", blogpushflag=" + blogpushflag + ", friendflag=" + friendflag + ", group_id=" + group_id + ", group_name=" + group_name + ", hideflag=" + hideflag + ", remarkname=" + remarkname + "]";
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getChatpwd() {
		return chatpwd;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getBorn_district_name() {
		return born_district_name;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getVerifytype() {
		return verifytype;
	}

	public String getScore() {
		return score;
	}

	public String getExp() {
		return exp;
	}

	public String getMembertype() {
		return membertype;
	}

	public String getMembernum() {
		return membernum;
	}

	public String getMembegindate() {
		return membegindate;
	}

	public String getMemenddate() {
		return memenddate;
	}

	public String getMemberinviteflag() {
		return memberinviteflag;
	}

	public String getMerchantflag() {
		return merchantflag;
	}

	public String getMerchanttime() {
		return merchanttime;
	}

	public String getDefault_cmty_id() {
		return default_cmty_id;
	}

	public String getPushflag() {
		return pushflag;
	}

	public String getBlogpushflag() {
		return blogpushflag;
	}

	public String getFriendflag() {
		return friendflag;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getHideflag() {
		return hideflag;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBorn_district_name(String born_district_name) {
		this.born_district_name = born_district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDefault_cmty_id(String default_cmty_id) {
		this.default_cmty_id = default_cmty_id;
	}

	public void setPushflag(String pushflag) {
		this.pushflag = pushflag;
	}

	public void setBlogpushflag(String blogpushflag) {
		this.blogpushflag = blogpushflag;
	}

	public void setVerifytype(String verifytype) {
		this.verifytype = verifytype;
	}

	public void setFriendflag(String friendflag) {
		this.friendflag = friendflag;
	}
}
