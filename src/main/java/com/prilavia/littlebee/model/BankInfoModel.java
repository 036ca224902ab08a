package com.prilavia.littlebee.model;

import java.io.Serializable;

/**
 * Class describe: 银行信息类
 */
public class BankInfoModel implements Serializable{

    /**
     * Keep these fields in step with BankCardModel, which repeats them and adds isSelected.
     */
    public String bankInfoId;		  //银行信息ID(用于删除、查询银行详情等)
    public String    realName;		  //用户真实姓名
    public String    idNumber;		  //身份证号
    public String    phoneNumber;	  //预留手机号
    public String    bankImgUrl;	  	  //银行卡图片URL
    public String    bankNumber;	  //银行卡号
    public String	 bankCode;        //银行code
    public String    bankName;		  //银行卡账户名
    public String    branchName;	  //支行名字
    public int		 provinceId;             //省ID
    public int		 cityId;      //城市ID
    public int		 status;           //银行信息状态 （1=正常，2=已删除）
}
