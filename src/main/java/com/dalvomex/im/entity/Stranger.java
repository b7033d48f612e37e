package com.dalvomex.im.entity;

/**
 * Someone who chatted with the user without being a friend.
 */
public class Stranger extends User {
}
