/*
 * Serializable quote result: a plate number with its list of insurer quote items.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;
import java.util.List;

public class PriceConModel implements Serializable {

    public String plateNumber;

    public List<PriceConItemModel> insuranceList;

}
