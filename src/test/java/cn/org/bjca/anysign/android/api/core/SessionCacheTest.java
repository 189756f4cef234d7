/*
 * Checks the SignatureAPI session cache using SignatureAPITest's host and signing helper. A signed
 * session is saved under an id and key, read back by a new API on the same activity, and then
 * deleted, with the error code checked for each refused save or read.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionCacheTest {

	private final SignatureAPITest capture = new SignatureAPITest();

	@After
	public void close() {
		capture.close();
	}

	@Test
	public void savedSessionIsReadBackByANewApiAndDeleted() {
		SignatureAPITest.Host host = capture.host();
		// nothing signed: nothing to store
		assertEquals(SignatureAPI.ERROR_BUFFERRECORD_FAILURE, host.api.saveCacheDataWithSessionId("order1", "secret"));
		SignatureAPITest.sign(capture, host);
		// Even with a signature present, an empty key is refused with its own code.
		assertEquals(SignatureAPI.ERROR_BUFFERRECORD_NULL_PARAMETER, host.api.saveCacheDataWithSessionId("order1", ""));
		assertEquals(SignatureAPI.SUCCESS, host.api.saveCacheDataWithSessionId("order1", "secret"));
		assertTrue(host.api.hasBufferedRecord("order1"));
		assertFalse(host.api.hasBufferedRecord("order")); // never saved
		// The first API is finalized before the second is built, so the read below must come from
		// the saved record and not from the first API's state.
		host.api.finalizeAPI();

		SignatureAPI api = new SignatureAPI(host.activity);
		host = null;
		assertNull(api.getSignatureBitmap(1));
		// A wrong key and an unsaved id both give the same ERROR_READ_CACHEDATA_FAILURE.
		assertEquals(SignatureAPI.ERROR_READ_CACHEDATA_FAILURE, api.readCacheDataWithSessionId("order1", "wrong"));
		assertEquals(SignatureAPI.ERROR_READ_CACHEDATA_FAILURE, api.readCacheDataWithSessionId("order2", "secret"));
		assertEquals(SignatureAPI.SUCCESS, api.readCacheDataWithSessionId("order1", "secret"));
		assertTrue(BJCAAnySignSignatureAPITest.hasInk(api.getSignatureBitmap(1)));

		assertEquals(SignatureAPI.SUCCESS, api.deleteCacheDataWithSessionId("order1"));
		assertFalse(api.hasBufferedRecord("order1"));
		// After the delete, a read with the right key fails as though the session had never been
		// saved.
		assertEquals(SignatureAPI.ERROR_READ_CACHEDATA_FAILURE, api.readCacheDataWithSessionId("order1", "secret"));
		api.finalizeAPI();
	}
}
