/*
 * Stores and loads HolidayDetailsEntity rows through the OrmLite Dao that DatabaseHelper supplies,
 * keyed by an Integer id. Each method fetches that Dao, makes one OrmLite call and catches
 * java.sql.SQLException itself. Callers therefore see failures only as null results or log lines.
 * The declared android.database.SQLException is unchecked, so callers need no try block.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.HolidayDetailsEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class HolidayDetailsDAO implements BaseDAO<HolidayDetailsEntity>
{
    public HolidayDetailsDAO()
    {

    }

    /**
     * Only exampleEntity's id is used. Null comes back both when no row has that id and when the
     * lookup throws, and that failure is not logged.
     */
    public HolidayDetailsEntity read(HolidayDetailsEntity exampleEntity, DatabaseHelper db) throws SQLException
    {
        HolidayDetailsEntity entity = null;

        try
        {
            Dao<HolidayDetailsEntity, Integer> dao = db.getHolidayDetailsDao();
            entity = dao.queryForId(exampleEntity.getId());
        }
        catch (java.sql.SQLException e)
        {
            // lookup failed; null is returned
        }

        return entity;
    }

    public List<HolidayDetailsEntity> readAll(DatabaseHelper db) throws SQLException
    {
        List<HolidayDetailsEntity> entities = null;

        // A query builder with no conditions returns every row. On failure the result stays null,
        // not an empty list, so callers must check for null.
        try
        {
            Dao<HolidayDetailsEntity, Integer> holidayDetailsDao = db.getHolidayDetailsDao();
            QueryBuilder<HolidayDetailsEntity, Integer> qb = holidayDetailsDao.queryBuilder();
            PreparedQuery<HolidayDetailsEntity> pq = qb.prepare();
            entities = holidayDetailsDao.query(pq);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"HolidayDetailsEntity.read(): " + e.toString());
        }
        return entities;
    }

    public void write(HolidayDetailsEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<HolidayDetailsEntity, Integer> dao = db.getHolidayDetailsDao();

            // Inserts when no row with the entity's id exists and updates that row otherwise.
            dao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"HolidayDetailsEntity.write(): " + e.toString());
        }
    }

    public void delete(HolidayDetailsEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<HolidayDetailsEntity, Integer> dao = db.getHolidayDetailsDao();

            // Deletes the row matching the entity's id; other fields play no part.
            dao.delete(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"HolidayDetailsEntity.delete(): " + e.toString());
        }
    }

    public void deleteAll(DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<HolidayDetailsEntity, Integer> dao = db.getHolidayDetailsDao();
            // Rows are loaded first and then deleted as a list, so a failed query leaves the table
            // untouched.
            List<HolidayDetailsEntity> entities = dao.queryForAll();
            dao.delete(entities);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"HolidayDetailsEntity.deleteAll(): " + e.toString());
        }
    }
}
