package com.prilavia.littlebee.model;

import java.io.Serializable;

public class Country implements Serializable {

    /*
    "name": "鼎城区",  //区县名字
    "cityId": 430700,  //区县归属的城市id
    "id": "430703",   //区县id
    "status": 1       //区县状态（0=不可用, 1=可用）
    */

    public String name;
    public int cityId;
    /**
     * countyId identifies the county, and cityId ties it back to City.cityId.
     */
    public int countyId;
    public int status;
}
