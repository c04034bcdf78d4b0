/*
 * Stores and loads InspectionBrakeTestEntity rows through the OrmLite Dao from DatabaseHelper,
 * keyed by an Integer taken from getInspectionBTId. Every method gets the Dao, performs a single
 * OrmLite call and catches java.sql.SQLException locally, so nothing checked reaches the caller.
 * Errors show up only as null return values or as log entries tagged with Logger.TAG. The throws
 * clause names android.database.SQLException, which is unchecked.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeTestEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class InspectionBrakeTestDAO implements BaseDAO<InspectionBrakeTestEntity>
{
    public InspectionBrakeTestDAO()
    {

    }

    /**
     * Only the InspectionBTId of exampleEntity is used as the key. A missing row and a failed
     * query both produce null, and the failed query leaves no log entry.
     */
    public InspectionBrakeTestEntity read(InspectionBrakeTestEntity exampleEntity, DatabaseHelper db) throws SQLException
    {
        InspectionBrakeTestEntity entity = null;

        try
        {
            Dao<InspectionBrakeTestEntity, Integer> dao = db.getInspectionBrakeTestDao();
            entity = dao.queryForId(exampleEntity.getInspectionBTId());
        }
        catch (java.sql.SQLException e)
        {
            // lookup failed; null is returned
        }

        return entity;
    }

    public List<InspectionBrakeTestEntity> readAll(DatabaseHelper db) throws SQLException
    {
        List<InspectionBrakeTestEntity> entities = null;

        try
        {
            Dao<InspectionBrakeTestEntity, Integer> dao = db.getInspectionBrakeTestDao();
            // No conditions are added, so the prepared query selects every row. If it throws, null
            // is returned instead of an empty list.
            QueryBuilder<InspectionBrakeTestEntity, Integer> qb = dao.queryBuilder();
            PreparedQuery<InspectionBrakeTestEntity> pq = qb.prepare();
            entities = dao.query(pq);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionBrakeTestEntity.read(): " + e.toString());
        }
        return entities;
    }


    public void write(InspectionBrakeTestEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionBrakeTestEntity, Integer> dao = db.getInspectionBrakeTestDao();

            // createOrUpdate inserts a new row when the id is not yet stored, otherwise it
            // overwrites the existing one. A failure is only logged.
            dao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionBrakeTestEntity.write(): " + e.toString());
        }
    }

    public void delete(InspectionBrakeTestEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionBrakeTestEntity, Integer> dao = db.getInspectionBrakeTestDao();

            // The match is on the entity's id.
            dao.delete(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionBrakeTestEntity.delete(): " + e.toString());
        }
    }

    public void deleteAll(DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionBrakeTestEntity, Integer> dao = db.getInspectionBrakeTestDao();
            // Deletion runs in two steps, a full read and then a bulk delete of that list. A
            // failure in the read means nothing is removed.
            List<InspectionBrakeTestEntity> entities = dao.queryForAll();
            dao.delete(entities);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionBrakeTestEntity.deleteAll(): " + e.toString());
        }
    }
}
