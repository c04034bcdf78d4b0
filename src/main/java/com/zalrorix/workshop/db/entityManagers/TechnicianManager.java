/*
 * Gives singleton access to technician records by combining TechnicianDAO calls with one ORMLite
 * builder query that leaves out a given technician and sorts by name. The DatabaseHelper set
 * through setDatabaseHelper is shared state, and every data method throws RuntimeException until
 * it is set.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.TechnicianDAO;
import com.zalrorix.workshop.db.dbentities.TechnicianEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TechnicianManager extends DatabaseHelperAccess {

	// Singleton Pattern
	private static TechnicianManager instance;
	private TechnicianManager() {}

	public static synchronized TechnicianManager getInstance() {
		if (instance == null)
			instance = new TechnicianManager();
		return instance;
	}

	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}
	public List<TechnicianEntity> getAllTechnicians() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllTechnicians");
		}

		TechnicianDAO dao = new TechnicianDAO();
		List<TechnicianEntity> l = dao.readAll(dbHelper);
		
		return l;
	}

	/**
	 * Uses NOT IN with a single id and sorts by name ascending. On SQLException it prints the
	 * stack trace and returns null, while the overload without a parameter returns the DAO result
	 * directly.
	 */
	public List<TechnicianEntity> getAllTechnicians(short excludedTechnicianId) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllTechnicians");
		}

		try {
			Dao<TechnicianEntity, Short> dao = dbHelper.getTechnicianDao();
			QueryBuilder<TechnicianEntity, Short> qb = dao.queryBuilder();
			Where<TechnicianEntity, Short> where = qb.where();
			where.notIn("id", excludedTechnicianId);

			qb.orderBy("name", true);
			PreparedQuery<TechnicianEntity> pq = qb.prepare();

			return dao.query(pq);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Passes an entity that carries only the id as the key for the DAO read.
	 */
	public TechnicianEntity getTechnicianById(short id) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getTechnicianById");
		}

		TechnicianDAO dao = new TechnicianDAO();
		TechnicianEntity keyedEntity = new TechnicianEntity();
		keyedEntity.setId(id);
		return dao.read(keyedEntity,dbHelper);
	}

	/**
	 * Removes every technician row without filtering.
	 */
	public void deleteAllTechnicians() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteAllTechnicians");
		}

		TechnicianDAO dao = new TechnicianDAO();
		dao.deleteAll(dbHelper);
	}

	/**
	 * Saves through TechnicianDAO.write; whether it inserts or updates is decided there.
	 */
	public void createOrUpdateTechnician(TechnicianEntity technician) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in CreateOrUpdateTechnician");
		}

		TechnicianDAO dao = new TechnicianDAO();
		dao.write(technician, dbHelper);
	}	
}
