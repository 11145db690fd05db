// Replaces the maker's REST library.
package io.mitenix.alexandria.restaccessor.adapters;

import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;

public class ResponseAdapter {
    public static void addCustomAdapter(Type type, JsonDeserializer<?> adapter) {
        RequestAdapter.register(type, adapter);
    }

    public static <T> T adapt(String content, Type type) {
        return RequestAdapter.gson.fromJson(content, type);
    }
}
