/*
 * Hands its byte array to zzc$zzc and overrides b to return zzc$zza.a called on an empty string.
 */
package com.google.android.gms.common;

final class zzc$zzcv$2 extends zzc$zzc {
  zzc$zzcv$2(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return zzc$zza.a("");
  }
}
