/*
 * A data holder with public fields only: one CitysBean per city, each carrying its id, name, app
 * id, service hours and phone number. Nested types are Serializable too, so the whole tree
 * serializes.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;
import java.util.List;

/**
 * The data of getSystemInfo.html: the cities the service runs in.
 */
public class AppConfig implements Serializable {
    public List<CitysBean> citys;

    public static class CitysBean implements Serializable {
        public int cityId;
        public String name;
        public String wechatAppid;
        public String serviceTime;
        public String serviceTelephone;
    }
}
