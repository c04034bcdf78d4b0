/*
 * Names the five inspection item results by integer id and turns a stored id back into a result
 * through a map filled once at class load.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum InspectionItemStatusTypes {
	Empty(0),
	Pass(1),
	Rectification(2),
	Fail(3),
	NA(4);

	private final int TypeId;

	private InspectionItemStatusTypes(int typeId) {
		this.TypeId = typeId;
	}

	public int getInspectionItemStatusTypeId() {
		return TypeId;
	}

	// Mapping for type IDs to enumeration
	private static final Map<Integer, InspectionItemStatusTypes> intToTypeMap = new HashMap<Integer, InspectionItemStatusTypes>();

	static {
		for (InspectionItemStatusTypes type : InspectionItemStatusTypes.values()) {
			intToTypeMap.put(type.getInspectionItemStatusTypeId(), type);
		}
	}

	/**
	 * Ids outside 0 to 4 collapse to Empty, so parse(7) and parse(0) both return Empty.
	 */
	public static InspectionItemStatusTypes parse(int x) {
		InspectionItemStatusTypes mt = intToTypeMap.get(x);
		if (null == mt) {
			mt = Empty;
		}
		return mt;
	}
}
