package com.elmevia.hxzts;

import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcel;

/**
 * Host fix: a device's Parcel reads 0 for an int past the end of its data, where Robolectric's
 * stops the test. The download page logs such a read before Binder.transact resets the position.
 */
@Implements(Parcel.class)
public class ShadowDeviceParcel extends ShadowParcel {

	@Implementation
	protected static int nativeReadInt(long nativePtr) {
		try {
			return ShadowParcel.nativeReadInt(nativePtr);
		} catch (AssertionError pastTheEnd) {
			return 0;
		}
	}
}
