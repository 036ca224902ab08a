/*
 * Maps an order status code to a fixed display label; CalcTextUtils uses it for the status line of
 * imFrom 7 messages.
 */
package com.prilavia.littlebee.util;

public class OrderStatusText {
    public static String getStatusText(int status) {
        String valueText = "";
        // The recognised codes are 0 through 10 plus 100 and 101, and codes 3 and 4 share one
        // label. Any other code, including a negative one, matches no case and returns "", so an
        // empty result means the code is unmapped.
        switch (status) {
            case 0:
                valueText = "\u5f85\u786e\u8ba4\u6295\u4fdd";
                break;
            case 1:
                valueText = "\u5f85\u786e\u8ba4\u6838\u4fdd";
                break;
            case 2:
                valueText = "\u6838\u4fdd\u4e2d";
                break;
            case 3:
                valueText = "\u8ba2\u5355\u5904\u7406\u4e2d";
                break;
            case 4:
                valueText = "\u8ba2\u5355\u5904\u7406\u4e2d";
                break;
            case 5:
                valueText = "\u6838\u4fdd\u5931\u8d25";
                break;
            case 6:
                valueText = "\u8ba2\u5355\u5df2\u53d6\u6d88";
                break;
            case 7:
                valueText = "\u5df2\u5b8c\u6210";
                break;
            case 8:
                valueText = "\u5df2\u9000\u4fdd";
                break;
            case 9:
                valueText = "\u6838\u4fdd\u6210\u529f";
                break;
            case 10:
                valueText = "\u4fdd\u53f8\u5df2\u51fa\u5355";
                break;
            case 100:
                valueText = "\u7b97\u4ef7\u5931\u8d25";
                break;
            case 101:
                valueText = "\u7b97\u4ef7\u4e2d...";
                break;
        }

        return valueText;

    }
}
