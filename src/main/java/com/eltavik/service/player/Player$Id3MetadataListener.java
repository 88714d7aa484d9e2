/*
 * Empty interface; Player holds one in its id3MetadataListener field.
 */
package com.eltavik.service.player;

public interface Player$Id3MetadataListener {
}
