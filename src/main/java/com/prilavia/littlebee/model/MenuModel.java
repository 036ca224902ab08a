/*
 * Serializable menu entry with an int image reference and a title, both set by the constructor.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class MenuModel  implements Serializable {

    public MenuModel(int img,String title) {
        this.img = img;
        this.title = title;
    }

    public int img;

    public String title;
}
