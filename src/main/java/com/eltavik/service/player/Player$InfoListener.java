/*
 * Empty interface; Player records the video format only while one is set.
 */
package com.eltavik.service.player;

public interface Player$InfoListener {
}
