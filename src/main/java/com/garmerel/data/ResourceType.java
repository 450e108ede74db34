/*
 * Wraps a single type string, which is null until set.
 */
package com.garmerel.data;

public class ResourceType {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
