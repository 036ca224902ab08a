/*
 * Serializable key label paired with a selected flag; both are set at construction, and
 * setSelected can change the flag later.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class Carboard implements Serializable {

    public Carboard(String keyName, boolean isSelected) {
        this.keyName = keyName;
        this.isSelected = isSelected;
    }

    public String keyName;

    public boolean isSelected;


    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
