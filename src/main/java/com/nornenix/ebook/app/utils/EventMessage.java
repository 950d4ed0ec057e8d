/*
 * Generic event payload holding a string key, typed data, an array of extra arguments and an int
 * type, all filled through setters.
 */
package com.nornenix.ebook.app.utils;

public class EventMessage<T> {
    private String key;
    private T data;
    private Object[] args;
    private int type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * Varargs: the array passed, or the one built for the call, is stored as it is.
     */
    public void setArgs(Object... args) {
        this.args = args;
    }

    public void setType(int type) {
        this.type = type;
    }
}
