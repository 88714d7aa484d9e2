/*
 * Subclass that forwards its bytes to zzc$zzc and overrides b() with zzc$zza.a.
 */
package com.google.android.gms.common;

final class zzc$zzcu$2 extends zzc$zzc {
    zzc$zzcu$2(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return zzc$zza.a("");
    }
}
