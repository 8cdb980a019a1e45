/*
 * Product list read from the app data cache under this class's full name.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.appbase.AppDataCache;
import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo extends DataBaseItem {

    private static final String CACHE_KEY = ProductInfo.class.getName();

    private List<Product> products;

    /**
     * Never returns null: a cache miss gives a new, empty instance, and that instance is not put
     * into the cache.
     */
    public static ProductInfo get() {
        ProductInfo pi = (ProductInfo) AppDataCache.instance.getCacheData("", CACHE_KEY);
        if (pi == null) {
            pi = new ProductInfo();
        }
        return pi;
    }

    public List<Product> getProducts() {
        // A null list gives a new empty list on each call, so adding to it does not change this
        // object.
        return products == null ? new ArrayList<>() : products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
