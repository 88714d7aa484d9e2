// Stand-in for Google Play services' com.google.android.gms.common.zzc$zzc, the base of the six
// hidden Play-services data holders (zzc$zzcu$1 ... zzc$zzcw$2) in src/main/java. Plain stand-in so
// they compile: it keeps nothing, checks nothing and decodes nothing.
package com.google.android.gms.common;

abstract class zzc$zzc {
    zzc$zzc(byte[] bytes) {
    }

    protected abstract byte[] b();
}
