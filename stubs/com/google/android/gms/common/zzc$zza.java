// Stand-in for Google Play services' com.google.android.gms.common.zzc$zza, whose a(String) the
// hidden Play-services data holders call. Plain stand-in so they compile: it does not decode its
// argument and always gives an empty array.
package com.google.android.gms.common;

final class zzc$zza {
    static byte[] a(String data) {
        return new byte[0];
    }
}
