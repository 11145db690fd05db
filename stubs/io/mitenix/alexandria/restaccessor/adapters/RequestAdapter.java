// Replaces the maker's REST library.
package io.mitenix.alexandria.restaccessor.adapters;

import com.google.gson.*;

import java.lang.reflect.Type;

public class RequestAdapter {
    private static final GsonBuilder builder = new GsonBuilder();
    static Gson gson = builder.create();

    public static void addCustomAdapter(Type type, JsonSerializer<?> adapter) {
        register(type, adapter);
    }

    static synchronized void register(Type type, Object adapter) {
        gson = builder.registerTypeAdapter(type, adapter).create();
    }

    public static String adapt(Object object) {
        return gson.toJson(object);
    }
}
