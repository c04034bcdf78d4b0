/*
 * Stores and removes queued outgoing message rows via the Integer-keyed ORMLite Dao from
 * DatabaseHelper, one BaseDAO operation per method with no fields kept between calls. readAll
 * returns the queue in whatever order the database gives, since the query adds no ordering, and
 * each failure is caught here so the caller sees null or a plain return.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class OutgoingMsgQueueDAO implements BaseDAO<OutgoingMsgQueueEntity> {

    @Override
    public OutgoingMsgQueueEntity read(OutgoingMsgQueueEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
            // Returns null both when the id is not stored and when the lookup throws, as the catch
            // block below is empty.
            return dao.queryForId(keyedEntity.getId());
        } catch(java.sql.SQLException e) {
        }

        return null;
    }

    @Override
    public List<OutgoingMsgQueueEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<OutgoingMsgQueueEntity, Integer> OutgoingMsgQueueDao = dbHelper.getOutgoingMsgQueueDao();
            QueryBuilder<OutgoingMsgQueueEntity, Integer> qb = OutgoingMsgQueueDao.queryBuilder();
            // prepare turns the empty builder into an unfiltered, unordered select, the same rows
            // queryForAll would give.
            PreparedQuery<OutgoingMsgQueueEntity> pq = qb.prepare();

            List<OutgoingMsgQueueEntity> entities = OutgoingMsgQueueDao.query(pq);
            return entities;
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "OutgoingMsgQueueEntity.read(): " + e.toString());
        }

        return null;
    }

    @Override
    public void write(OutgoingMsgQueueEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
        Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
        // Writing an entry that is already queued updates its row in place rather than adding a
        // second copy, because createOrUpdate matches on the id.
        dao.createOrUpdate(entity);
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "OutgoingMsgQueueEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(OutgoingMsgQueueEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
            dao.delete(entity);
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "OutgoingMsgQueueEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
            List<OutgoingMsgQueueEntity> entities = dao.queryForAll();
            // Empties the queue by deleting each fetched row by id; when the read fails, the
            // delete is skipped and nothing is removed.
            dao.delete(entities);
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "OutgoingMsgQueueEntity.deleteAll(): " + e.toString());
        }
    }
}
