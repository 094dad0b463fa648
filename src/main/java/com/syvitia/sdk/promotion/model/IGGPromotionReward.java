/*
 * Holds a promotion reward's point count and name and formats them for display.
 */
package com.syvitia.sdk.promotion.model;

import java.text.NumberFormat;

public class IGGPromotionReward {
	private int pointsAwarded;
    private String rewardName;

    public String getFormattedPointsAwarded() {
        // Uses the default locale's grouping, so 1500 becomes "1,500" under a US locale;
        // getRewardDisplay adds the name after a space, printing "null" if none is set.
        return NumberFormat.getNumberInstance().format(pointsAwarded);
    }
    
    public String getRewardDisplay() {
    	return String.format("%s %s", getFormattedPointsAwarded(), getRewardName());
    }

    public int getPointsAwarded() {
        return pointsAwarded;
    }

    public void setPointsAwarded(int value) {
        this.pointsAwarded = value;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String value) {
        this.rewardName = value;
    }

}
