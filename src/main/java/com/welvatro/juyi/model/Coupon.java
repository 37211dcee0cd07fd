/*
 * Parses one coupon record from a server JSON object into string fields and logs it. The only
 * derived value is id, which falls back to coupon_id when the object has no usable id. All other
 * keys are copied as sent through the inherited get helper. Apart from replyflag, which has a
 * setter, fields do not change after construction.
 */
package com.welvatro.juyi.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 优惠券
 *
 */
public class Coupon extends XtomObject implements Serializable {
    /**
     * Fixed at 1; changing it makes previously serialized Coupon data unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String id;// [id，没有id时用coupon_id替换]
    private String shop_id;// [店铺id]
    private String name;// [优惠券名称]
    private String content;// [用途说明]
    private String memo;// [备注]
    private String needscore;// [所需积分,如果是积分换购的，需要积分兑换。积分如果为0的，即为免费领取]
    private String avatarbig;// [大头像地址]
    private String avatar;// [头像地址]
    private String begindate;// [可使用时间起]
    private String enddate;// [可使用时间止]
    private String totalcount;// [发放数量,－1为无限制]
    private String sendcount;// [已领取数量]
    private String shop_name;// [店铺名称]
    private String district_name;// [区县]
    private String surplusday;// [当前有效期]
    private String replyflag;// [表示是否能领取] 0：积分不够,1：领取或兑换，2:已领取或兑换，3：已经下架、取消或过期
    private String coupon_id;// [优惠券id]

    public Coupon(JSONObject jsonObject) throws DataParseException {
        try {
            // A null object leaves every field null, without throwing or logging.
            if (jsonObject != null) {
                // org.json's isNull is true for a missing key or a JSON null. Example:
                // {"coupon_id":"15"} gives id "15", while {"id":"3","coupon_id":"15"} gives id
                // "3".
                if (jsonObject.isNull("id"))
                    id = get(jsonObject, "coupon_id");
                else
                    id = get(jsonObject, "id");
                shop_id = get(jsonObject, "shop_id");
                name = get(jsonObject, "name");
                content = get(jsonObject, "content");
                memo = get(jsonObject, "memo");
                needscore = get(jsonObject, "needscore");
                avatarbig = get(jsonObject, "avatarbig");
                avatar = get(jsonObject, "avatar");
                begindate = get(jsonObject, "begindate");
                enddate = get(jsonObject, "enddate");
                totalcount = get(jsonObject, "totalcount");
                sendcount = get(jsonObject, "sendcount");
                shop_name = get(jsonObject, "shop_name");
                district_name = get(jsonObject, "district_name");
                surplusday = get(jsonObject, "surplusday");
                replyflag = get(jsonObject, "replyflag");
                // Read unconditionally, so coupon_id keeps the raw value even when id was taken
                // from it.
                coupon_id = get(jsonObject, "coupon_id");
                log_i(toString());
            }
        } catch (JSONException e) {
            // Any JSONException from the reads is rethrown as DataParseException, and the partly
            // filled object is not returned.
            throw new DataParseException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getMemo() {
        return memo;
    }

    public String getNeedscore() {
        return needscore;
    }

    public String getAvatarbig() {
        return avatarbig;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBegindate() {
        return begindate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getTotalcount() {
        return totalcount;
    }

    public String getSendcount() {
        return sendcount;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getSurplusday() {
        return surplusday;
    }

    public String getReplyflag() {
        return replyflag;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    /**
     * The only setter in the class. It lets a caller record a new claim state without reparsing
     * the coupon.
     */
    public void setReplyflag(String replyflag) {
        this.replyflag = replyflag;
    }

    @Override
    public String toString() {
        return "Coupon [id=" + id + ", shop_id=" + shop_id + ", name=" + name + ", content=" + content + ", memo="
                + memo + ", needscore=" + needscore + ", avatarbig=" + avatarbig + ", avatar=" + avatar + ", begindate="
                + begindate + ", enddate=" + enddate + ", totalcount=" + totalcount + ", sendcount=" + sendcount
                + ", shop_name=" + shop_name + ", district_name=" + district_name + ", surplusday=" + surplusday
                + ", replyflag=" + replyflag + ", coupon_id=" + coupon_id + "]";
    }
}
