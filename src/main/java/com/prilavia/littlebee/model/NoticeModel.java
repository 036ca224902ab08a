package com.prilavia.littlebee.model;

import java.io.Serializable;

/**
 * Class describe: 通知
 */
public class NoticeModel implements Serializable {

    /**
     * Same shape as the EventModel activity fields: city, operator, app, title, content, time and
     * status.
     */
    public  int noticeId;          //id

    public  int opId;          //员工id(发布人)

    public  int noticeCity;       //公告所属城市id

    public  String appId;         //平台

    public  String noticeTitle;   //公告标题

    public  String noticeContent; //公告内容

    public  long   createTime;  // 公告创建时间

    public  int    status;        //状态：0无效，1有效

}
