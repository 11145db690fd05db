/*
 * Asks for one operation to run on one image; both fields map to fixed JSON keys, and each getter
 * shares its name with a setter that returns this, so a context is built in one expression.
 */
package io.mitenix.builderservice.schemas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RunOperationContext implements Serializable {
    @SerializedName("imageURL")
    private String imageURL;
    @SerializedName("operation")
    private String operation;

    public String imageURL() {
        return this.imageURL;
    }

    public String operation() {
        return this.operation;
    }

    public RunOperationContext imageURL(String imageURL) {
        this.imageURL = imageURL;
        return this;
    }

    public RunOperationContext operation(String operation) {
        this.operation = operation;
        return this;
    }
}
