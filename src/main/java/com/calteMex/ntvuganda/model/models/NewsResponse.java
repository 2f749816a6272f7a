/*
 * Gson maps the JSON object's "nodes" array into this list, which stays null when that key is
 * absent.
 */
package com.calteMex.ntvuganda.model.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsResponse {

    @SerializedName("nodes")
    @Expose
    private List<Node> nodes;

    public List<Node> getNodes() {
        return nodes;
    }

}
