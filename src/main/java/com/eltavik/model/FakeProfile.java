/*
 * An Author that carries only a name given at construction; getDisplayName always returns null.
 */
package com.eltavik.model;

public class FakeProfile implements Author {
   private String name;

   public FakeProfile(String name) {
      this.name = name;
   }

   @Override
   public final String getDisplayName() {
      return null;
   }

   @Override
   public final String getName() {
      return this.name;
   }
}
