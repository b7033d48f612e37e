/*
 * FriendInfo subtype that adds nothing, so it reads exactly the same JSON.
 */
package com.dalvomex.im.entity;

public class StrangerInfo extends FriendInfo {
}
