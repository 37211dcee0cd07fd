/*
 * Parses one chat group record from a server JSON object into string fields, logs it, and lets
 * callers update a few of those fields locally afterwards. The constructor reads all eighteen keys
 * through the inherited get helper, and a null object leaves every field null. Setters exist only
 * for joinflag, name, content, question, remarkname and admintype. Identity, location, image and
 * count fields therefore stay as parsed.
 */
package com.welvatro.juyi.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Serializable, and every field is a String, so a whole Group can be written with Java
 * serialization without custom handling.
 */
public class Group extends XtomObject implements Serializable {
    /**
     * Fixed at 1; changing it makes previously serialized Group data unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String id;//[群id]
    private String client_id;//[群主id]
    private String name;//[群名称]
    private String content;//[群说明]
    private String imgurl;//[群头像]
    private String imgurlbig;//[群大头像]
    private String lng;//[经度]
    private String lat;//[纬度]
    private String district_name;//[群创建区县]
    private String membercount;//[群成员数]
    private String onlinemembercount;//[在线人数]
    private String applymembercount;//[申请人数]
    private String verifyflag;//[是否需要验证,0为不需要，1为需要验证]
    private String question;//[问题]
    private String joinflag;//[加入标志]
    private String remarkname;//[备注名称]
    private String admintype;//[管理员类型，群主 、管理员 、普通群成员]
    private String hideflag;//[是否隐藏群成员名称，0为不隐藏，1为隐藏]

    public Group(JSONObject jsonObject) throws DataParseException {
        // Only a non-null object is read. Otherwise all eighteen fields stay null and nothing is
        // logged.
        if (jsonObject != null) {
            try {
                id = get(jsonObject, "id");
                client_id = get(jsonObject, "client_id");
                name = get(jsonObject, "name");
                content = get(jsonObject, "content");
                imgurl = get(jsonObject, "imgurl");
                imgurlbig = get(jsonObject, "imgurlbig");
                lng = get(jsonObject, "lng");
                lat = get(jsonObject, "lat");
                district_name = get(jsonObject, "district_name");
                membercount = get(jsonObject, "membercount");
                onlinemembercount = get(jsonObject, "onlinemembercount");
                applymembercount = get(jsonObject, "applymembercount");
                verifyflag = get(jsonObject, "verifyflag");
                question = get(jsonObject, "question");
                joinflag = get(jsonObject, "joinflag");
                remarkname = get(jsonObject, "remarkname");
                admintype = get(jsonObject, "admintype");
                hideflag = get(jsonObject, "hideflag");
                // Logged after every key is read, so the output reflects the full parsed record.
                log_i(toString());
            } catch (JSONException e) {
                // A failure on any key discards the whole object and surfaces as
                // DataParseException.
                throw new DataParseException(e);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getImgurlbig() {
        return imgurlbig;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getMembercount() {
        return membercount;
    }

    public String getOnlinemembercount() {
        return onlinemembercount;
    }

    public String getApplymembercount() {
        return applymembercount;
    }

    public String getVerifyflag() {
        return verifyflag;
    }

    public String getQuestion() {
        return question;
    }

    public String getJoinflag() {
        return joinflag;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public String getAdmintype() {
        return admintype;
    }

    public String getHideflag() {
        return hideflag;
    }

    /**
     * Like the other setters below, this changes only this in-memory copy. Nothing here sends the
     * value anywhere or re-reads JSON.
     */
    public void setJoinflag(String joinflag) {
        this.joinflag = joinflag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    /**
     * Accepts any string; it is not checked against the three role kinds listed in the field
     * comment.
     */
    public void setAdmintype(String admintype) {
        this.admintype = admintype;
    }

    @Override
    public String toString() {
        // Includes every parsed field, hideflag too; no field is hidden from the string.
        return "Group [id=" + id + ", client_id=" + client_id + ", name=" + name + ", content=" + content + ", imgurl="
                + imgurl + ", imgurlbig=" + imgurlbig + ", lng=" + lng + ", lat=" + lat + ", district_name="
                + district_name + ", membercount=" + membercount + ", onlinemembercount=" + onlinemembercount
                + ", applymembercount=" + applymembercount + ", verifyflag=" + verifyflag + ", question=" + question
                + ", joinflag=" + joinflag + ", remarkname=" + remarkname + ", admintype=" + admintype + ", hideflag=" + hideflag + "]";
    }
}
