/*
 * Collects one user interaction with an ad: press and release times in seconds and milliseconds,
 * ad size, screen and ad-relative coordinates, twist rates and count, peak acceleration per axis,
 * and the interaction type. The SLD_ constants number the interaction kinds from 1 to 5. Each
 * coordinate getter turns a stored 0 into -999, while the time, size, twist and acceleration
 * getters return their raw values.
 */
package com.yd.saas.hm.adx.model;

public class ClickTouchBean {
    /**
     * 点击事件
     */
    public static final int SLD_CLICK = 1;
    /**
     * 点击可点击区域事件
     */
    public static final int SLD_REGION_CLICK = 2;
    /**
     * 摇一摇
     */
    public static final int SLD_SHAKE = 3;
    /**
     * 滑动
     */
    public static final int SLD_SLIDE = 4;
    /**
     * 扭转
     */
    public static final int SLD_TWIST = 5;

    // 用户按下时间 秒
    private long user_down_time_second;
    // 用户按下时间 毫秒
    private long user_down_time_millisecond;
    // 用户松开时间 秒
    private long user_up_time_second;
    // 用户松开时间 毫秒
    private long user_up_time_millisecond;
    // 广告宽度
    private int adWidth;
    // 广告高度
    private int adHeight;
    // 按下时的 x 坐标
    private int cb_down_x;
    // 按下时的 y 坐标
    private int cb_down_y;
    // 松开时的 x 坐标
    private int cb_up_x;
    // 松开时的 y 坐标
    private int cb_up_y;
    // 按下时相对于广告的 x 坐标
    private int cb_adown_x;
    // 按下时相对于广告的 y 坐标
    private int cb_adown_y;
    // 松开时相对于广告的 x 坐标
    private int cb_aup_x;
    // 松开时相对于广告的 y 坐标
    private int cb_aup_y;
    /**
     * 扭转x轴角速度
     */
    private int turn_x;
    /**
     * 扭转y轴角速度
     */
    private int turn_y;
    /**
     * 扭转z轴角速度
     */
    private int turn_z;
    /**
     * 扭转次数
     */
    private int turn_tms;
    /**
     * x轴加速力度
     */
    private int x_max_ccc;
    /**
     * y轴加速力度
     */
    private int y_max_ccc;
    /**
     * z轴加速力度
     */
    private int z_max_ccc;
    /**
     * 点击交互类型
     */
    private int interactionType;


    /**
     * A stored 0 is treated as not recorded and reported as -999, so a real press at x = 0 also
     * reads -999. Example: set 120 and read 120; set 0 and read -999. Negative values pass through
     * unchanged.
     */
    public int getCb_down_x() {
        if (cb_down_x == 0) {
            return -999;
        }
        return cb_down_x;
    }

    public void setCb_down_x(int cb_down_x) {
        this.cb_down_x = cb_down_x;
    }

    /**
     * Applies the same 0-to--999 mapping as getCb_down_x, here to the press y coordinate.
     */
    public int getCb_down_y() {
        if (cb_down_y == 0) {
            return -999;
        }
        return cb_down_y;
    }

    public void setCb_down_y(int cb_down_y) {
        this.cb_down_y = cb_down_y;
    }

    /**
     * The release coordinates follow the same mapping, so an unset release reads -999 and never 0.
     */
    public int getCb_up_x() {
        if (cb_up_x == 0) {
            return -999;
        }
        return cb_up_x;
    }

    public void setCb_up_x(int cb_up_x) {
        this.cb_up_x = cb_up_x;
    }

    public int getCb_up_y() {
        if (cb_up_y == 0) {
            return -999;
        }
        return cb_up_y;
    }

    public void setCb_up_y(int cb_up_y) {
        this.cb_up_y = cb_up_y;
    }

    /**
     * The ad-relative coordinates use the same mapping, so a touch exactly on the ad's left edge,
     * x = 0, is reported as -999.
     */
    public int getCb_adown_x() {
        if (cb_adown_x == 0) {
            return -999;
        }
        return cb_adown_x;
    }

    public void setCb_adown_x(int cb_adown_x) {
        this.cb_adown_x = cb_adown_x;
    }

    public int getCb_adown_y() {
        if (cb_adown_y == 0) {
            return -999;
        }
        return cb_adown_y;
    }

