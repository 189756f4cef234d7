/*
 * Produces a new random version-4 UUID string on each call, with no shared state.
 */
package cn.org.bjca.anysign.core.ocr;

import java.util.UUID;

/**
 * 识别请求的唯一交易号(transID)
 */
public class BJCAAnySignUUIDGenerator {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
