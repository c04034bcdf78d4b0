/*
 * Gives each module a distinct single-bit id and converts an id back to its module through a map
 * filled at class load.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum ModuleType {

	Master(0x01), 
	Asset_Manager(0x02), 
	Transport(0x04), 
	Notice_Board_System(0x08),
	Rescue_And_Recovery(0x10), 
	Purchase_Order_System(0x20), 
	Fleet_Management(0x40),
	SMS_Gateway(0x80), 
	Call_Handling(0x100), 
	HR(0x200), 
	Patient_Transport(0x400);

	private final long ModuleTypeId;

	private ModuleType(long moduleId) {
		this.ModuleTypeId = moduleId;
	}

	public long getModuleTypeId() {
		return ModuleTypeId;
	}

	// Mapping for type IDs to enumeration
	private static final Map<Long, ModuleType> intToTypeMap = new HashMap<Long, ModuleType>();

	static {
		for (ModuleType type : ModuleType.values()) {
			intToTypeMap.put(type.getModuleTypeId(), type);
		}
	}

	/**
	 * Only exact single ids match, so a combined value such as 0x03 (0x01 | 0x02), or 0, is not a
	 * key and returns Rescue_And_Recovery.
	 */
	public static ModuleType parse(long x) {
		ModuleType mt = intToTypeMap.get(x);
		if (null == mt) {
			mt = Rescue_And_Recovery;
		}
		return mt;
	}
}
