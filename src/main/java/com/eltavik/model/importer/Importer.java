/*
 * Base class for the Gson-backed importers. A subclass declares fields mapped from JSON and
 * implements update to copy them onto a model of type T. Both fromJson overloads parse into the
 * runtime subclass, so they are called on an existing instance, and Gson returns a new importer
 * rather than filling the receiver.
 */
package com.eltavik.model.importer;

import com.eltavik.model.Model;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

/**
 * Abstract importer that will represent a json object that will build a certain model
 */
public abstract class Importer<T extends Model> {
    private static final String TAG = "Importer";

    public abstract void update(T item);

    public Importer<T> fromJson(JsonElement item) {
        StringBuilder o = new StringBuilder()
                .append("JSONElement: ").append(item.toString());

        Gson gson = new Gson();
        return gson.fromJson(item, getClass());
    }

    /**
     * A null string yields null instead of reaching Gson; wrapping with Primitives.wrap leaves a
     * non-primitive class unchanged, so the cast simply checks the parsed object's type.
     */
    public Importer<T> fromJson(String json) {
        Gson gson = new Gson();
        Class importerClass = getClass();
        Object parsed;
        if (json == null) {
            parsed = null;
        } else {
            parsed = gson.fromJson(json, importerClass);
        }
        return (Importer<T>) Primitives
                .wrap(importerClass)
                .cast(parsed);
    }
}
