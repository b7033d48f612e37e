/*
 * User subtype with no fields or behaviour of its own.
 */
package com.dalvomex.im.entity;

public class Friend extends User {
}
