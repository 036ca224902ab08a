/*
 * Serializable insurer quote line: the record id, logo, insurer name and id, and the actual amount
 * as a long.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class PriceConItemModel implements Serializable {

    public long calcRecordItemId;	//给予报价的主docid

    public String image;			//保司logo

    public String supplierName;		//保司名字

    public long insuranceCompany;	//保司id

    public long realAmount;			//实际金额（单位：分）


}
