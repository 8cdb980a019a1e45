/*
 * Parses JSON text into generic lists through one shared Gson instance that has HTML escaping
 * turned off.
 */
package com.minofen.appbasemodule.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description: 泛型解析工具
 */
public class GsonUtil {

    public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The type argument must describe the whole list type, because erasure leaves T unknown at
     * runtime.
     */
    public static <T> List<T> getListFromJSON(String json, Type type) {


        List<T> list = gson.fromJson(json, type);
        return list;
    }
}
