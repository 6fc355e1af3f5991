/*
 * Classifies a blood sugar reading as high, normal or low, using a high threshold chosen by the
 * time-period index and a shared low bound of 4.4.
 */
package com.tortenix.zrqdoctor.biz;

/**
 * 血糖的逻辑业务
 */
public class BloodSugarBiz {
    public static final int VALUE_HIGHT = 1;
    public static final int VALUE_NORMAL = 2;
    public static final int VALUE_LOW = 3;

    /**
     * Example: a value of 8.0 is VALUE_NORMAL for during 0 but VALUE_HIGHT for during 1, and
     * exactly 10 or 4.4 stays normal.
     */
    public static int bizValue(int during, double value) {
        // 时段 0、2、4、6 的偏高阈值为 10，其余时段为 7
        if (during == 0 || during == 2 || during == 4 || during == 6) {
            if (value > 10)
                return VALUE_HIGHT;
            if (value < 4.4)
                return VALUE_LOW;
            return VALUE_NORMAL;
        } else {
            if (value > 7)
                return VALUE_HIGHT;
            if (value < 4.4)
                return VALUE_LOW;
            return VALUE_NORMAL;
        }
    }
}
