package com.Teldetec.Scores.objs;

/**
 * One entry of a spinner: the service's id and the name shown.
 */
public class drop_item {
    public int id = 0;
    public String name = "";

    public drop_item(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
