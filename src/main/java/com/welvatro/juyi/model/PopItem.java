/*
 * Plain mutable holder of a type number, id, name and checked flag, all public fields set by the
 * constructor.
 */
package com.welvatro.juyi.model;

import xtom.frame.XtomObject;

public class PopItem extends XtomObject {
	public int type;
	public String id;
	public String name;
	public boolean checked;

	public PopItem(int type, String id, String name, boolean checked) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.checked = checked;
	}

}
