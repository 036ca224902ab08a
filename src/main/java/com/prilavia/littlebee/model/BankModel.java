/*
 * Serializable bank entry with an id, name, type, code and a value string.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class BankModel implements Serializable {

    public int id;
    public String name;
    public int type;
    public String code;
    public String value;    //注册信息时，记录选择的银行卡号
}
