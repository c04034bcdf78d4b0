/*
 * Stores and loads InspectionTemplateItemEntity rows through the OrmLite Dao from DatabaseHelper,
 * keyed by the Integer from getItemId. Each method gets the Dao, runs a single OrmLite call and
 * catches java.sql.SQLException locally. Failures therefore reach callers only as null returns or
 * as log lines under Logger.TAG. The android.database.SQLException in the throws clauses is
 * unchecked, so it forces no handling. The local names templateEntity and templateDao in read
 * still refer to template items.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateItemEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class InspectionTemplateItemDAO implements BaseDAO<InspectionTemplateItemEntity>
{
    public InspectionTemplateItemDAO()
    {

    }

    /**
     * Only templateItemEntity's ItemId is used for the lookup. Null results both from an unknown
     * ItemId and from a query that throws, and the latter is not logged.
     */
    public InspectionTemplateItemEntity read(InspectionTemplateItemEntity templateItemEntity, DatabaseHelper db) throws SQLException
    {
        InspectionTemplateItemEntity templateEntity = null;

        try
        {
            Dao<InspectionTemplateItemEntity, Integer> templateDao = db.getInspectionTemplateItemDao();
            templateEntity = templateDao.queryForId(templateItemEntity.getItemId());
        }
        catch (java.sql.SQLException e)
        {
            // lookup failed; null is returned
        }

        return templateEntity;
    }

    public List<InspectionTemplateItemEntity> readAll(DatabaseHelper db) throws SQLException
    {
        List<InspectionTemplateItemEntity> templateEntities = null;

        try
        {
            Dao<InspectionTemplateItemEntity, Integer> dao = db.getInspectionTemplateItemDao();
            // No conditions are set, so every template item is returned. If the query throws,
            // templateEntities stays null rather than an empty list.
            QueryBuilder<InspectionTemplateItemEntity, Integer> qb = dao.queryBuilder();
            PreparedQuery<InspectionTemplateItemEntity> pq = qb.prepare();
            templateEntities = dao.query(pq);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionTemplateItemEntity.read(): " + e.toString());
        }
        return templateEntities;
    }


    public void write(InspectionTemplateItemEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionTemplateItemEntity, Integer> itemDao = db.getInspectionTemplateItemDao();

            // createOrUpdate inserts the item when its ItemId is not stored yet, otherwise it
            // updates that row. A failure only adds a log line.
            itemDao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionTemplateItemEntity.write(): " + e.toString());
        }
    }

    public void delete(InspectionTemplateItemEntity entity, DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionTemplateItemEntity, Integer> itemDao = db.getInspectionTemplateItemDao();

            // The row is identified by the entity's id.
            itemDao.delete(entity);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionTemplateItemEntity.delete(): " + e.toString());
        }
    }

    public void deleteAll(DatabaseHelper db) throws SQLException
    {
        try
        {
            Dao<InspectionTemplateItemEntity, Integer> itemDao = db.getInspectionTemplateItemDao();
            // Every item is read and that list is then bulk-deleted. If the read throws, no rows
            // are removed.
            List<InspectionTemplateItemEntity> entities = itemDao.queryForAll();
            itemDao.delete(entities);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(Logger.TAG,"InspectionTemplateItemEntity.deleteAll(): " + e.toString());
        }
    }
}
