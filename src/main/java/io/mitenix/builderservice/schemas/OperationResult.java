/*
 * Outcome of an operation, a success flag plus ordered messages, stored under fixed JSON names;
 * the setter returns this for chaining.
 */
package io.mitenix.builderservice.schemas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OperationResult implements Serializable {
    @SerializedName("success")
    private boolean success;
    @SerializedName("messages")
    private List<String> messages = new ArrayList<>();

    public boolean success() {
        return this.success;
    }

    public List<String> messages() {
        return this.messages;
    }

    public OperationResult success(boolean success) {
        this.success = success;
        return this;
    }
}
