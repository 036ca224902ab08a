/*
 * Serializable pairing of a city id with a list of integer ids.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;
import java.util.List;

public class RecommendCountry implements Serializable{

    public int cityId;

    public List<Integer> countryIdList;
}
