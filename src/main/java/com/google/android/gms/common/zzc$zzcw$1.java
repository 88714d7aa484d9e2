/*
 * Passes its bytes to the zzc$zzc constructor, and its b returns zzc$zza.a called with an empty
 * string.
 */
package com.google.android.gms.common;

final class zzc$zzcw$1 extends zzc$zzc {
  zzc$zzcw$1(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return zzc$zza.a("");
  }
}
