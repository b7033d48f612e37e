/*
 * Empty generic base class for DAOs, each typed by one BaseEntity subclass.
 */
package com.dalvomex.internal.database;

public abstract class BaseDao<T extends BaseEntity> {
}
