/*
 * Holds the result of an upgrade check: a status code plus a link, a version and a description,
 * with two checks that compare the status against the constants in EAppUpgradeStatus.
 */
package com.prilavia.littlebee.model;

public class AppUpgradeModel {
    public class EAppUpgradeStatus {
        final static public int kAppUpgradeStatusNon = 1;
        final static public int kAppUpgradeStatusGeneralUpgrade = 2;
        final static public int kAppUpgradeStatusForceUpgrade = 3;
    }

    public int status;
    public String updateLink;
    public String updateVersion;
    public String updateDesc;

    /**
     * Returns true for status 2 or 3; status 1 or any other value returns false.
     */
    public boolean isNeedUpgrade() {
        if (status == EAppUpgradeStatus.kAppUpgradeStatusGeneralUpgrade
         || status == EAppUpgradeStatus.kAppUpgradeStatusForceUpgrade) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isForceUpgrade() {
        if (status == EAppUpgradeStatus.kAppUpgradeStatusForceUpgrade) {
            return true;
        } else {
            return false;
        }
    }
}
