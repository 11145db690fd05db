/*
 * Holds one builder's description as read from or written to JSON by Gson, each field's serialized
 * name matching its Java name. The lists and map start empty, so an object created with the
 * no-argument constructor, or by Gson from JSON that omits them, still returns empty collections
 * rather than null. Getters hand out the held references themselves, and setters store the given
 * reference and return this so calls can be chained.
 */
package io.mitenix.builderservice.schemas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuilderInfo implements Serializable {
    @SerializedName("imageURL")
    private String imageURL;
    @SerializedName("operations")
    private List<String> operations = new ArrayList<>();
    @SerializedName("targetLanguages")
    private List<String> targetLanguages = new ArrayList<>();
    @SerializedName("creationDate")
    private String creationDate;
    @SerializedName("properties")
    private Map<String, String> properties = new HashMap<>();

    public String imageURL() {
        return this.imageURL;
    }

    /**
     * Returns the held list itself, so changes made by the caller alter this object.
     */
    public List<String> operations() {
        return this.operations;
    }

    public List<String> targetLanguages() {
        return this.targetLanguages;
    }

    public String creationDate() {
        return this.creationDate;
    }

    public Map<String, String> properties() {
        return this.properties;
    }

    public BuilderInfo imageURL(String imageURL) {
        this.imageURL = imageURL;
        return this;
    }

    /**
     * Stores the list as given; passing null replaces the empty default with null.
     */
    public BuilderInfo operations(List<String> operations) {
        this.operations = operations;
        return this;
    }


    public BuilderInfo targetLanguages(List<String> targetLanguages) {
        this.targetLanguages = targetLanguages;
        return this;
    }

    public BuilderInfo creationDate(String creationDate) {
        this.creationDate = creationDate;
        return this;
    }

    /**
     * Replaces the whole map, so properties set earlier are dropped, not merged.
     */
    public BuilderInfo properties(Map<String, String> properties) {
        this.properties = properties;
        return this;
    }
}
