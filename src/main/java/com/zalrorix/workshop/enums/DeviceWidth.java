/*
 * Names three device width ranges by integer id and converts an id back to its range through a map
 * built once at class load.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum DeviceWidth {

	BELOW_600_DP(0x01), 
	BETWEEN_600_820_DP(0x02),
	OVER_820_DP(0x03);

	private final int DeviceWidthId;

	private DeviceWidth(int id) {
		this.DeviceWidthId = id;
	}

	public int getDeviceWidthId() {
		return DeviceWidthId;
	}

	// Mapping for type IDs to enumeration
	private static final Map<Integer, DeviceWidth> intToTypeMap = new HashMap<Integer, DeviceWidth>();

	static {
		for (DeviceWidth type : DeviceWidth.values()) {
			intToTypeMap.put(type.getDeviceWidthId(), type);
		}
	}

	/**
	 * Ids outside 1 to 3, including 0, fall back to BELOW_600_DP.
	 */
	public static DeviceWidth parse(int x) {
		DeviceWidth mt = intToTypeMap.get(x);
		if (null == mt) {
			mt = BELOW_600_DP;
		}
		return mt;
	}
}
