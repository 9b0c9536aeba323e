/*
 * Runs AdvertisingIdServiceProxy against IdService, an in-process Binder that answers by
 * transaction code and records each flag it is sent, so one test checks both what the proxy parses
 * and what it writes.
 */
package app.advertising.ipc;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The advertising-id proxy against a local binder that answers its transaction codes. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdServiceProxyTest {

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	/** Answers code 1 with the id, 6 with the limit flag, and 2 by storing the flag it is sent. */
	static class IdService extends Binder {
		/**
		 * Starts true, so the first isLimitAdTrackingEnabled call must read 1.
		 */
		boolean limited = true;
		final List<Integer> sent = new ArrayList<>();

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			// Throws unless the proxy wrote the DESCRIPTOR interface token first.
			data.enforceInterface(DESCRIPTOR);
			// Every reply opens with the no-exception header, which the proxy reads before the
			// value.
			reply.writeNoException();
			if (code == 1) {
				reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
			} else if (code == 6) {
				reply.writeInt(limited ? 1 : 0);
			} else if (code == 2) {
				int flag = data.readInt();
				sent.add(flag);
				limited = flag != 0;
				reply.writeInt(1);
			} else {
				// Unknown codes make transact return false instead of giving a reply.
				return false;
			}
			return true;
		}
	}

	@Test
	public void readsTheIdAndTheLimitFlagAndSendsTheFlagItIsGiven() throws Exception {
		IdService service = new IdService();
		AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(service);
		assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", proxy.getId());
		assertTrue(proxy.isLimitAdTrackingEnabled());
		assertTrue(proxy.setAdTrackingLimited(false));
		assertFalse(proxy.isLimitAdTrackingEnabled());
		assertTrue(proxy.setAdTrackingLimited(true));
		assertTrue(proxy.isLimitAdTrackingEnabled());
		// Flags in call order: false was sent as 0, then true as 1.
		assertEquals("[0, 1]", service.sent.toString());
	}
}
