package com.prilavia.littlebee.model;

import java.io.Serializable;

public class Province implements Serializable {
/*
    "name": "天津市",  //省名字
    "id": 120000,	//省id
    "abbr": "津",  //省缩写
    "status": 1 	//省是否可用0：不可用 1：可用
*/
    public String name;
    /**
     * provinceId links cities through City.provinceId. status is 0 or 1, as shown above.
     */
    public int provinceId;
    public String abbr;
    public int status;
}
