/*
 * Names the three holiday request statuses by numeric id and converts a stored id back to a status
 * through a map built at class load.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum HolidayStatusTypes {

	Approved(0x01),
	Declined(0x02),
	Pending(0x03);

	private final long TypeId;

	private HolidayStatusTypes(long typeId) {
		this.TypeId = typeId;
	}

	public long getStatusTypeId() {
		return TypeId;
	}

	// Mapping for type IDs to enumeration
	private static final Map<Long, HolidayStatusTypes> intToTypeMap = new HashMap<Long, HolidayStatusTypes>();

	static {
		for (HolidayStatusTypes type : HolidayStatusTypes.values()) {
			intToTypeMap.put(type.getStatusTypeId(), type);
		}
	}

	/**
	 * Any unrecognised id, such as 0, is treated as Pending.
	 */
	public static HolidayStatusTypes parse(long x) {
		HolidayStatusTypes mt = intToTypeMap.get(x);
		if (null == mt) {
			mt = Pending;
		}
		return mt;
	}
}
