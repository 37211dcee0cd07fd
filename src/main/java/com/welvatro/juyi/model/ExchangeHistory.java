/*
 * Parses one points-exchange record (goods, points used, time, status) from a server JSON object
 * into string fields and logs it. It has no setters and, unlike Community, Coupon and Group, does
 * not implement Serializable.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 兑换记录
 */
public class ExchangeHistory extends XtomObject {
    private String id;// [id]
    private String goods_name;// [商品名称]
    private String goods_id;// [商品id]
    private String total_fee;// [所使用的积分]
    private String regdate;// [兑换时间]
    private String status;// [状态]

    public ExchangeHistory(JSONObject jsonObject) throws DataParseException {
        // A null object leaves all six fields null and skips logging.
        if (jsonObject != null) {
            try {
                id = get(jsonObject, "id");
                goods_name = get(jsonObject, "goods_name");
                goods_id = get(jsonObject, "goods_id");
                total_fee = get(jsonObject, "total_fee");
                regdate = get(jsonObject, "regdate");
                status = get(jsonObject, "status");
                // Logged only after every key has been read, so the output shows the complete
                // record.
                log_i(toString());
            } catch (JSONException e) {
                // Wrapping the checked JSONException means callers handle only DataParseException.
                throw new DataParseException(e);
            }
        }

    }

    public String getId() {
        return id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getRegdate() {
        return regdate;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ExchangeHistory [id=" + id + ", goods_name=" + goods_name + ", goods_id=" + goods_id + ", total_fee="
                + total_fee + ", regdate=" + regdate + ", status=" + status + "]";
    }
}
