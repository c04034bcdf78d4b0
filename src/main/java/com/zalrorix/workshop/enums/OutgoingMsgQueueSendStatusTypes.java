/*
 * Names four send states for queued outgoing messages by short id and converts a stored id back to
 * a state through a map built once at class load.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum OutgoingMsgQueueSendStatusTypes {
	Unsent((short) 0x00),
	Sent((short) 0x01),
	Failed((short) 0x02),
	ForcedToSend_Failed((short) 0x03);

	private final Short TypeId;
	private OutgoingMsgQueueSendStatusTypes(Short typeId) {
		this.TypeId = typeId;
	}

	public Short getOutgoingMsgQueueTypeId() {
		return TypeId;
	}

	// Mapping for type IDs to enumeration
	private static final Map<Short, OutgoingMsgQueueSendStatusTypes> intToTypeMap = new HashMap<Short, OutgoingMsgQueueSendStatusTypes>();

	static {
		for (OutgoingMsgQueueSendStatusTypes type : OutgoingMsgQueueSendStatusTypes.values()) {
			intToTypeMap.put(type.getOutgoingMsgQueueTypeId(), type);
		}
	}

	/**
	 * A null argument throws NullPointerException at shortValue(), and any other unlisted id, such
	 * as 4, returns Unsent.
	 */
	public static OutgoingMsgQueueSendStatusTypes parse(Short x) {
		OutgoingMsgQueueSendStatusTypes mt = intToTypeMap.get(x.shortValue());
		if (null == mt) {
			mt = Unsent;
		}
		return mt;
	}
}
