/*
 * Wraps one shared Gson instance that writes nulls, serializes complex map keys as arrays, and
 * reads strings through an adapter that turns JSON null into "". All three entry points use this
 * instance, so that string handling applies to every conversion.
 */
package com.tortebex.easylink.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * JSON utilities wrapper.
 */
public class JsonUtils {
    private static Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
            .serializeNulls()
            .registerTypeAdapterFactory(new StringTypeAdapterFactory<String>()).create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Type typeofT) {
        return gson.fromJson(json, typeofT);
    }

    public static <T> T fromJsonElement(JsonElement json, Type typeofT) {
        return gson.fromJson(json, typeofT);
    }

    /**
     * Supplies the adapter only when the raw type is exactly String; returning null lets Gson fall
     * back to its other factories for every other type.
     */
    static class StringTypeAdapterFactory<T> implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringTypeAdapter();
        }
    }

    static class StringTypeAdapter extends TypeAdapter<String> {

        @Override
        public String read(JsonReader reader) throws IOException {
            // An explicit JSON null read into a String field becomes "" rather than null.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            // Null is written as JSON null, so with serializeNulls the key still appears in the
            // output.
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
