/*
 * Implements the lock service's AIDL stub with a recorder of calls, then checks how asInterface
 * treats a local binder, null and a foreign binder. Calls made through the Proxy are written into
 * parcels, sent through LockServiceSupport.remote and unpacked by the stub, so the recorded
 * strings show what survived the trip and in what order.
 */
package com.bradarix.applock;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The Stub/Proxy transactions that AppLockServiceTest does not take: numbers, flags and unknown codes. */
@RunWith(RobolectricTestRunner.class)
public class ILockServiceTest {

	@Test
	public void numbersAndFlagsCrossTheProxyAndAnUnknownCodeReachesNoMethod() throws Exception {
		final List<String> calls = new ArrayList<String>();
		ILockService.Stub stub = new ILockService.Stub() {
			public void addPackage(String p) { calls.add("add " + p); }
			public void removePackage(String p) { calls.add("remove " + p); }
			public void checkPackage(String p) { calls.add("check " + p); }
			public void setMode(int m) { calls.add("mode " + m); }
			public void setTimeout(int t) { calls.add("timeout " + t); }
			public void setEnabled(boolean s) { calls.add("enabled " + s); }
			public void lockAll() { calls.add("lockAll"); }
			public void unlockAll() { calls.add("unlockAll"); }
		};
		assertSame(stub, ILockService.Stub.asInterface(stub));
		assertNull(ILockService.Stub.asInterface(null));
		// A plain Binder holds no local interface, so asInterface must build a Proxy instead of
		// returning the stub.
		IBinder remote = LockServiceSupport.remote(stub);
		ILockService p = ILockService.Stub.asInterface(remote);
		p.setMode(3);
		// A negative int and both boolean values must come through the parcels unchanged.
		p.setTimeout(-7);
		p.setEnabled(true);
		p.setEnabled(false);
		p.unlockAll();
		// Code FIRST_CALL_TRANSACTION + 20 matches no method: transact returns false and nothing
		// is recorded.
		assertFalse(remote.transact(Binder.FIRST_CALL_TRANSACTION + 20, Parcel.obtain(), Parcel.obtain(), 0));
		assertEquals("[mode 3, timeout -7, enabled true, enabled false, unlockAll]", calls.toString());
	}
}
