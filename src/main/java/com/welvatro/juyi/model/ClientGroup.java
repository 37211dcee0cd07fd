/*
 * Parses one user group from JSON, building a Client for each element of clientItems. It adds a
 * local checked flag that starts false and is not read from JSON. clientCount is kept as a string
 * and is not checked against the list size.
 */
package com.welvatro.juyi.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ClientGroup extends XtomObject{
	private String id;// id 
	private String name;// 名称 
	private String clientCount;// 该小组下的用户数目 
	private ArrayList<Client> clients;// 小组下用户合集
	private boolean checked;// 是否选中
	public ClientGroup(JSONObject jsonObject) throws DataParseException {
		try {
			if (null != jsonObject) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				clientCount = get(jsonObject, "clientCount");
				// The list stays null, not empty, when clientItems is absent, JSON null or fails
				// the inherited isNull check. An element that is not a JSON object throws, and the
				// catch turns that into DataParseException.
				if(!jsonObject.isNull("clientItems")&&!isNull(jsonObject.getString("clientItems"))){
					JSONArray jsonList = jsonObject.getJSONArray("clientItems");
					int size = jsonList.length();
					clients = new ArrayList<Client>();
					for (int i = 0; i < size; i++) {
						clients.add(new Client(jsonList.getJSONObject(i)));
					}
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "ClientGroup [id=" + id + ", name=" + name + ", clientCount="
				+ clientCount + ", cs=" + clients + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getClientCount() {
		return clientCount;
	}

	public ArrayList<Client> getCs() {
		return clients;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
