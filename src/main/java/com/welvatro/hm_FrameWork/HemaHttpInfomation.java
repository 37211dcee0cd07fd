package com.welvatro.hm_FrameWork;

/** A server interface: its id, full URL and label. */
public interface HemaHttpInfomation {

	int getId();

	/** The complete request URL. */
	String getUrlPath();

	String getDescription();

	/** True when the path is itself the root, not appended to it. */
	boolean isRootPath();
}
