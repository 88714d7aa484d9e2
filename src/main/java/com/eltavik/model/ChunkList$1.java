package com.eltavik.model;

import java.util.HashMap;

/**
 * This holds the POST parameters, built when the request is created.
 */
class ChunkList$1 extends HashMap<String, String> {
   final ChunkList list;

   ChunkList$1(ChunkList chunkList) {
      this.list = chunkList;
      this.put("media_uuid", chunkList.uuid);
      this.put("stream_source", "library");
   }
}
