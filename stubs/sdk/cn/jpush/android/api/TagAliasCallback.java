/*
 * Stand-in for the JPush push client's TagAliasCallback, not the real SDK: the push service
 * can't be had here. Written from the app's callers.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 means the alias (and tags) were set. */
	void gotResult(int code, String alias, Set<String> tags);
}
