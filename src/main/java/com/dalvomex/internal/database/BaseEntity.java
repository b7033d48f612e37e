/*
 * Empty base class shared by the entities that the DAOs read and write.
 */
package com.dalvomex.internal.database;

public abstract class BaseEntity {
}
