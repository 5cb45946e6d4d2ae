package org.norreria.core.settings;

/**
 * The three bulls of the shop, by id. The first is free.
 */
public class PlayerFactory {

    private static PlayerFactory instance;

    private final PlayerBase[] players = {
            new PlayerBase("Bull01", 8f, 0),
            new PlayerBase("Bull02", 9f, 50),
            new PlayerBase("Bull03", 10f, 150)};

    public static PlayerFactory getInstance() {
        if (instance == null) {
            instance = new PlayerFactory();
        }
        return instance;
    }

    public PlayerBase getById(int id) {
        return players[id];
    }
}
