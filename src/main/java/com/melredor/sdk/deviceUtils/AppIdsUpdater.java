/*
 * MLSDK's implementation parses ids as JSON and keeps its OAID field.
 */
package com.melredor.sdk.deviceUtils;

public interface AppIdsUpdater {
	void OnIdsAvalid(String ids);
}
