/*
 * Gives BaseDAO access to technician rows through the ORMLite Dao from DatabaseHelper, which here
 * is keyed by Short rather than Integer. Each call fetches that Dao, runs one query or update and
 * catches ORMLite's SQLException, logging it in every method but read.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.TechnicianEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class TechnicianDAO implements BaseDAO<TechnicianEntity> {
    @Override
    public TechnicianEntity read(TechnicianEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<TechnicianEntity, Short> dao = dbHelper.getTechnicianDao();
            // The technician id must fit the Short key type the Dao was declared with; a missing
            // row or a failed query both return null.
            return dao.queryForId(keyedEntity.getId());
        } catch(java.sql.SQLException e) {
        }

        return null;
    }

    @Override
    public List<TechnicianEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<TechnicianEntity, Short> TechnicianDao = dbHelper.getTechnicianDao();
            // The builder is prepared with no conditions, so readAll selects every technician row.
            QueryBuilder<TechnicianEntity, Short> qb = TechnicianDao.queryBuilder();
            PreparedQuery<TechnicianEntity> pq = qb.prepare();

            List<TechnicianEntity> entities = TechnicianDao.query(pq);
            return entities;
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "TechnicianEntity.read(): " + e.toString());
        }

        return null;
    }

    @Override
    public void write(TechnicianEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<TechnicianEntity, Short> dao = dbHelper.getTechnicianDao();
            // createOrUpdate picks between insert and update by looking up the entity's id, so
            // write serves both new and changed technicians.
            dao.createOrUpdate(entity);
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "TechnicianEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(TechnicianEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<TechnicianEntity, Short> dao = dbHelper.getTechnicianDao();
            // Only the row with this entity's id is removed; a failure here is logged and the
            // caller carries on as if the delete had happened.
            dao.delete(entity);
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "TechnicianEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<TechnicianEntity, Short> dao = dbHelper.getTechnicianDao();
            List<TechnicianEntity> entities = dao.queryForAll();
            dao.delete(entities);
        } catch(java.sql.SQLException e) {
            Log.e(Logger.TAG, "TechnicianEntity.deleteAll(): " + e.toString());
        }
    }
}
