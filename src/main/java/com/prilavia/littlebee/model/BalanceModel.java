/*
 * Serializable record of one balance entry: flow id, type, creation time, amount, remaining amount
 * and comments.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class BalanceModel implements Serializable{

    //余额
    public String flowId;

    public String typeName;

    public int type;

    public long createTime; //时间

    public double amount;   //金额

    public double afterAmount; //剩余金额

    public String comments; //数据
}
