/*
 * Contract for anything shown as a media author, read by display name and by name.
 */
package com.eltavik.model;

public interface Author {
   String getDisplayName();

   String getName();
}
