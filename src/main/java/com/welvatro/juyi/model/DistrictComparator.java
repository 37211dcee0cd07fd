/*
 * Sorts District entries by charindex. "@" comes first, "#" comes last, and the rest follow
 * String.compareTo order.
 */
package com.welvatro.juyi.model;

import java.util.Comparator;

/**
 * 区县列表排序比较器，按照ABCD排序
 */
public class DistrictComparator implements Comparator<District> {

    @Override
    public int compare(District o1, District o2) {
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
