/*
 * Serializable withdrawal record: the record id, application time, amount and the card's last
 * digits.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class WithdrawModel implements Serializable{
    public int  numberId;		//提现流水记录Id
    public long applyDate;		//申请提现日期
    public double    countAmount;	//提现金额(给小B的实际入账金额)
    public String    bankNumberLast;//(用于UI显示)
}
