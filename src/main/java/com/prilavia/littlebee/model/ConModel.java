/*
 * Serializable conversation descriptor: ids and types kept as longs, with its data kept as a
 * string.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class ConModel  implements Serializable {
    public long conversationId;

    public long type;

    public long to;

    public String data;

    public long sourceType;

    public long destinationType;
}
