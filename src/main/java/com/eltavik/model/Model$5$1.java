package com.eltavik.model;

import com.eltavik.model.importer.Importer;

/**
 * Applies the parsed data on the main thread, then settles the promise.
 */
class Model$5$1 implements Runnable {
   final Model$5 parent;
   final Importer importer;

   Model$5$1(Model$5 parent, Importer importer) {
      this.parent = parent;
      this.importer = importer;
   }

   @Override
   public void run() {
      // A null importer resolves without changing the model.
      if(this.importer != null) {
         try {
            this.importer.update(this.parent.model);
         } catch(Exception error) {
            // import error
            new StringBuilder("Import Fail: ").append(error.getMessage());
            error.printStackTrace();
            this.parent.model.loaded = false;
            // It returns so that the promise is not also resolved below.
            this.parent.promise.reject(error);
            return;
         }
      }

      this.parent.promise.fulfill((Void)null);
   }
}