    public void setCb_adown_y(int cb_adown_y) {
        this.cb_adown_y = cb_adown_y;
    }

    public int getCb_aup_x() {
        if (cb_aup_x == 0) {
            return -999;
        }
        return cb_aup_x;
    }

    public void setCb_aup_x(int cb_aup_x) {
        this.cb_aup_x = cb_aup_x;
    }

    public int getCb_aup_y() {
        if (cb_aup_y == 0) {
            return -999;
        }
        return cb_aup_y;
    }

    public void setCb_aup_y(int cb_aup_y) {
        this.cb_aup_y = cb_aup_y;
    }

    /**
     * The time values are returned raw, so an unset time reads 0, unlike the coordinate getters.
     */
    public long getUser_down_time_second() {
        return user_down_time_second;
    }

    public void setUser_down_time_second(long user_down_time_second) {
        this.user_down_time_second = user_down_time_second;
    }

    /**
     * The second and millisecond stamps are set separately, and nothing here derives one from the
     * other or keeps them consistent.
     */
    public long getUser_down_time_millisecond() {
        return user_down_time_millisecond;
    }

    public void setUser_down_time_millisecond(long user_down_time_millisecond) {
        this.user_down_time_millisecond = user_down_time_millisecond;
    }

    public long getUser_up_time_second() {
        return user_up_time_second;
    }

    public void setUser_up_time_second(long user_up_time_second) {
        this.user_up_time_second = user_up_time_second;
    }

    public long getUser_up_time_millisecond() {
        return user_up_time_millisecond;
    }

    public void setUser_up_time_millisecond(long user_up_time_millisecond) {
        this.user_up_time_millisecond = user_up_time_millisecond;
    }

    /**
     * The ad size is stored without checks and reads 0 until it is set.
     */
    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    /**
     * The interaction type is stored as given and is not checked against the SLD_ constants or the
     * AdInteractionEnum values.
     */
    public int getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    /**
     * The per-axis peak acceleration values are returned raw, with 0 when unset; no -999 mapping
     * applies.
     */
    public int getX_max_ccc() {
        return x_max_ccc;
    }

    public void setX_max_ccc(int x_max_ccc) {
        this.x_max_ccc = x_max_ccc;
    }

    public int getY_max_ccc() {
        return y_max_ccc;
    }

    public void setY_max_ccc(int y_max_ccc) {
        this.y_max_ccc = y_max_ccc;
    }

    public int getZ_max_ccc() {
        return z_max_ccc;
    }

    public void setZ_max_ccc(int z_max_ccc) {
        this.z_max_ccc = z_max_ccc;
    }

    /**
     * The twist rates and count are likewise returned raw.
     */
    public int getTurn_x() {
        return turn_x;
    }

    public void setTurn_x(int turn_x) {
        this.turn_x = turn_x;
    }

    public int getTurn_y() {
        return turn_y;
    }

    public void setTurn_y(int turn_y) {
        this.turn_y = turn_y;
    }

    public int getTurn_z() {
        return turn_z;
    }

    public void setTurn_z(int turn_z) {
        this.turn_z = turn_z;
    }

    public int getTurn_tms() {
        return turn_tms;
    }

    public void setTurn_tms(int turn_tms) {
        this.turn_tms = turn_tms;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so coordinates left at 0 show 0 here while their getters give
        // -999. The acceleration values and interactionType are not printed.
        return "ClickTouchBean{" +
                "user_down_time_second=" + user_down_time_second +
                ", user_down_time_millisecond=" + user_down_time_millisecond +
                ", user_up_time_second=" + user_up_time_second +
                ", user_up_time_millisecond=" + user_up_time_millisecond +
                ", adWidth=" + adWidth +
                ", adHeight=" + adHeight +
                ", cb_down_x=" + cb_down_x +
                ", cb_down_y=" + cb_down_y +
                ", cb_up_x=" + cb_up_x +
                ", cb_up_y=" + cb_up_y +
                ", cb_adown_x=" + cb_adown_x +
                ", cb_adown_y=" + cb_adown_y +
                ", cb_aup_x=" + cb_aup_x +
                ", cb_aup_y=" + cb_aup_y +
                ", turn_x=" + turn_x +
                ", turn_y=" + turn_y +
                ", turn_z=" + turn_z +
                ", turn_tms=" + turn_tms +
                '}';
    }

}
