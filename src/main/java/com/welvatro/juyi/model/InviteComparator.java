/*
 * Sorts InviteInfo entries by charindex. "@" comes first, "#" comes last, and the rest follow
 * String.compareTo order.
 */
package com.welvatro.juyi.model;

import java.util.Comparator;

/**
 * 邀请列表排序比较器，按照ABCD排序
 */
public class InviteComparator implements Comparator<InviteInfo> {

    @Override
    public int compare(InviteInfo o1, InviteInfo o2) {
        if (o1.getCharindex().equals(o2.getCharindex())) {
            return 0;
        } else if (o1.getCharindex().equals("@") || o2.getCharindex().equals("#")) {
            return -1;
        } else if (o1.getCharindex().equals("#") || o2.getCharindex().equals("@")) {
            return 1;
        } else {
            return o1.getCharindex().compareTo(o2.getCharindex());
        }
    }

}
