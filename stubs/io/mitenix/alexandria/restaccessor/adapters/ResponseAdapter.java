// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.restaccessor.adapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;

public class ResponseAdapter {
    private static final GsonBuilder builder = new GsonBuilder();
    private static Gson gson = builder.create();

    public static synchronized void addCustomAdapter(Type type, JsonDeserializer<?> adapter) {
        gson = builder.registerTypeAdapter(type, adapter).create();
    }

    public static <T> T adapt(String content, Type type) {
        return gson.fromJson(content, type);
    }
}
