/*
 * Serializable upload slot that pairs a loading state code with a data string, both passed to the
 * constructor.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class UploadImgModel implements Serializable {
    //0是添加图片,1是正在加载，3是load完成

    public int loading;
    public String data;

    public UploadImgModel(int loading, String data) {
        this.loading = loading;
        this.data = data;
    }
}
