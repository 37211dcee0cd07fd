/*
 * Parses one community record from a server JSON object into string fields, plus an optional list
 * of popular phone contacts held as inner Phone objects. The constructor reads every scalar key
 * through the inherited get helper, builds the Phone list only when hotmobile_items holds a value,
 * and then logs the result through toString. Every value stays a String, so counts, flags and
 * coordinates must be converted by callers. After construction only defaultflag and subflag can
 * change, through their setters.
 */
package com.welvatro.juyi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 小区
 *
 */
public class Community extends XtomObject implements Serializable {
    /**
     * Fixed at 1; changing it makes Community objects serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String id;//[小区id]
    private String city;//[城市id]
    private String name;//[小区名称]
    private String avatar;//[logo地址]
    private String zipcode;//[邮编]
    private String propertymobile;//[物业电话]
    private String committeemobile;//[居委会电话]
    private String membercount;//[成员数]
    private String applymembercount;//[申请人数]
    private String groupcount;//[群数量]
    private String district_name;//[小区所在区]
    private String verifytype;//[认证方式]
    private String verifyquestion;//[加入需回答的问题]
    private String openflag;//[开放标志]
    private String joinflag;//[加入标志]
    private String remindflag;//[是否消息免打扰]
    private String subflag;//[是否关注,如果未登录此忽略]
    private String lng;//[经度]
    private String lat;//[纬度]
    private String roletype;//[成员角色]
    private String remarkname;//[备注名称]
    private String adminapplycount;//[管理员申请成员数]
    private String defaultflag;//[是否默认]
    private String hotmobile_count;//[热门电话个数]
    /**
     * Contacts parsed from hotmobile_items. This stays null, not empty, when that key is missing
     * or null, so callers of getPs must check for null. Its size is never checked against
     * hotmobile_count.
     */
    private ArrayList<Phone> ps;

    /**
     * Non-static inner class: each Phone holds a reference to its enclosing Community and calls
     * that object's inherited get helper. It can therefore only be created through a Community
     * instance, as the parsing loop below does.
     */
    public class Phone implements Serializable {
        private static final long serialVersionUID = 1L;
        String name; // 联系人姓名
        String mobile; // 联系人手机

        public Phone(JSONObject jsonObject) throws DataParseException {
            // A null object leaves name and mobile null instead of throwing.
            if (jsonObject != null) {
                try {
                    name = get(jsonObject, "name");
                    mobile = get(jsonObject, "mobile");
                } catch (JSONException e) {
                    // Rewrapped so the caller sees only the checked DataParseException.
                    throw new DataParseException(e);
                }
            }
        }

        @Override
        public String toString() {
            return "Phone [name=" + name + ", mobile=" + mobile + "]";
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }
    }

    public Community(JSONObject jsonObject) throws DataParseException {
        try {
            // With a null argument every field stays null, ps included, and nothing is logged.
            if (jsonObject != null) {
                id = get(jsonObject, "id");
                city = get(jsonObject, "city");
                name = get(jsonObject, "name");
                avatar = get(jsonObject, "avatar");
                zipcode = get(jsonObject, "zipcode");
                propertymobile = get(jsonObject, "propertymobile");
                committeemobile = get(jsonObject, "committeemobile");
                membercount = get(jsonObject, "membercount");
                applymembercount = get(jsonObject, "applymembercount");
                groupcount = get(jsonObject, "groupcount");
                district_name = get(jsonObject, "district_name");
                verifytype = get(jsonObject, "verifytype");
                verifyquestion = get(jsonObject, "verifyquestion");
                openflag = get(jsonObject, "openflag");
                joinflag = get(jsonObject, "joinflag");
                remindflag = get(jsonObject, "remindflag");
                subflag = get(jsonObject, "subflag");
                lng = get(jsonObject, "lng");
                lat = get(jsonObject, "lat");
                roletype = get(jsonObject, "roletype");
                remarkname = get(jsonObject, "remarkname");
                adminapplycount = get(jsonObject, "adminapplycount");
                defaultflag = get(jsonObject, "defaultflag");
                hotmobile_count = get(jsonObject, "hotmobile_count");
                // org.json's isNull is true for both a missing key and a JSON null. Because of
                // that, getString is reached only when the key exists, and the inherited isNull
                // then tests the value's string form.
                if (!jsonObject.isNull("hotmobile_items")
                        && !isNull(jsonObject.getString("hotmobile_items"))) {
                    JSONArray jsonList = jsonObject
                            .getJSONArray("hotmobile_items");
                    int size = jsonList.length();
                    // The list is created fresh on each parse. An empty array yields an empty list
                    // rather than null; for example, two items give a list of size 2 in array
                    // order.
                    ps = new ArrayList<Community.Phone>();
                    for (int i = 0; i < size; i++) {
                        // If an element is not an object, getJSONObject throws JSONException,
                        // which aborts the whole Community parse through the outer catch. A
                        // failure inside Phone propagates as DataParseException directly.
                        ps.add(new Phone(jsonList.getJSONObject(i)));
                    }
                }
                // Runs last, so the logged text includes the parsed phone list.
                log_i(toString());
            }
        } catch (JSONException e) {
            throw new DataParseException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getPropertymobile() {
        return propertymobile;
    }

    public String getCommitteemobile() {
        return committeemobile;
    }

    public String getMembercount() {
        return membercount;
    }

    public String getApplymembercount() {
        return applymembercount;
    }

    public String getGroupcount() {
        return groupcount;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getVerifytype() {
        return verifytype;
    }

    public String getVerifyquestion() {
        return verifyquestion;
    }

    public String getOpenflag() {
        return openflag;
    }

    public String getJoinflag() {
        return joinflag;
    }

    public String getRemindflag() {
        return remindflag;
    }

    public String getSubflag() {
        return subflag;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getRoletype() {
        return roletype;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public String getAdminapplycount() {
        return adminapplycount;
    }

    public String getDefaultflag() {
        return defaultflag;
    }

    public String getHotmobile_count() {
        return hotmobile_count;
    }

    public ArrayList<Phone> getPs() {
        return ps;
    }

    /**
     * One of two mutable fields, along with subflag. Changes stay in this object and are not
     * written back to any JSON.
     */
    public void setDefaultflag(String defaultflag) {
        this.defaultflag = defaultflag;
    }

    @Override
    public String toString() {
        // Each ps entry is rendered by Phone.toString; a null ps prints as "null".
        return "Community [id=" + id + ", city=" + city + ", name=" + name + ", avatar=" + avatar + ", zipcode="
                + zipcode + ", propertymobile=" + propertymobile + ", committeemobile=" + committeemobile
                + ", membercount=" + membercount + ", applymembercount=" + applymembercount + ", groupcount="
                + groupcount + ", district_name=" + district_name + ", verifytype=" + verifytype + ", verifyquestion=" + verifyquestion
                + ", openflag=" + openflag + ", joinflag=" + joinflag + ", remindflag=" + remindflag + ", subflag=" + subflag
                + ", lng=" + lng + ", lat=" + lat + ", roletype=" + roletype + ", remarkname=" + remarkname
                + ", adminapplycount=" + adminapplycount + ", defaultflag=" + defaultflag
                + ", hotmobile_count=" + hotmobile_count + ", ps=" + ps + "]";
    }

    public void setSubflag(String subflag) {
        this.subflag = subflag;
    }
}
