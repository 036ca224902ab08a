/*
 * Carries a login response made of a status, a token and the bee profile; in that profile, setting
 * the city id or the client id also registers it with the push SDK through PushManager. setBee
 * stores the profile and then passes the profile's own cityId and clientId back through those
 * setters. As a result, assigning a bee always sends a city tag and binds an alias, even when
 * neither value changed. Both setters read LittleBeeApplication.globalContext at call time.
 */
package com.prilavia.littlebee.model;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.prilavia.littlebee.global.LittleBeeApplication;

import java.io.Serializable;

public class LoginModel implements Serializable {
    public int status;
    public String xToken;
    private BeeBean bee;

    public BeeBean getBee() {
        return bee;
    }

    /**
     * A null bee throws NullPointerException when bee.cityId is read.
     */
    public void setBee(BeeBean bee) {
        this.bee = bee;
        this.bee.setCityId(bee.cityId);
        this.bee.setClientId(bee.clientId);
    }

    public static class BeeBean implements Serializable {
        /**
         * isVerifier : 0  目前不是审核员,1目前是审核员
         * serviceSwitch : 0 //服务切换(1=服务切换，0=不切换)
         * simulateOrder : 0	(是否是预约模拟订单：1=是0=否) 服务切换字段
         * <p/>
         * regSource   蜜蜂注册来源，1=第三方登录，2=手机注册
         */

        public long beeId;
        public String beeName;
        public String beePhone;
        public String realName;
        public int beeSalesmanId;
        public String platePrefix;
        public int status;
        public int isVerifier;
        public String recommendPhone;
        public String createTime;
        public int opId;       // 所属运营编号
        public int simulateOrder; // 服务切换字段
        public int serviceSwitch; // 服务切换字段
        public int simulateStatus; // 服务切换字段 内部使用
        public int regSource;
        public int countyId;

        /**
         * Private so that every write goes through setCityId, which also sends the push tag.
         */
        private int cityId;
        private String clientId;

        public int getCityId() {
            return cityId;
        }

        /**
         * Sends a single push tag named cityId+ followed by the id; for example, city 430700 gives
         * cityId+430700.
         */
        public void setCityId(int cityId) {
            this.cityId = cityId;

            Tag tag = new Tag();
            tag.setName("cityId+" + this.cityId);
            PushManager.getInstance().setTag(LittleBeeApplication.globalContext, new Tag[]{
                    tag
            }, System.currentTimeMillis() + "");

        }

        public String getClientId() {
            return clientId;
        }

        /**
         * Stores the id and binds it as the push alias, and each later call binds the new value
         * again.
         */
        public void setClientId(String clientId) {
            this.clientId = clientId;

            //绑定个推
            PushManager.getInstance().bindAlias(LittleBeeApplication.globalContext, this.clientId);
        }
    }
}
