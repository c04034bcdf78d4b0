/*
 * Stores and loads InspectionBrakeWearEntity rows through the OrmLite Dao from DatabaseHelper,
 * with an Integer key taken from getInspectionBWId. Each operation obtains the Dao, makes one
 * OrmLite call and catches java.sql.SQLException on the spot. Failures reach callers only as a
 * null result or a log line under Logger.TAG. The android.database.SQLException in each throws
 * clause is an unchecked type, so it places no handling duty on callers.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeWearEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class InspectionBrakeWearDAO implements BaseDAO<InspectionBrakeWearEntity>
{
    public InspectionBrakeWearDAO()
    {

    }

    /**
     * Looks up by exampleEntity's InspectionBWId alone. It returns null when the id is absent or
     * when the query throws, and it writes no log entry for the error.
     */
    public InspectionBrakeWearEntity read(InspectionBrakeWearEntity exampleEntity, DatabaseHelper db) throws SQLException
    {
        InspectionBrakeWearEntity entity = null;

        try
        {
            Dao<InspectionBrakeWearEntity, Integer> dao = db.getInspectionBrakeWearDao();
            entity = dao.queryForId(exampleEntity.getInspectionBWId());
        }
        catch (java.sql.SQLException e)
        {
            // lookup failed; null is returned
        }

        return entity;
    }

    public List<InspectionBrakeWearEntity> readAll(DatabaseHelper db) throws SQLException
    {
        List<InspectionBrakeWearEntity> entities = null;

        try
        {
            Dao<InspectionBrakeWearEntity, Integer> dao = db.getInspectionBrakeWearDao();
            // An unrestricted query builder yields all rows. If the query throws, the method
            // returns null, not an empty list.
            QueryBuilder<InspectionBrakeWearEntity, Integer> qb = dao.queryBuilder();
            PreparedQuery<InspectionBrakeWearEntity> pq = qb.prepare();
            entities = dao.query(pq);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionBrakeWearEntity.read(): " + e.toString());
        }
        return entities;
    }


    public void write(InspectionBrakeWearEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionBrakeWearEntity, Integer> dao = db.getInspectionBrakeWearDao();

            // Inserts when the id is not found and updates otherwise. Errors are logged and not
            // rethrown.
            dao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionBrakeWearEntity.write(): " + e.toString());
        }
    }

    public void delete(InspectionBrakeWearEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionBrakeWearEntity, Integer> dao = db.getInspectionBrakeWearDao();

            // The row is chosen by the entity's id.
            dao.delete(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionBrakeWearEntity.delete(): " + e.toString());
        }
    }

    public void deleteAll(DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionBrakeWearEntity, Integer> dao = db.getInspectionBrakeWearDao();
            // All rows are read first and that list is then deleted. If the read fails, the table
            // is left as it was.
            List<InspectionBrakeWearEntity> entities = dao.queryForAll();
            dao.delete(entities);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionBrakeWearEntity.deleteAll(): " + e.toString());
        }
    }

}
