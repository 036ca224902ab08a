/*
 * Serializable set of three image URLs: original, thumbnail and compressed.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class ImImgModel implements Serializable {

    public String originImageUrl;  //原图地址

    public String constantImageUrl; //缩略图地址

    public String compressImageUrl; //压缩图地址
}
