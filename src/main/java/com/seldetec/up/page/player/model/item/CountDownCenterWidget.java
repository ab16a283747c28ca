/*
 * Countdown widget parsed from the count_down_time_center type; it carries exactly the same fields
 * as CountDownWidget.
 */
package com.seldetec.up.page.player.model.item;

import org.json.JSONObject;

/**
 * 居中显示的倒计时
 */
public class CountDownCenterWidget extends CountDownWidget {

    public CountDownCenterWidget(JSONObject data) {
        super(data);
    }
}
