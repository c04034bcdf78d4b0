/*
 * Reads, writes and deletes inspection tyre test rows through the ORMLite Dao obtained from the
 * DatabaseHelper passed to each call, so the class keeps no state of its own. Every method catches
 * ORMLite's checked java.sql.SQLException itself: the reads then return null, and the writes and
 * deletes return normally after logging.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.InspectionTyreTestEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class InspectionTyreTestDAO implements BaseDAO<InspectionTyreTestEntity> {

    @Override
    public InspectionTyreTestEntity read(InspectionTyreTestEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
        // Only the key of keyedEntity is read; queryForId gives null when no row has that id, and
        // a failed query also ends in null, unlogged, so callers cannot tell the two apart.
        try {
            Dao<InspectionTyreTestEntity, Integer> InspectionTyreTestDao = dbHelper.getInspectionTyreTestDao();
            return InspectionTyreTestDao.queryForId(keyedEntity.getInspectionTTId());
        } catch(java.sql.SQLException e) {
        }

        return null;
    }

    @Override
    public List<InspectionTyreTestEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<InspectionTyreTestEntity, Integer> InspectionTyreTestDao = dbHelper.getInspectionTyreTestDao();
            // A builder with no where clause prepares a select of every row, so the list is the
            // whole table, empty when the table is.
            QueryBuilder<InspectionTyreTestEntity, Integer> qb = InspectionTyreTestDao.queryBuilder();
            PreparedQuery<InspectionTyreTestEntity> pq = qb.prepare();

            List<InspectionTyreTestEntity> entities = InspectionTyreTestDao.query(pq);
            return entities;
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "InspectionTyreTestEntity.read(): " + e.toString());
        }

        return null;
    }

    @Override
    public void write(InspectionTyreTestEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
        Dao<InspectionTyreTestEntity, Integer> dao = dbHelper.getInspectionTyreTestDao();
        // createOrUpdate inserts when the entity has no id or its id matches no row, and otherwise
        // updates that row, so repeated writes of one entity leave a single row.
        dao.createOrUpdate(entity);
    } catch(java.sql.SQLException e) {
        Log.e(Logger.TAG, "InspectionTyreTestEntity.write(): " + e.toString());
    }
    }

    @Override
    public void delete(InspectionTyreTestEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<InspectionTyreTestEntity, Integer> dao = dbHelper.getInspectionTyreTestDao();
            dao.delete(entity);
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "InspectionTyreTestEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<InspectionTyreTestEntity, Integer> dao = dbHelper.getInspectionTyreTestDao();
            List<InspectionTyreTestEntity> entities = dao.queryForAll();
            dao.delete(entities);
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "InspectionTyreTestEntity.deleteAll(): " + e.toString());
        }
    }
}
