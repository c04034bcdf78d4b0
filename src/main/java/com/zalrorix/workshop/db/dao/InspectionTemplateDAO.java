/*
 * Stores and loads InspectionTemplateEntity rows through the OrmLite Dao that DatabaseHelper
 * provides, keyed by the Integer from getTemplateId. Each method takes the Dao, makes one OrmLite
 * call and catches java.sql.SQLException inside its own body. Callers therefore detect problems
 * only through null results or log lines tagged Logger.TAG. Each throws clause names
 * android.database.SQLException, an unchecked type that callers need not catch.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class InspectionTemplateDAO implements BaseDAO<InspectionTemplateEntity>
{
    public InspectionTemplateDAO()
    {

    }

    /**
     * Only templateEntity's TemplateId is read; its other fields are ignored. Null is returned
     * when no template has that id or when the query throws, and the throw is not logged.
     */
    public InspectionTemplateEntity read(InspectionTemplateEntity templateEntity, DatabaseHelper db) throws SQLException
    {
        InspectionTemplateEntity entity = null;

        try
        {
            Dao<InspectionTemplateEntity, Integer> dao = db.getInspectionTemplateDao();
            entity = dao.queryForId(templateEntity.getTemplateId());
        }
        catch (java.sql.SQLException e)
        {
            // lookup failed; null is returned
        }

        return entity;
    }

    public List<InspectionTemplateEntity> readAll(DatabaseHelper db) throws SQLException
    {
        List<InspectionTemplateEntity> templateEntities = null;

        try
        {
            Dao<InspectionTemplateEntity, Integer> dao = db.getInspectionTemplateDao();
            // A builder with no conditions selects every template. If the query throws,
            // templateEntities stays null, so callers must test for null, not just for emptiness.
            QueryBuilder<InspectionTemplateEntity, Integer> qb = dao.queryBuilder();
            PreparedQuery<InspectionTemplateEntity> pq = qb.prepare();
            templateEntities = dao.query(pq);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionTemplateEntity.read(): " + e.toString());
        }
        return templateEntities;
    }


    public void write(InspectionTemplateEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionTemplateEntity, Integer> dao = db.getInspectionTemplateDao();

            // Inserts when the TemplateId is new and updates the existing row otherwise.
            dao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionTemplateEntity.write(): " + e.toString());
        }
    }

    public void delete(InspectionTemplateEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionTemplateEntity, Integer> dao = db.getInspectionTemplateDao();

            // Deletes the row whose id matches the entity's id.
            dao.delete(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionTemplateEntity.delete(): " + e.toString());
        }
    }

    public void deleteAll(DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionTemplateEntity, Integer> dao = db.getInspectionTemplateDao();
            // Templates are read in full and then deleted as one list. A failure in the read
            // leaves the table unchanged.
            List<InspectionTemplateEntity> entities = dao.queryForAll();
            dao.delete(entities);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionTemplateEntity.deleteAll(): " + e.toString());
        }
    }
}
