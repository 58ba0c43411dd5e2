package com.galtenor.kxqp.bean;

/**
 * How a cloud-played game runs: its screen orientation and the play time allowed.
 */
public class ReponsePlayableGameInfo {
    public int game_screen;
    public int play_time;
}
