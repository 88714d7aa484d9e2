/*
 * Subclass that hands its byte array to the parent and supplies b() from zzc$zza.a.
 */
package com.google.android.gms.common;

final class zzc$zzcu$1 extends zzc$zzc {
    zzc$zzcu$1(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return zzc$zza.a("");
    }
}
