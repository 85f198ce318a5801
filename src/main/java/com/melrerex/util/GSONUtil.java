/*
 * Wraps one Gson instance, shared through an enum singleton, for converting objects to JSON and
 * back.
 */
package com.melrerex.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public enum GSONUtil {

    INSTANCE;

    private final Gson gson = new Gson();

    public String toString(Object object) {
        return gson.toJson(object);
    }

    public <T> T toObject(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * type must describe a list type such as ArrayList<T>; the assignment to ArrayList<T> is not
     * checked at compile time.
     */
    public <T> ArrayList<T> toList(String json, Type type) {
        ArrayList<T> list = gson.fromJson(json, type);
        return list;
    }

}
