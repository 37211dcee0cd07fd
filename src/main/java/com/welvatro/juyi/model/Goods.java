/*
 * Parses one exchangeable goods item from a server JSON object into sixteen string fields and logs
 * it. The constructor reads each key once, in declaration order, through the inherited get helper.
 * There are no setters, so an instance reflects only the response it came from. Price, counts,
 * dates and the buyflag code all stay strings for callers to interpret. The class does not
 * implement Serializable.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 邻换商品
 *
 */
public class Goods extends XtomObject {
    private String id;// [商品id]
    private String name;// [商品名]
    private String type_id;// [类型id]
    private String content;// [商品说明]
    private String avatar;// [封面小图]
    private String avatarbig;// [封面大图]
    private String imgurl;// [小轮播图]
    private String imgurlbig;// [大轮播图]
    private String begindate;// [可兑换时间起]
    private String enddate;// [可兑换时间止]
    private String membertype;// [可兑换会员]
    private String totalcount;// [可兑换数量,-1为无限制]
    private String price;// [价格,邻币]
    /**
     * Kept as the single raw string from the response; it is not split into separate community ids
     * here.
     */
    private String cmty_ids;// [投放小区]
    private String regdate;// [创建时间]
    private String buyflag;// [表示是否能兑换] 0：邻币不够,1：兑换,2:已兑换或不能兑换[兑换次数已经使用完了也返回这] 3:已经下架、取消

    public Goods(JSONObject jsonObject) throws DataParseException {
        // With a null object all sixteen fields stay null and nothing is logged.
        if (jsonObject != null) {
            try {
                id = get(jsonObject, "id");
                name = get(jsonObject, "name");
                type_id = get(jsonObject, "type_id");
                content = get(jsonObject, "content");
                avatar = get(jsonObject, "avatar");
                avatarbig = get(jsonObject, "avatarbig");
                imgurl = get(jsonObject, "imgurl");
                imgurlbig = get(jsonObject, "imgurlbig");
                begindate = get(jsonObject, "begindate");
                enddate = get(jsonObject, "enddate");
                membertype = get(jsonObject, "membertype");
                totalcount = get(jsonObject, "totalcount");
                // Stored as text. A caller comparing it with a balance must parse it and handle
                // any non-numeric value itself.
                price = get(jsonObject, "price");
                cmty_ids = get(jsonObject, "cmty_ids");
                regdate = get(jsonObject, "regdate");
                // Copied exactly as sent; nothing here recomputes it from price, totalcount or the
                // dates.
                buyflag = get(jsonObject, "buyflag");
                log_i(toString());
            } catch (JSONException e) {
                // Any failed read ends construction with DataParseException.
                throw new DataParseException(e);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType_id() {
        return type_id;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarbig() {
        return avatarbig;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getImgurlbig() {
        return imgurlbig;
    }

    public String getBegindate() {
        return begindate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getMembertype() {
        return membertype;
    }

    public String getTotalcount() {
        return totalcount;
    }

    public String getPrice() {
        return price;
    }

    public String getCmty_ids() {
        return cmty_ids;
    }

    public String getRegdate() {
        return regdate;
    }

    public String getBuyflag() {
        return buyflag;
    }

    @Override
    public String toString() {
        return "Goods [id=" + id + ", name=" + name + ", type_id=" + type_id + ", content=" + content + ", avatar="
                + avatar + ", avatarbig=" + avatarbig + ", imgurl=" + imgurl + ", imgurlbig=" + imgurlbig
                + ", begindate=" + begindate + ", enddate=" + enddate + ", membertype=" + membertype + ", totalcount="
                + totalcount + ", price=" + price + ", cmty_ids=" + cmty_ids + ", regdate=" + regdate + ", buyflag="
                + buyflag + "]";
    }
}
