package com.torreza.race.logger;

/**
 * Navigation pages of the main screen. GPS refreshes them with the status rows and flushes them
 * when the pager changes page, but only while GPS.navigationHelper is set, and nothing in the
 * program sets it, so neither call has work to do.
 */
final class NavigationHelper {
	static void refresh() {
	}

	static void flush() {
	}
}
