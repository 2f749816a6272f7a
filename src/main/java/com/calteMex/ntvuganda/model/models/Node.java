/*
 * Gson wrapper whose single exposed field maps the JSON key "node" to a Node_ object.
 */
package com.calteMex.ntvuganda.model.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Node {

    @SerializedName("node")
    @Expose
    private Node_ node;

    public Node_ getNode() {
        return node;
    }

    public void setNode(Node_ node) {
        this.node = node;
    }

}
