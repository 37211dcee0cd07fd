/*
 * Holds a chat message as one string array indexed like KEYS. The same order serves the
 * constructor, the index constants and the database columns. The constructor fills the first 20
 * slots; dxdetail, dxgroupavatar and myextend are set later through setters. Two flags kept only
 * in memory record whether the time header is shown and whether voice is playing.
 */
package com.welvatro.juyi.chatutil;

/**
 * 一条聊天消息。stanza 为消息体，dx* 为随消息传送的属性；字段名即数据库列名和消息属性名
 */
public class ChatMessage {
	static final String[] KEYS = { "fromjid", "tojid", "stanza", "regdatedatetime", "issend", "dxavatar",
			"dxnickname", "dxclienttype", "dxgroupid", "dxgroupname", "groupisallowdifextend", "dxextend",
			"dxmsgtype", "dxpacktype", "iscombine", "receiveway", "dxtoavatar", "dxtonickname", "dxpackid",
			"dxshopguid", "dxdetail", "dxgroupavatar", "myextend" };
	/**
	 * Only the indexes the accessors use are named, e.g. DETAIL is 20 because dxdetail is the 21st
	 * key.
	 */
	static final int FROM = 0, TO = 1, STANZA = 2, TIME = 3, ISSEND = 4, AVATAR = 5, NICK = 6, CTYPE = 7,
			GID = 8, GNAME = 9, EXTEND = 11, PTYPE = 13, TOAVATAR = 16, TONICK = 17, PACKID = 18, DETAIL = 20,
			GAVATAR = 21, MYEXTEND = 22;
	/** 不随消息传送的字段：收发双方、消息体、发送状态、本地扩展 */
	static boolean isLocal(int i) {
		// && binds before ||, so this is true for indexes 0, 1, 2, 4 and 22. Index 3 (TIME) is
		// false because i != TIME fails.
		return i <= ISSEND && i != TIME || i == MYEXTEND;
	}

	/**
	 * Slots never set stay null.
	 */
	final String[] v = new String[KEYS.length];
	/**
	 * These fields are not in v, so they are never written to the database.
	 */
	private boolean timeVisiable, voicePlaying;

	/**
	 * Empty message, filled slot by slot when rows are read from the database.
	 */
	ChatMessage() {
	}

	/**
	 * @param fromjid 发送者 id
	 * @param tojid 接收者 id（群消息为群 id）
	 * @param issend "1" 已发送，"2" 发送中，其他为失败
	 * @param dxavatar 发送者头像
	 * @param dxnickname 发送者昵称
	 * @param dxtoavatar 接收者头像
	 * @param dxtonickname 接收者昵称
	 */
	public ChatMessage(String fromjid, String tojid, String stanza, String regdatedatetime, String issend,
			String dxavatar, String dxnickname, String dxclienttype, String dxgroupid, String dxgroupname,
			String groupisallowdifextend, String dxextend, String dxmsgtype, String dxpacktype, String iscombine,
			String receiveway, String dxtoavatar, String dxtonickname, String dxpackid, String dxshopguid) {
		String[] a = { fromjid, tojid, stanza, regdatedatetime, issend, dxavatar, dxnickname, dxclienttype,
				dxgroupid, dxgroupname, groupisallowdifextend, dxextend, dxmsgtype, dxpacktype, iscombine,
				receiveway, dxtoavatar, dxtonickname, dxpackid, dxshopguid };
		// Copies 20 values; slots 20 to 22 stay null until set.
		System.arraycopy(a, 0, v, 0, a.length);
	}

	public String getFromjid() {
		return v[FROM];
	}

	public String getTojid() {
		return v[TO];
	}

	public String getStanza() {
		return v[STANZA];
	}

	public String getRegdatedatetime() {
		return v[TIME];
	}

	public String getIssend() {
		return v[ISSEND];
	}

	public void setIssend(String issend) {
		v[ISSEND] = issend;
	}

	public String getdxavatar() {
		return v[AVATAR];
	}

	public String getdxnickname() {
		return v[NICK];
	}

	public String getdxclienttype() {
		return v[CTYPE];
	}

	public String getdxgroupid() {
		return v[GID];
	}

	public String getdxgroupname() {
		return v[GNAME];
	}

	public String getdxextend() {
		return v[EXTEND];
	}

	public String getdxpacktype() {
		return v[PTYPE];
	}

	public String getdxpackid() {
		return v[PACKID];
	}

	public String getdxdetail() {
		return v[DETAIL];
	}

	public void setdxdetail(String dxdetail) {
		v[DETAIL] = dxdetail;
	}

	public void setdxgroupavatar(String dxgroupavatar) {
		v[GAVATAR] = dxgroupavatar;
	}

	public void setMyextend(String myextend) {
		v[MYEXTEND] = myextend;
	}

	public boolean isTimeVisiable() {
		return timeVisiable;
	}

	public void setTimeVisiable(boolean timeVisiable) {
		this.timeVisiable = timeVisiable;
	}

	public boolean isVoicePlaying() {
		return voicePlaying;
	}

	public void setVoicePlaying(boolean voicePlaying) {
		this.voicePlaying = voicePlaying;
	}
}
