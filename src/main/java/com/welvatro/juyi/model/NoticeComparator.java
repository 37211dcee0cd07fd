/*
 * Orders notices by date in reverse, so sorting puts the largest date first.
 */
package com.welvatro.juyi.model;

import java.util.Comparator;

public class NoticeComparator implements Comparator<JuyiBaseNotice> {

	@Override
	public int compare(JuyiBaseNotice lhs, JuyiBaseNotice rhs) {
		return -lhs.getDate().compareTo(rhs.getDate());
	}

}
