/*
 * Stores and loads InspectionItemEntity rows through the OrmLite Dao from DatabaseHelper, keyed by
 * a UUID. Every method obtains the Dao, issues a single OrmLite call and catches
 * java.sql.SQLException without rethrowing it. So the only signs of failure are null returns and
 * log entries under Logger.TAG. The android.database.SQLException named in the throws clauses is
 * unchecked and adds no obligation for callers.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class InspectionItemDAO implements BaseDAO<InspectionItemEntity>
{
    public InspectionItemDAO()
    {

    }

    /**
     * Only exampleEntity's UUID from getInspectionItemId is used. A missing row and a failed
     * lookup both give null, and the failure is not logged.
     */
    public InspectionItemEntity read(InspectionItemEntity exampleEntity, DatabaseHelper db) throws SQLException
    {
        InspectionItemEntity entity = null;

        try
        {
            Dao<InspectionItemEntity, UUID> dao = db.getInspectionItemDao();
            entity = dao.queryForId(exampleEntity.getInspectionItemId());
        }
        catch (java.sql.SQLException e)
        {
            // lookup failed; null is returned
        }

        return entity;
    }

    public List<InspectionItemEntity> readAll(DatabaseHelper db) throws SQLException
    {
        List<InspectionItemEntity> entities = null;

        try
        {
            Dao<InspectionItemEntity, UUID> dao = db.getInspectionItemDao();
            // The unfiltered builder returns all items. On an error the list stays null rather
            // than empty.
            QueryBuilder<InspectionItemEntity, UUID> qb = dao.queryBuilder();
            PreparedQuery<InspectionItemEntity> pq = qb.prepare();
            entities = dao.query(pq);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionItemEntity.read(): " + e.toString());
        }
        return entities;
    }


    public void write(InspectionItemEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionItemEntity, UUID> dao = db.getInspectionItemDao();

            // Updates the row with this UUID if one exists and inserts it otherwise.
            dao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionItemEntity.write(): " + e.toString());
        }
    }

    public void delete(InspectionItemEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionItemEntity, UUID> dao = db.getInspectionItemDao();

            // The delete is keyed on the entity's UUID.
            dao.delete(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionItemEntity.delete(): " + e.toString());
        }
    }

    public void deleteAll(DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionItemEntity, UUID> dao = db.getInspectionItemDao();
            // The full list is fetched and then deleted as a batch, so a failed fetch leaves every
            // row in place.
            List<InspectionItemEntity> entities = dao.queryForAll();
            dao.delete(entities);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionItemEntity.deleteAll(): " + e.toString());
        }
    }
}
