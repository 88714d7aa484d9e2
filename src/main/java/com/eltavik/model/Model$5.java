package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.cache.Cache;
import com.eltavik.model.importer.Importer;

/**
 * Parses the JSON, marks the model as loaded, caches the JSON, then imports it.
 */
class Model$5 implements PromiseAction {
   final Model model;
   final String cacheKey;
   final Promise promise;

   Model$5(Model model, String cacheKey, Promise promise) {
      this.model = model;
      this.cacheKey = cacheKey;
      this.promise = promise;
   }

   @Override
   public final void call(Object result) {
     	  String json=(String) result;
          Model model=this.model;
         
          Importer importer=null;
          try {
              importer=model.getImporter().fromJson(json);
          }
          catch(Exception error) {
              // parse error
              new StringBuilder("Parse Fail: ").append(error.getMessage());
              error.printStackTrace();
              promise.reject(error);
              return;
          }
          // Set once the JSON parses, so a failed parse leaves the model to be loaded again; an
          // import failure clears it in Model$5$1.
          model.loaded = true;
          // cacheKey is null when the model was not cacheable when the load began.
          if(model.isCacheable() && this.cacheKey!=null) {
          	// Only JSON that parses is stored, so a later load does not read a broken answer.
          	Cache.putJson(this.cacheKey, json);
          }
          final Importer finalImporter=importer;

          // Parsing happens on the calling thread, and updating the model is posted to the main
          // thread.
          Model.getMainHandler().post(new Model$5$1(this, finalImporter));

   }
}
