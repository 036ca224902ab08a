/*
 * Serializable cash record: creation time, amount, failure reason and status description.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class CashRecordModel implements Serializable {

    public long createTime;

    public double amount;

    public String failureReason;

    public String statusDesc;
}
