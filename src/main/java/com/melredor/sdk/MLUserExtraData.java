/*
 * A plain holder for a server name and a free key-value map; the run fills one or the other, and
 * MLSDK.submitExtraData passes it to ManweiSDK unchanged.
 */
package com.melredor.sdk;

import java.util.Map;

public class MLUserExtraData {
	private String serverName;
	private Map<String, String> mapUserExtraData;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public Map<String, String> getMapUserExtraData() {
		return mapUserExtraData;
	}

	public void setMapUserExtraData(Map<String, String> mapUserExtraData) {
		this.mapUserExtraData = mapUserExtraData;
	}
}
