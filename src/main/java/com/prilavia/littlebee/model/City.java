package com.prilavia.littlebee.model;

import java.io.Serializable;

public class City implements Serializable {
    /*
   "name": "常德市", //城市名称
   "id": "430700", //城市id
   "status": 1	//城市是否属于服务城市0：不是服务城市 1：服务城市
    */
    public String name;
    /**
     * cityId links counties through Country.cityId, and provinceId links to Province.
     */
    public int cityId;
    public int provinceId;
    public int status;
}
