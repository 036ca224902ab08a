/*
 * Serializable value holding province, city and county ids plus a name, all set through the single
 * constructor.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class Address implements Serializable {
    public int provinceId;
    public int cityId;
    public int countyId;
    public String name;

    public Address(int provinceId, int cityId, int countyId, String name) {
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.countyId = countyId;
        this.name = name;
    }
}
