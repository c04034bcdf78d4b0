/*
 * Declares the five persistence operations each entity DAO implements, all working through a
 * caller-supplied DatabaseHelper.
 */
package com.zalrorix.workshop.db.dao;

import com.zalrorix.workshop.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public interface BaseDAO<T>
{
    /**
     * Implementations look up only by the template's key.
     */
    public T    read(T templateEntity, DatabaseHelper db) throws SQLException;
    public List<T> readAll(DatabaseHelper db) throws SQLException;
    public void write(T entity, DatabaseHelper db) throws SQLException;
    public void delete(T entity, DatabaseHelper db) throws SQLException;
    public void deleteAll(DatabaseHelper db) throws SQLException;

}
