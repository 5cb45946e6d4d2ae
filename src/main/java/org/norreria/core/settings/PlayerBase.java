package org.norreria.core.settings;

/**
 * A bull: its sprite id (lowercased, the skin in the bulls' skeleton), its sideways speed in units
 * per frame and its price in coins.
 */
public class PlayerBase {

    private final String spriteId;
    private final float speed;
    private final int price;

    public PlayerBase(String spriteId, float speed, int price) {
        this.spriteId = spriteId;
        this.speed = speed;
        this.price = price;
    }

    public String getSpriteId() {
        return spriteId;
    }

    public float getSpeed() {
        return speed;
    }

    public int getPrice() {
        return price;
    }
}
