/*
 * Serializable holder for an acknowledgement's type, hash value, id and source type.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class AckModel implements Serializable {
    public int type;

    public String hashValue;

    public long id;

    public int sourceType;
}
