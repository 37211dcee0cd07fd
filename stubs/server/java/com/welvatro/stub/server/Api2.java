package com.welvatro.stub.server;

/**
 * Part of the stand-in for the app's backend web service: activities, groups, friends and notices
 * (activityRoutes); shops, coupons, news, goods, membership and payment signing (shopRoutes).
 */
abstract class Api2 extends Api1 {
	void activityRoutes() {
	}

	void shopRoutes() {
	}
}
