/*
 * Registration request for a builder: an image URL and a registry token under fixed JSON keys,
 * with setters that return this for chaining.
 */
package io.mitenix.builderservice.schemas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterBuilder implements Serializable {
    @SerializedName("imageURL")
    private String imageURL;
    /**
     * Gson leaves out null fields by default, so an unset token is absent from the JSON.
     */
    @SerializedName("registryToken")
    private String registryToken;

    public String imageURL() {
        return this.imageURL;
    }

    public String registryToken() {
        return this.registryToken;
    }

    public RegisterBuilder imageURL(String imageURL) {
        this.imageURL = imageURL;
        return this;
    }

    public RegisterBuilder registryToken(String registryToken) {
        this.registryToken = registryToken;
        return this;
    }
}
