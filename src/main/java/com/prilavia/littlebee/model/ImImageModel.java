/*
 * Serializable image message payload: a type, three image URLs of different sizes, and recognition
 * summary and JSON text.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class ImImageModel implements Serializable {
    public int type;

    public String originImageUrl;  //原图地址

    public String constantImageUrl; //缩略图地址

    public String compressImageUrl; //压缩图地址

    public String discernInfo;      //识别缩略信息

    public String discernJson;      //识别详细用json字段（只在车险中有）
}
