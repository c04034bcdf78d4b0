/*
 * Stores and retrieves queued outgoing messages through ORMLite, limiting most queries to the
 * technician that ConfigManager reports as last logged in. The query methods filter on the
 * in-progress flag, send status, try count, labour line or type, and sort by ascending id so the
 * lowest id comes first. The update methods change fields on an entity and then save it through
 * CreateOrUpdateOutgoingMsgQueue. The only shared state is the DatabaseHelper held by the
 * singleton: setDatabaseHelper must be called before any query, update or delete, or that call
 * throws RuntimeException.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.OutgoingMsgQueueDAO;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.enums.OutgoingMsgQueueSendStatusTypes;
import com.zalrorix.workshop.enums.OutgoingMsgQueueTypes;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OutgoingMsgQueueManager extends DatabaseHelperAccess {

	// Singleton Pattern
	private static OutgoingMsgQueueManager instance;
	/**
	 * Creates the single instance lazily; synchronized so two threads calling it at once cannot
	 * each build a separate instance with its own helper.
	 */
	public static synchronized OutgoingMsgQueueManager getInstance() {
		if (instance == null)
			instance = new OutgoingMsgQueueManager();
		return instance;
	}
	private OutgoingMsgQueueManager() {}

	/**
	 * Only delegates to the superclass; the helper stored here is the one every method null-checks
	 * before it touches the database.
	 */
	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}

	/**
	 * Not filtered by technician, unlike the builder queries below, so it returns every stored
	 * row; UpdateAllOutgoingMsgInProgressField depends on this.
	 */
	public List<OutgoingMsgQueueEntity> getAllOutgoingMsgQueue() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllOutgoingMsgQueue");
		}

		OutgoingMsgQueueDAO dao = new OutgoingMsgQueueDAO();
		List<OutgoingMsgQueueEntity> l = dao.readAll(dbHelper);

		return l;
	}	

	/**
	 * Returns the current technician's in-progress rows, lowest id first, or null rather than an
	 * empty list when nothing matches or an SQLException is logged, so callers must check for
	 * null.
	 */
	public List<OutgoingMsgQueueEntity> getAllInProgressOutgoingMsg() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getNextOutgoingMsgToSend");
		}

		List<OutgoingMsgQueueEntity> l = null;
		try {
			Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
			QueryBuilder<OutgoingMsgQueueEntity, Integer> qb = dao.queryBuilder();
			Where<OutgoingMsgQueueEntity, Integer> where = qb.where();

			where.eq("omqInProgress", true);
			where.and();
			where.eq("omqTechnicianId", ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context));

			qb.orderBy("id", true);

			PreparedQuery<OutgoingMsgQueueEntity> pq = qb.prepare();

			l = dao.query(pq);

			if (l != null && l.size() > 0)
				return l;

		} catch (SQLException e) {
			PdaApp.logToLogFile(e.getMessage(), false);
		}

		return null;
	}

	/**
	 * sendStatus must not be null, because its id is read while the query is built and only
	 * SQLException is caught.
	 */
	public List<OutgoingMsgQueueEntity> getAllOutgoingMsgBySendStatus(OutgoingMsgQueueSendStatusTypes sendStatus) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllOutgoingMsgBySendStatus");
		}

		List<OutgoingMsgQueueEntity> l = null;

		try {
			Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
			QueryBuilder<OutgoingMsgQueueEntity, Integer> qb = dao.queryBuilder();
			Where<OutgoingMsgQueueEntity, Integer> where = qb.where();

			where.eq("omqTechnicianId", ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context));
			where.and();
			where.eq("omqSendStatus", sendStatus.getOutgoingMsgQueueTypeId());

			qb.orderBy("id", true);

			PreparedQuery<OutgoingMsgQueueEntity> pq = qb.prepare();

			l = dao.query(pq);

			if (l != null && l.size() > 0)
				return l;

		} catch (SQLException e) {
			PdaApp.logToLogFile(e.getMessage(), false);
		}

		return null;
	}

	/**
	 * Returns only the lowest-id row that is not in progress for the current technician, or null.
	 * The flag picks the filter: a row whose omqTotalSendTry has reached
	 * MAX_TRY_TO_SEND_OUTGOING_MESSAGE is skipped on a normal pass but still picked during a
	 * send-all run, unless its status is ForcedToSend_Failed.
	 */
	public OutgoingMsgQueueEntity getNextOutgoingMsgToSend(boolean isSendAllOMsgTaskRunning) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getNextOutgoingMsgToSend");
		}

		List<OutgoingMsgQueueEntity> l = null;
		try {
			Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
			QueryBuilder<OutgoingMsgQueueEntity, Integer> qb = dao.queryBuilder();
			Where<OutgoingMsgQueueEntity, Integer> where = qb.where();

			where.eq("omqInProgress", false);
			where.and();
			where.eq("omqTechnicianId", ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context));
			if (isSendAllOMsgTaskRunning) {
				// If user press on "Send All Unsent Messages", select all outgoingMsg which status is not ForcedToSend_Failed
				where.and();
				where.ne("omqSendStatus", OutgoingMsgQueueSendStatusTypes.ForcedToSend_Failed.getOutgoingMsgQueueTypeId()); 
			}
			else {
				where.and();
				where.lt("omqTotalSendTry", PdaAppConstant.MAX_TRY_TO_SEND_OUTGOING_MESSAGE);
			}
			qb.orderBy("id", true);

			PreparedQuery<OutgoingMsgQueueEntity> pq = qb.prepare();

			l = dao.query(pq);

			if (l != null && l.size() > 0)
				return l.get(0);

		} catch (SQLException e) {
			PdaApp.logToLogFile(e.getMessage(), false);
		}

		return null;
	}

	/**
	 * Runs the same query as getAllInProgressOutgoingMsg but keeps only the first row, so if
	 * several rows are flagged in progress, the one with the lowest id wins.
	 */
	public OutgoingMsgQueueEntity getCurrentOutgoingMsgInProgress() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getCurrentOutgoingMsgInProgress");
		}

		List<OutgoingMsgQueueEntity> l = null;
		try {
			Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
			QueryBuilder<OutgoingMsgQueueEntity, Integer> qb = dao.queryBuilder();
			Where<OutgoingMsgQueueEntity, Integer> where = qb.where();

			where.eq("omqInProgress", true);
			where.and();
			where.eq("omqTechnicianId", ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context));

			qb.orderBy("id", true);

			PreparedQuery<OutgoingMsgQueueEntity> pq = qb.prepare();

			l = dao.query(pq);

			if (l != null && l.size() > 0)
				return l.get(0);

		} catch (SQLException e) {
			PdaApp.logToLogFile(e.getMessage(), false);
		}

		return null;
	}

	/**
	 * Counts image messages for one labour line and the current technician, and returns 0 when
	 * none exist.
	 */
	public short getPendingImagesToSendCount(int labourLineId) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getPendingImagesToSendCount");
		}

		// Starts as an empty list so that a logged SQLException gives a count of 0 instead of a
		// NullPointerException at the size call.
		List<OutgoingMsgQueueEntity> l = new ArrayList<OutgoingMsgQueueEntity>();
		try {
			Dao<OutgoingMsgQueueEntity, Integer> dao = dbHelper.getOutgoingMsgQueueDao();
			QueryBuilder<OutgoingMsgQueueEntity, Integer> qb = dao.queryBuilder();
			Where<OutgoingMsgQueueEntity, Integer> where = qb.where();

			where.eq("omqLabourLineId", labourLineId);
			where.and();
			where.eq("omqTechnicianId", ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context));
			where.and();
			where.eq("omqType", OutgoingMsgQueueTypes.Image.getOutgoingMsgQueueTypeId());

			qb.orderBy("id", true);

			PreparedQuery<OutgoingMsgQueueEntity> pq = qb.prepare();
			l = dao.query(pq);
		} catch (SQLException e) {
			PdaApp.logToLogFile(e.getMessage(), false);
		}

		return (short)l.size();
	}

	/**
	 * Builds an entity holding only the id as the key for the DAO read; DeleteOutgoingMsgQueueById
	 * checks the result for null.
	 */
	public OutgoingMsgQueueEntity getOutgoingMsgQueueById(int id) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getOutgoingMsgQueueById");
		}

		OutgoingMsgQueueDAO dao = new OutgoingMsgQueueDAO();
		OutgoingMsgQueueEntity keyedEntity = new OutgoingMsgQueueEntity();
		keyedEntity.setId(id);
		return dao.read(keyedEntity, dbHelper);
	}

	/**
	 * Saves the whole entity, not just the flag, so any other unsaved changes made to this object
	 * are written too.
	 */
	public void UpdateOutgoingMsgQueueField(OutgoingMsgQueueEntity entity, boolean inProgress) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in UpdateOutgoingMsgQueueField");
		}

		entity.setOmqInProgress(inProgress);
		CreateOrUpdateOutgoingMsgQueue(entity);

	}

	/**
	 * A null or empty list does nothing; otherwise each entity gets the new status and is written
	 * with a separate call.
	 */
	public void UpdateOutgoingMsgQueueSendStatus(List<OutgoingMsgQueueEntity> entity_list, OutgoingMsgQueueSendStatusTypes newSendStatus) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in UpdateOutgoingMsgQueueSendStatus");
		}

		if (entity_list != null && entity_list.size() > 0)	{
			for(OutgoingMsgQueueEntity entity: entity_list) {
				entity.setOmqSendStatus(newSendStatus.getOutgoingMsgQueueTypeId());
				CreateOrUpdateOutgoingMsgQueue(entity);
			}
		}
	}

	/**
	 * Example: an entity with omqTotalSendTry 2 and increaseTotalSendTry true is saved with 3.
	 * That counter is what a normal pass of getNextOutgoingMsgToSend compares against the maximum.
	 * sendStatus must not be null.
	 */
	public void UpdateOutgoingMsgQueueFields(OutgoingMsgQueueEntity entity, boolean inProgress, 
	boolean increaseTotalSendTry, OutgoingMsgQueueSendStatusTypes sendStatus) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in UpdateOutgoingMsgQueueFields");
		}

		if (increaseTotalSendTry) {
			Short _val = (short)(entity.getOmqTotalSendTry() + 1);
			entity.setOmqTotalSendTry(_val);
		}

		entity.setOmqInProgress(inProgress);
		entity.setOmqSendStatus(sendStatus.getOutgoingMsgQueueTypeId());
		CreateOrUpdateOutgoingMsgQueue(entity);
	}

	/**
	 * Covers every row of every technician. Each row is read again by id before writing, so the
	 * flag is set on the stored copy and not on the list copy.
	 */
	public void UpdateAllOutgoingMsgInProgressField(boolean inProgress) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in UpdateAllOutgoingMsgInProgressField");
		}

		List<OutgoingMsgQueueEntity> l = getAllOutgoingMsgQueue();
		if (l != null && l.size() > 0) {
			for(OutgoingMsgQueueEntity e : l) {
				OutgoingMsgQueueEntity _entity = getOutgoingMsgQueueById(e.getId()); 
				_entity.setOmqInProgress(inProgress);
				CreateOrUpdateOutgoingMsgQueue(_entity);
			}
		}
	}

	/**
	 * Deletes only the lowest-id in-progress row of the current technician and does nothing when
	 * there is none. It throws like the others when the helper is unset, through
	 * getCurrentOutgoingMsgInProgress.
	 */
	public void DeleteInProgressOutgoingMsgQueue() {
		OutgoingMsgQueueEntity _entity = getCurrentOutgoingMsgInProgress();
		if (_entity != null) {
			DeleteOutgoingMsgQueue(_entity);
		}
	}

	/**
	 * Any exception from the lookup or the delete is logged and swallowed, so the caller cannot
	 * tell whether the row was removed.
	 */
	public void DeleteOutgoingMsgQueueById(int id) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteOutgoingMsgQueueById");
		}

		try {
			OutgoingMsgQueueEntity _entity = getOutgoingMsgQueueById(id);
			if ( _entity != null )
				DeleteOutgoingMsgQueue(_entity);
		} catch (Exception e) {
			PdaApp.logToLogFile("Exception in DeleteOutgoingMsgQueueById() - OutgoingMsgQueueEntity.java", false);
		}
	}

	/**
	 * Exceptions from the DAO delete are logged, not rethrown.
	 */
	public void DeleteOutgoingMsgQueue(OutgoingMsgQueueEntity entity) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteIncomingMsgQueue");
		}

		try {
			OutgoingMsgQueueDAO dao = new OutgoingMsgQueueDAO();
			dao.delete(entity, dbHelper);
		} catch (Exception e) {
			PdaApp.logToLogFile("Exception in DeleteOutgoingMsgQueue() - IncomingMsgQueueManager.java", false);
		}
	}

	/**
	 * Unlike the filtered queries, this empties the queue for all technicians.
	 */
	public void DeleteAllOutgoingMsgQueue() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteAllOutgoingMsgQueue");
		}

		OutgoingMsgQueueDAO dao = new OutgoingMsgQueueDAO();
		dao.deleteAll(dbHelper);
	}

	/**
	 * The single save path used by every update method above; whether a row is inserted or updated
	 * is left to OutgoingMsgQueueDAO.write.
	 */
	public void CreateOrUpdateOutgoingMsgQueue(OutgoingMsgQueueEntity outgoingMsgQueueEntity) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in CreateOrUpdateOutgoingMsgQueue");
		}

		OutgoingMsgQueueDAO dao = new OutgoingMsgQueueDAO();
		dao.write(outgoingMsgQueueEntity, dbHelper);
	}

}
