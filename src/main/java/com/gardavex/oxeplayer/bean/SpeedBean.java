package com.gardavex.oxeplayer.bean;

/** One entry of the speed list: its label ("1.5X") and its speed. */
public class SpeedBean {
    /**
     * The label SpeedAdapter shows; speed is what it compares with the current speed.
     */
    private final String name;
    private final float speed;

    public SpeedBean(String name, float speed) {
        this.name = name;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }
}
