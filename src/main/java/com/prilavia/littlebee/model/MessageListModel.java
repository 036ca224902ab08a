/*
 * Serializable batch of ChatModel messages with its list type, a request code and a last-item
 * flag.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;
import java.util.List;

public class MessageListModel implements Serializable {

    public int type;  // 数据列表的类型 0历史记录；1新消息

    public int response; //数据对应的请求{0,1}

    public boolean isLast; //是否最后一条数据

    public List<ChatModel> beanList;  //信息列表

}
