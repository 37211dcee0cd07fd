/*
 * Holds one invitation candidate, built either from a server JSON object or directly from values
 * the caller already has. The JSON constructor reads only id, mobile and friendflag, leaving name
 * and charindex null. The four-argument constructor also fills name. charindex is set only through
 * setCharindex, which InviteComparator requires before sorting.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 人员邀请
 *
 */
public class InviteInfo extends XtomObject {
    private String charindex;
    private String id;
    private String mobile;
    private String name;
    private String friendflag;// 0申请成为邻居 1加为好友 2已经加为邻居 4不是本站会员 5已经下载

    public InviteInfo(JSONObject jsonObject) throws DataParseException {
        // The name is never read from JSON, so callers using this constructor must supply it with
        // setName.
        if (jsonObject != null) {
            try {
                id = get(jsonObject, "id");
                mobile = get(jsonObject, "mobile");
                friendflag = get(jsonObject, "friendflag");
                log_i(toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    /**
     * Unlike the JSON constructor, this does not log. It also leaves charindex null.
     */
    public InviteInfo(String id, String mobile, String name, String friendflag) {
        super();
        this.id = id;
        this.mobile = mobile;
        this.name = name;
        this.friendflag = friendflag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFriendflag() {
        return friendflag;
    }

    public void setFriendflag(String friendflag) {
        this.friendflag = friendflag;
    }

    public String getCharindex() {
        return charindex;
    }

    public void setCharindex(String charindex) {
        this.charindex = charindex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Name and charindex are not printed, so the log line shows only the three fields the JSON
        // constructor parses.
        return "InviteInfo [id=" + id + ", mobile=" + mobile + ", friendflag="
                + friendflag + "]";
    }

}
