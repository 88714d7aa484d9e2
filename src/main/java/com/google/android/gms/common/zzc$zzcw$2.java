/*
 * Stores its byte array through the zzc$zzc constructor, and its b override returns zzc$zza.a("").
 */
package com.google.android.gms.common;

final class zzc$zzcw$2 extends zzc$zzc {
  zzc$zzcw$2(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return zzc$zza.a("");
  }
}
