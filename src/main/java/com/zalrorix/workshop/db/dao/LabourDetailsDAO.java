/*
 * Maps labour detail rows to and from the database for the BaseDAO contract, each method asking
 * DatabaseHelper for the Integer-keyed ORMLite Dao and running one operation on it. No state is
 * shared between calls; errors from ORMLite are logged under Logger.TAG, except in read, and are
 * not passed on to the caller.
 */
package com.zalrorix.workshop.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class LabourDetailsDAO implements BaseDAO<LabourDetailsEntity> {
  @Override
  public LabourDetailsEntity read(LabourDetailsEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
    try {
      Dao<LabourDetailsEntity, Integer> labourDetailsDao = dbHelper.getLabourDetailsDao();
      // The id comes from keyedEntity, so a caller can pass an entity with just its id set; its
      // other fields play no part in the lookup.
      return labourDetailsDao.queryForId(keyedEntity.getId());
    } catch(java.sql.SQLException e) {
    }

    return null;
  }

  @Override
  public List<LabourDetailsEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
    try {
      Dao<LabourDetailsEntity, Integer> LabourDetailsDao = dbHelper.getLabourDetailsDao();
      QueryBuilder<LabourDetailsEntity, Integer> qb = LabourDetailsDao.queryBuilder();
      PreparedQuery<LabourDetailsEntity> pq = qb.prepare();

      List<LabourDetailsEntity> entities = LabourDetailsDao.query(pq);
      return entities;
    } catch(java.sql.SQLException e) {
      Log.e(Logger.TAG, "LabourDetailsEntity.read(): " + e.toString());
    }

    return null;
  }

  @Override
  public void write(LabourDetailsEntity entity, DatabaseHelper dbHelper) throws SQLException {
      try {


          Dao<LabourDetailsEntity, Integer> dao = dbHelper.getLabourDetailsDao();
          dao.createOrUpdate(entity);
      } catch(java.sql.SQLException e) {
        Log.e(Logger.TAG, "LabourDetailsEntity.write(): " + e.toString());
      }
  }

  @Override
  public void delete(LabourDetailsEntity entity, DatabaseHelper dbHelper) throws SQLException {
      try {
          Dao<LabourDetailsEntity, Integer> dao = dbHelper.getLabourDetailsDao();
          // delete removes the row whose id equals the entity's id and changes nothing when no row
          // has that id.
          dao.delete(entity);
      } catch(java.sql.SQLException e) {
        Log.e(Logger.TAG, "LabourDetailsEntity.delete(): " + e.toString());
      }
  }

  @Override
  public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
      try {
          Dao<LabourDetailsEntity, Integer> labourDetailsDao = dbHelper.getLabourDetailsDao();
          // Deleting runs in two steps, a full read then a delete of those rows by id, so rows
          // added between the two calls stay in the table.
          List<LabourDetailsEntity> entities = labourDetailsDao.queryForAll();
          labourDetailsDao.delete(entities);
      } catch(java.sql.SQLException e) {
        Log.e(Logger.TAG, "LabourDetailsEntity.deleteAll(): " + e.toString());
      }
  }
}
