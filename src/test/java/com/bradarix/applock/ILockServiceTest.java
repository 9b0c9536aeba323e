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

/** The Stub/Proxy transactions (J20's job test is in AppLockServiceTest). */
@RunWith(RobolectricTestRunner.class)
public class ILockServiceTest {

	@Test
	public void transactionsCarryTheirArgumentsAndCheckTheToken() throws Exception {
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
		IBinder remote = Issue4Support.remote(stub);
		ILockService p = ILockService.Stub.asInterface(remote);
		p.addPackage("a");
		p.removePackage("b");
		p.checkPackage("c");
		p.setMode(3);
		p.setTimeout(-7);
		p.setEnabled(true);
		p.setEnabled(false);
		p.lockAll();
		p.unlockAll();
		assertEquals("[add a, remove b, check c, mode 3, timeout -7, enabled true, enabled false, lockAll, unlockAll]",
				calls.toString());

		String descriptor = "com.bradarix.applock.ILockService";
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		assertTrue(remote.transact(Binder.INTERFACE_TRANSACTION, data, reply, 0));
		assertEquals(descriptor, reply.readString());

		data = Parcel.obtain();
		data.writeInterfaceToken(descriptor);
		data.writeInt(2);
		assertTrue(remote.transact(Binder.FIRST_CALL_TRANSACTION + 7, data, Parcel.obtain(), 0));
		assertEquals("enabled true", calls.get(calls.size() - 1));

		assertFalse(remote.transact(Binder.FIRST_CALL_TRANSACTION + 20, Parcel.obtain(), Parcel.obtain(), 0));
		assertEquals(10, calls.size()); // an unknown code reaches no method
	}
}
