/*
 * Stores and loads InspectionEntity rows through the OrmLite Dao from DatabaseHelper; unlike the
 * Integer-keyed DAOs here, this table is keyed by UUID. Each method fetches the Dao, performs one
 * OrmLite call and catches java.sql.SQLException internally. As a result, failures surface only as
 * null returns or log lines. The declared android.database.SQLException is unchecked.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class InspectionDAO implements BaseDAO<InspectionEntity>
{
    public InspectionDAO()
    {

    }

    /**
     * The key is exampleEntity's UUID from getInspectionId. Null means either that no row exists
     * or that the lookup threw, and the latter case is not logged.
     */
    public InspectionEntity read(InspectionEntity exampleEntity, DatabaseHelper db) throws SQLException
    {
        InspectionEntity entity = null;

        try
        {
            Dao<InspectionEntity, UUID> dao = db.getInspectionDao();
            entity = dao.queryForId(exampleEntity.getInspectionId());
        }
        catch (java.sql.SQLException e)
        {
            // lookup failed; null is returned
        }

        return entity;
    }

    public List<InspectionEntity> readAll(DatabaseHelper db) throws SQLException
    {
        List<InspectionEntity> entities = null;

        try
        {
            Dao<InspectionEntity, UUID> dao = db.getInspectionDao();
            // Without conditions the builder selects every inspection. Callers must handle a null
            // result when the query fails.
            QueryBuilder<InspectionEntity, UUID> qb = dao.queryBuilder();
            PreparedQuery<InspectionEntity> pq = qb.prepare();
            entities = dao.query(pq);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionEntity.read(): " + e.toString());
        }
        return entities;
    }


    public void write(InspectionEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionEntity, UUID> dao = db.getInspectionDao();

            // A row with this UUID is updated if present; otherwise a new row is inserted.
            dao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionEntity.write(): " + e.toString());
        }
    }

    public void delete(InspectionEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionEntity, UUID> dao = db.getInspectionDao();

            // Matching is by the entity's UUID.
            dao.delete(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionEntity.delete(): " + e.toString());
        }
    }

    public void deleteAll(DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionEntity, UUID> dao = db.getInspectionDao();
            // This reads every row and then bulk-deletes that list. A failed read deletes nothing.
            List<InspectionEntity> entities = dao.queryForAll();
            dao.delete(entities);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionEntity.deleteAll(): " + e.toString());
        }
    }
}
