/*
 * Gson adapter for SparseArray. Writing hands the array to a plain Gson, which writes it
 * reflectively. Reading parses that reflective form back, pairing the first mSize entries of mKeys
 * and mValues and converting each value to the class given at construction.
 */
package com.belsabex.util;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a SparseArray back from the JSON that a plain Gson writes of it (its mKeys, mValues and
 * mSize fields), each value as the given class.
 */
public class SparseArrayTypeAdapter<T> extends TypeAdapter<SparseArray<T>> {

    private final Gson gson = new Gson();
    private final Class<T> type;

    public SparseArrayTypeAdapter(Class<T> type) {
        this.type = type;
    }

    @Override
    public void write(JsonWriter out, SparseArray<T> array) throws IOException {
        gson.toJson(gson.toJsonTree(array), out);
    }

    @Override
    public SparseArray<T> read(JsonReader in) throws IOException {
        JsonElement element = JsonParser.parseReader(in);
        // Any JSON that is not an object, JSON null included, reads as a null array instead of an
        // error.
        if (!element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        JsonArray keys = object.getAsJsonArray("mKeys");
        JsonArray values = object.getAsJsonArray("mValues");
        int size = object.get("mSize").getAsInt();
        SparseArray<T> array = new SparseArray<T>(size);
        // Entries past mSize are ignored; for example, mKeys [3, 7, 0, 0] with mSize 2 yields only
        // keys 3 and 7.
        for (int i = 0; i < size; i++) {
            array.put(keys.get(i).getAsInt(), gson.fromJson(values.get(i), type));
        }
        return array;
    }
}
