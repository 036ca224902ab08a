/*
 * Serializable identity card data: address, name, number, nationality, birthday and sex, all
 * strings.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class IdModel implements Serializable{

    public String idAddr;
    public String idName;
    public String idNo;
    public String idNationality;
    public String birthday;
    public String sex; //身份证性别 男：M，女：F
}
