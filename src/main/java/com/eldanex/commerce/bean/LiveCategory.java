package com.eldanex.commerce.bean;

/**
 * A category of the live list: the name shown and the type sent as catetype.
 */
public class LiveCategory {
    private String name;
    private String type;

    public LiveCategory() {
    }

    public LiveCategory(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
