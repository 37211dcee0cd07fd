/*
 * Holds one conversation-list row as a string array whose order follows KEYS. KEYS are also the
 * firpag column names that FirPagDBClient reads and writes. The constructor copies its arguments
 * in that order and each getter reads a fixed index; owner at index 0 and count at 13 are set
 * directly by FirPagDBClient.
 */
package com.welvatro.juyi.chatutil;

import com.welvatro.juyi.model.JuyiBaseNotice;

/**
 * 消息页的一个会话（私聊或群聊）：对方、最后一条消息和未读数
 */
public class FirPagCount extends JuyiBaseNotice {
	private static final long serialVersionUID = 1L;
	/**
	 * This order must match the constructor's parameters and the getter indexes, so a new column
	 * means changing all three and the table.
	 */
	static final String[] KEYS = { "owner", "fromid", "dxpacktype", "dxclientid", "dxclientname",
			"dxclientavatar", "content", "dxclientype", "dxextend", "time", "dxgroupid", "dxgroupname",
			"dxgroupavatar", "count" };
	final String[] v = new String[KEYS.length];

	/**
	 * @param owner 本会话所属的登录用户 id
	 * @param fromid 店铺聊天中发起聊天的顾客 id
	 * @param dxclientid 私聊对象 id（群会话为最后发言者 id）
	 * @param count 未读数
	 */
	public FirPagCount(String owner, String fromid, String dxpacktype, String dxclientid, String dxclientname,
			String dxclientavatar, String content, String dxclientype, String dxextend, String time,
			String dxgroupid, String dxgroupname, String dxgroupavatar, String count) {
		String[] a = { owner, fromid, dxpacktype, dxclientid, dxclientname, dxclientavatar, content, dxclientype,
				dxextend, time, dxgroupid, dxgroupname, dxgroupavatar, count };
		System.arraycopy(a, 0, v, 0, a.length);
	}

	@Override
	public String getDate() {
		// The stored time string serves as this notice's date.
		return gettime();
	}

	public String getFromid() {
		return v[1];
	}

	public String getdxpacktype() {
		return v[2];
	}

	public String getdxclientid() {
		return v[3];
	}

	public String getdxclientname() {
		return v[4];
	}

	public String getdxclientavatar() {
		return v[5];
	}

	public String getcontent() {
		return v[6];
	}

	public String getdxclientype() {
		return v[7];
	}

	public String getdxextend() {
		return v[8];
	}

	public String gettime() {
		return v[9];
	}

	public String getdxgroupid() {
		return v[10];
	}

	public String getdxgroupname() {
		return v[11];
	}

	public String getdxgroupavatar() {
		return v[12];
	}

	public String getcount() {
		return v[13];
	}
}
