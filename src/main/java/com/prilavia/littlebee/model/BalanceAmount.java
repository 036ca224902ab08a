package com.prilavia.littlebee.model;

import java.io.Serializable;

public class BalanceAmount implements Serializable {
    public String bankName;//银行名字
    public String bankNumberLast;//银行卡尾号
    public double countAmount;//可提现金额
    /**
     * The per-withdrawal limits, free count and fee start at 0 and stay 0 unless assigned.
     */
    public double lowerLimit = 0;//单笔提现下限金额 （限制提现最低金额）
    public double upperLimit = 0;//单笔提现上限金额	（限制提现最高金额）
    public int freeWithdrawCount = 0;//免手续费提现次数	（免手续费次数，-1为无限制，即这个月可以提现无限次）
    public double withdrawFee = 0;//提现手续费	（提现扣手续费，例如本次1元，下次0元）
    public String bankImageUrl;// (用于UI显示)
    public String bankInfoId;
}
