/*
 * Names the kinds of queued outgoing message by short id and converts an id back to a kind through
 * a map filled at class load.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum OutgoingMsgQueueTypes {
	Image((short) 0x00),
	Notes((short) 0x01),
	Inspection((short) 0x02),
	Others((short) 99);

	private final Short TypeId;
	private OutgoingMsgQueueTypes(Short typeId) {
		this.TypeId = typeId;
	}

	public Short getOutgoingMsgQueueTypeId() {
		return TypeId;
	}

	// Mapping for type IDs to enumeration
	private static final Map<Short, OutgoingMsgQueueTypes> intToTypeMap = new HashMap<Short, OutgoingMsgQueueTypes>();

	static {
		for (OutgoingMsgQueueTypes type : OutgoingMsgQueueTypes.values()) {
			intToTypeMap.put(type.getOutgoingMsgQueueTypeId(), type);
		}
	}

	/**
	 * A null argument throws NullPointerException, and an unlisted value such as 3 or 50 returns
	 * Others, the same as 99.
	 */
	public static OutgoingMsgQueueTypes parse(Short x) {
		OutgoingMsgQueueTypes mt = intToTypeMap.get(x.shortValue());
		if (null == mt) {
			mt = Others;
		}
		return mt;
	}
}
