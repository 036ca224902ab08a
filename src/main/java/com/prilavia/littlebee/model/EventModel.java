package com.prilavia.littlebee.model;

import java.io.Serializable;

/**
 * Class describe: 活动
 */
public class EventModel implements Serializable{

   /* MobBizEventRecord (活动记录)
    * id (主键)
	* ,activityId (系统活动id)
	* ,activityCity (活动城市ID)
	* ,beeId (被推送的蜜蜂ID)
	* ,opId (操作员工ID)
	* ,appId (创建活动的APP平台,APPID)
	* ,activityTitle (活动标题)
	* ,acitivityPicUrl(活动图片)
	* ,activityContent(活动内容)
			* ,activityPageUrl (活动页URL)
			* ,status(推送状态，0=无效 1=有效)
			* ,createTime (客户端创建时间)
     */


    public int activityId; //系统活动id
    /**
     * activityCity holds a city id matching City.cityId. activityId and opId are ints, and
     * createTime is a long timestamp.
     */
    public int activityCity; //	活动城市id
    public int opId;//	运营编号id
    public String appId;//活动来源
    public String activityTitle;//活动标题
    public String acitivityPicUrl;//活动图片地址
    public String activityContent;//活动内容
    public String activityPageUrl;//活动h5页面地址
    public int status;//是否有效,1=有效 0=无效
    public long   createTime;//活动创建时间
}
