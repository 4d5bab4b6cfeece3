/*
 * Stand-in for the Aliyun player SDK's AliPlayer (not served): the player type the app delegates to.
 */
package com.aliyun.player;

public interface AliPlayer extends IPlayer {
}
