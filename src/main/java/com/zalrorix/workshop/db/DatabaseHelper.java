/*
 * Opens the app's SQLite database through OrmLite, builds every entity table on a fresh install
 * and migrates older schemas step by step when DATABASE_VERSION is higher than the stored version.
 * Android calls onCreate or onUpgrade when the database is first opened after construction, and
 * only afterwards should the DAO getters be used. Each getter asks OrmLite for its DAO on first
 * use and keeps it in a field, so later callers share one instance per entity. The migrations mix
 * raw SQL on the SQLiteDatabase with OrmLite table calls on the ConnectionSource, and both act on
 * the same database.
 */
package com.zalrorix.workshop.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.db.dbentities.HolidayDetailsEntity;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeTestEntity;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeWearEntity;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateItemEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTyreTestEntity;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.db.dbentities.TechnicianEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "workshop.db";
	/**
	 * Raising this number makes Android call onUpgrade with the stored and new versions, and each
	 * migration block there runs only for the thresholds crossed.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * DAO caches start null and are filled by the matching getter on its first call.
	 */
	private Dao<TechnicianEntity, Short> technicianDao = null;
	private Dao<HolidayDetailsEntity, Integer> holidayDetailsDao = null;
	private Dao<LabourDetailsEntity, Integer> labourDetailsDao = null;
	private Dao<OutgoingMsgQueueEntity, Integer> outgoingMsgQueueDao = null;

	private Dao<InspectionTemplateEntity, Integer> inspectionTemplateDao = null;
	private Dao<InspectionTemplateItemEntity, Integer> inspectionTemplateItemDao = null;
	private Dao<InspectionEntity, UUID> inspectionDao = null;
	private Dao<InspectionItemEntity, UUID> inspectionItemDao = null;
	private Dao<InspectionBrakeTestEntity, Integer> inspectionBrakeTestDao = null;
	private Dao<InspectionTyreTestEntity, Integer> inspectionTyreTestDao = null;
	private Dao<InspectionBrakeWearEntity, Integer> inspectionBrakeWearDao = null;

	public DatabaseHelper(Context context) {
		// The null cursor factory leaves cursor creation to the default.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Builds all eleven tables from their entity mappings; a SQLException is logged and
		// rethrown unchecked, so opening the database fails rather than continuing with a partial
		// schema.
		try {
			TableUtils.createTable(connectionSource, TechnicianEntity.class);
			TableUtils.createTable(connectionSource, HolidayDetailsEntity.class);
			TableUtils.createTable(connectionSource, LabourDetailsEntity.class);
			TableUtils.createTable(connectionSource, OutgoingMsgQueueEntity.class);

			TableUtils.createTable(connectionSource, InspectionTemplateEntity.class);
			TableUtils.createTable(connectionSource, InspectionTemplateItemEntity.class);
			TableUtils.createTable(connectionSource, InspectionEntity.class);
			TableUtils.createTable(connectionSource, InspectionItemEntity.class);
			TableUtils.createTable(connectionSource, InspectionBrakeTestEntity.class);
			TableUtils.createTable(connectionSource, InspectionTyreTestEntity.class);
			TableUtils.createTable(connectionSource, InspectionBrakeWearEntity.class);
		} catch (SQLException e) {
			Log.d(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	  /**
	   * Each block runs when oldVersion is below its threshold and newVersion at or above it, so
	   * going from 2 to 6 runs the 3, 4, 5 and 6 blocks in that order, while going from 4 to 6
	   * runs only 5 and 6. Almost every statement sits in its own try, so a failing one, such as
	   * adding a column that already exists, is logged and the later steps still run.
	   */
	  @Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		  // Add the column necessary for brake wear measurement type
		  if( newVersion >= 3 && oldVersion < 3)
		  {
			// Add the update to sure that the necessary column is added to the table.
			try{
				// ALTER TABLE leaves the new column null in existing rows, so the UPDATE fills
				// them with 1; being in the same try, the UPDATE is skipped when the ALTER fails.
				db.execSQL("ALTER TABLE inspectionTbl ADD COLUMN InspectionBreakWearMeasureType Byte")  ;
				db.execSQL("UPDATE inspectionTbl SET InspectionBreakWearMeasureType = 1");
			}catch (Exception ex){
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTbl ADD COLUMN InspectionBreakWearMeasureType Byte", false);
			}

			try{
				db.execSQL("ALTER TABLE inspectionTemplateTbl ADD COLUMN TemplateBreakWearMeasureType Byte")  ;
				db.execSQL("UPDATE inspectionTemplateTbl SET TemplateBreakWearMeasureType = 1");
			}catch (Exception ex){
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTemplateTbl ADD COLUMN TemplateBreakWearMeasureType Byte", false);
			}

			try{
				// These two columns only extend labourDetailsTbl; existing rows keep null in both.
				db.execSQL("ALTER TABLE labourDetailsTbl ADD COLUMN labourLastPausedTime Date")  ;
			}catch (Exception ex){
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE labourDetailsTbl ADD COLUMN labourLastPausedTime Date", false);
			}

			try{
				db.execSQL("ALTER TABLE labourDetailsTbl ADD COLUMN labourTotalPausedTime Long")  ;
			}catch (Exception ex){
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE labourDetailsTbl ADD COLUMN labourTotalPausedTime Long", false);

			}

			// Remove the old redundant fields from the tyre test table
			migrateTyreTest:
			{
				// Rebuilds inspectionTyreTestTbl so its four per-axle columns for each tyre
				// position become one text column: copy into a temporary backup, drop and recreate
				// the table from the current entity mapping, copy back, then drop the backup.
				try{
					// A TEMP table exists only for this connection, which is enough because it is
					// dropped again before the block ends.
					db.execSQL("CREATE TEMP TABLE TyreTest_BACKUP(" +
							"InspectionBTId Integer," +
							"InspectionTTInspectionId UUID," +
							"ITT_OsOutDepth String," +
							"ITT_OsOutPressure String," +
							"ITT_OsInDepth String," +
							"ITT_OsInPressure String," +
							"ITT_NsInDepth String," +
							"ITT_NsInPressure String," +
							"ITT_NsOutDepth String," +
							"ITT_NsOutPressure String" +
							")");
				}catch (Exception ex){
					// The labelled break is reached only if writing this log entry itself throws;
					// after a normal log the copy and rebuild steps below still run.
					try {
						PdaApp.logToLogFile("Failed to migrate DB : CREATE TEMP TABLE TyreTest_BACKUP" + ex.getMessage(), false);
					} catch (Exception ex2) {
						PdaApp.logToLogFile("FAILED TO EXECUTE DATABASE UPDATE : inspectiontyretestentity" + ex2.getMessage(), false);

						break migrateTyreTest;
					}
				}

				try {
					try {
						// Each target column joins axles 1 to 4 with commas and appends eight more
						// commas, giving twelve slots; axle values 8, 7, null and 6 become
						// "8,7,,6,,,,,,,,". ifnull turns a missing axle into an empty slot,
						// because concatenating a NULL in SQLite would make the whole value NULL.
						db.execSQL("INSERT INTO TyreTest_BACKUP(InspectionBTId,InspectionTTInspectionId,ITT_OsOutDepth,ITT_OsOutPressure,ITT_OsInDepth,ITT_OsInPressure,ITT_NsInDepth,ITT_NsInPressure,ITT_NsOutDepth,ITT_NsOutPressure)" +
								" SELECT InspectionBTId,InspectionTTInspectionId," +
								"(ifnull(ITT_OsOutDepthAxle_1,'') ||','|| ifnull(ITT_OsOutDepthAxle_2,'') ||','||ifnull(ITT_OsOutDepthAxle_3,'')||','||ifnull(ITT_OsOutDepthAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(ifnull(ITT_OsOutPressureAxle_1,'') ||','|| ifnull(ITT_OsOutPressureAxle_2,'') ||','||ifnull(ITT_OsOutPressureAxle_3,'')||','||ifnull(ITT_OsOutPressureAxle_4,'')||','||','||','||','||','||','||','||',')" +
								" ,(ifnull(ITT_OsInDepthAxle_1,'') ||','|| ifnull(ITT_OsInDepthAxle_2,'') ||','||ifnull(ITT_OsInDepthAxle_3,'')||','||ifnull(ITT_OsInDepthAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(ifnull(ITT_OsInPressureAxle_1,'') ||','|| ifnull(ITT_OsInPressureAxle_2,'') ||','||ifnull(ITT_OsInPressureAxle_3,'')||','||ifnull(ITT_OsInPressureAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(ifnull(ITT_NsInDepthAxle_1,'') ||','|| ifnull(ITT_NsInDepthAxle_2,'') ||','||ifnull(ITT_NsInDepthAxle_3,'')||','||ifnull(ITT_NsInDepthAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(ifnull(ITT_NsInPressureAxle_1,'') ||','|| ifnull(ITT_NsInPressureAxle_2,'') ||','||ifnull(ITT_NsInPressureAxle_3,'')||','||ifnull(ITT_NsInPressureAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(ifnull(ITT_NsOutDepthAxle_1,'') ||','|| ifnull(ITT_NsOutDepthAxle_2,'') ||','||ifnull(ITT_NsOutDepthAxle_3,'')||','||ifnull(ITT_NsOutDepthAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(ifnull(ITT_NsOutPressureAxle_1,'') ||','|| ifnull(ITT_NsOutPressureAxle_2,'') ||','||ifnull(ITT_NsOutPressureAxle_3,'')||','||ifnull(ITT_NsOutPressureAxle_4,'')||','||','||','||','||','||','||','||','" +
								") FROM inspectionTyreTestTbl");

					}catch (Exception ex){
						// If this copy fails, the drop below still runs, so the old tyre data is
						// not carried over.
						PdaApp.logToLogFile("Failed to migrate DB: INSERT INTO TyreTest_BACKUP" + ex.getMessage(), false);
					}

					try {
						// Passing true tells OrmLite to ignore drop errors, such as the table not
						// existing.
						TableUtils.dropTable(connectionSource, InspectionTyreTestEntity.class, true);
					} catch (Exception ex) {
						PdaApp.logToLogFile("Failed to drop table: InspectionTyreTestEntity" + ex.getMessage(), false);
					}

					try {
						// createTable uses the entity's current fields, so the old per-axle
						// columns are not recreated.
						TableUtils.createTable(connectionSource, InspectionTyreTestEntity.class);
					} catch (Exception ex) {
						PdaApp.logToLogFile("Failed to create table: InspectionTyreTestEntity" + ex.getMessage(), false);
					}

					try{
						// Only the ten backed-up columns are copied; any other column of the new
						// table gets its default.
						db.execSQL("INSERT INTO inspectionTyreTestTbl(InspectionBTId,InspectionTTInspectionId,ITT_OsOutDepth,ITT_OsOutPressure,ITT_OsInDepth,ITT_OsInPressure,ITT_NsInDepth,ITT_NsInPressure,ITT_NsOutDepth,ITT_NsOutPressure)" +
								" SELECT InspectionBTId,InspectionTTInspectionId,ITT_OsOutDepth,ITT_OsOutPressure,ITT_OsInDepth,ITT_OsInPressure,  ITT_NsInDepth ,ITT_NsInPressure, ITT_NsOutDepth, ITT_NsOutPressure FROM TyreTest_BACKUP");

					}catch (Exception ex){
						PdaApp.logToLogFile("Failed to Insert into : inspectionTyreTestTbl" + ex.getMessage(), false);
					}

					try{
						// Removing the backup here keeps a later run in the same connection from
						// failing on CREATE TEMP TABLE.
						db.execSQL("DROP TABLE TyreTest_BACKUP");
					}catch (Exception ex){
						PdaApp.logToLogFile("Failed to drop table: TyreTest_BACKUP" + ex.getMessage(), false);
					}
				} catch (Exception ex) {
					// Catches anything thrown outside the inner handlers, for example by the
					// logging calls themselves.
					PdaApp.logToLogFile("FAILED TO EXECUTE DATABASE UPDATE : inspectiontyretestentity" + ex.getMessage(), false);
				}
			}

			// Remove the old redundant fields from the brake wear table
			migrateBrakeWear:
			{
				// Applies the same backup, rebuild and restore sequence to inspectionBrakeWearTbl,
				// joining axles 1 to 4 of each of the four wear positions into a twelve-slot comma
				// string.
				try {
					db.execSQL("CREATE TEMP TABLE BrakeWear_BACKUP(" +
							"InspectionBWId Integer," +
							"InspectionBWInspectionId UUID," +
							"IBW_OsOutBrWear String," +
							"IBW_OsInBrWear String," +
							"IBW_NsInBrWear String," +
							"IBW_NsOutBrWear String)");
				} catch (Exception ex) {
					try {
						PdaApp.logToLogFile("Failed to migrate DB : BrakeWear_BACKUP" + ex.getMessage(), false);
					} catch (Exception ex2) {
						PdaApp.logToLogFile("FAILED TO EXECUTE DATABASE UPDATE : InspectionBrakeWearEntity " + ex2.getMessage(), false);

						// As in the tyre block, the break is reached only when logging the first
						// failure throws.
						break migrateBrakeWear;
					}
				}

				try {
					try {
						// IFNULL keeps a missing axle as an empty slot so one absent reading does
						// not turn the combined value NULL.
						db.execSQL("INSERT INTO BrakeWear_BACKUP(InspectionBWId,InspectionBWInspectionId,IBW_OsOutBrWear,IBW_OsInBrWear,IBW_NsInBrWear,IBW_NsOutBrWear)" +
								" SELECT InspectionBWId,InspectionBWInspectionId," +
								"(IFNULL(IBW_OsOutBrWearAxle_1,'')||','||IFNULL(IBW_OsOutBrWearAxle_2,'')||','||IFNULL(IBW_OsOutBrWearAxle_3,'')||','||IFNULL(IBW_OsOutBrWearAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(IFNULL(IBW_OsInBrWearAxle_1,'')||','||IFNULL(IBW_OsInBrWearAxle_2,'')||','||IFNULL(IBW_OsInBrWearAxle_3,'')||','||IFNULL(IBW_OsInBrWearAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(IFNULL(IBW_NsInBrWearAxle_1,'')||','||IFNULL(IBW_NsInBrWearAxle_2,'')||','||IFNULL(IBW_NsInBrWearAxle_3,'')||','||IFNULL(IBW_NsInBrWearAxle_4,'')||','||','||','||','||','||','||','||',')," +
								"(IFNULL(IBW_NsOutBrWearAxle_1,'')||','||IFNULL(IBW_NsOutBrWearAxle_2,'')||','||IFNULL(IBW_NsOutBrWearAxle_3,'')||','||IFNULL(IBW_NsOutBrWearAxle_4,'')||','||','||','||','||','||','||','||',') "
								+ " FROM inspectionBrakeWearTbl");
					} catch (Exception ex) {
						PdaApp.logToLogFile("Failed to migrate DB :  INSERT INTO BrakeWear_BACKUP" + ex.getMessage(), false);
					}

					try {
						// The table is dropped even if the backup copy above failed.
						TableUtils.dropTable(connectionSource, InspectionBrakeWearEntity.class, true);
					} catch (Exception ex) {
						PdaApp.logToLogFile("Failed to drop table : InspectionBrakeWearEntity" + ex.getMessage(), false);
					}

					try {
						TableUtils.createTable(connectionSource, InspectionBrakeWearEntity.class);
					} catch (Exception ex) {
						PdaApp.logToLogFile("Failed to create table : InspectionBrakeWearEntity" + ex.getMessage(), false);
					}

					try {
						// Restores the six backed-up columns into the table that OrmLite just
						// recreated.
						db.execSQL("INSERT INTO inspectionBrakeWearTbl(InspectionBWId,InspectionBWInspectionId,IBW_OsOutBrWear,IBW_OsInBrWear,IBW_NsInBrWear,IBW_NsOutBrWear)" +
								" SELECT InspectionBWId,InspectionBWInspectionId," +
								"IBW_OsOutBrWear,IBW_OsInBrWear,IBW_NsInBrWear,IBW_NsOutBrWear FROM BrakeWear_BACKUP");

					} catch (Exception ex) {
						PdaApp.logToLogFile("Failed to migrate DB : INSERT INTO inspectionBrakeWearTbl" + ex.getMessage(), false);
					}

					try {
						db.execSQL("DROP TABLE BrakeWear_BACKUP");
					} catch (Exception ex) {
						PdaApp.logToLogFile("Failed to drop table  : BrakeWear_BACKUP" + ex.getMessage(), false);
					}
				} catch (Exception ex) {
					PdaApp.logToLogFile("FAILED TO EXECUTE DATABASE UPDATE : InspectionBrakeWearEntity " + ex.getMessage(), false);
				}
			}
		  }

		if( newVersion >= 4 && oldVersion < 4)
		{
			try{
				// Version 4 adds one text column to technicianTbl; existing technicians get null.
				db.execSQL("ALTER TABLE technicianTbl ADD COLUMN EmployeeGUID String")  ;
			}catch (Exception ex){
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE technicianTbl ADD COLUMN EmployeeGUID String", false);
			}
		}

		if (newVersion >=5 && oldVersion < 5 )
		{
			try{
				// Version 5 adds one flag to templates and a date plus a flag to inspections; each
				// is added separately so one failure does not block the others.
				db.execSQL("ALTER TABLE inspectionTemplateTbl ADD COLUMN TemplateRequiresTachoCalibrationDate Boolean");
			}catch (Exception ex){
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTemplateTbl ADD COLUMN TemplateRequiresTachoCalibrationDate Boolean", false);
			}

			try{
				db.execSQL("ALTER TABLE inspectionTbl ADD COLUMN InspectionTachoCalibrationDate DateTime");
			}catch (Exception ex){
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTbl ADD COLUMN InspectionTachoCalibrationDate DateTime", false);
			}

			try{
				db.execSQL("ALTER TABLE inspectionTbl ADD COLUMN InspectionIncludesTachoCalibrationDate Boolean");
			}catch (Exception ex){
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTbl ADD COLUMN InspectionIncludesTachoCalibrationDate Boolean", false);
			}
		}
		if (newVersion >= 6 && oldVersion < 6) {
			try {
				// Version 6 adds a date-code column for each of the four tyre positions, each in
				// its own try.
				db.execSQL("ALTER TABLE inspectionTyreTestTbl ADD COLUMN ITT_NsInDateCode String");
			} catch (Exception ex) {
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTyreTestTbl ADD COLUMN ITT_NsInDateCode String", false);
			}

			try {
				db.execSQL("ALTER TABLE inspectionTyreTestTbl ADD COLUMN ITT_NsOutDateCode String");
			} catch (Exception ex) {
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTyreTestTbl ADD COLUMN ITT_NsOutDateCode String", false);
			}

			try {
				db.execSQL("ALTER TABLE inspectionTyreTestTbl ADD COLUMN ITT_OsInDateCode String");
			} catch (Exception ex) {
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTyreTestTbl ADD COLUMN ITT_OsInDateCode String", false);
			}

			try {
				db.execSQL("ALTER TABLE inspectionTyreTestTbl ADD COLUMN ITT_OsOutDateCode String");
			} catch (Exception ex) {
				PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE inspectionTyreTestTbl ADD COLUMN ITT_OsOutDateCode String", false);
			}

		}
	  }

	/**
	 * Runs a one-row query and checks the cursor's column names, so the answer is right even for
	 * an empty table; any exception, such as an unknown table, yields false. tableName goes into
	 * the SQL text as is, so it must be a plain table name.
	 */
	public boolean isTableColumnExist(SQLiteDatabase db,  String tableName, String fieldName)
	{
		boolean isExist = false;
		Cursor res = null;

		try
		{
			// limit 1 keeps the query cheap, since only the column metadata is needed, not the
			// rows.
			res = db.rawQuery( "Select * from "+ tableName +" limit 1", null);
			int columnIndex = res.getColumnIndex(fieldName);

			// getColumnIndex returns -1 when the cursor has no column of that name.
			if(columnIndex != -1)
			{
				isExist = true;
			}

		}
		catch(Exception ex)
		{
			isExist = false;
		}
		finally {
			// Errors while closing are swallowed so the result already computed is still returned.
			try
			{
				if(res != null)
				{
					res.close();
				}
			}catch(Exception ex)
			{

			}
		}


		return isExist;
	}

	  /*
	   * The various DAO objects we are going to be using
	   */
	public Dao<InspectionTyreTestEntity, Integer> getInspectionTyreTestDao() throws SQLException {
		// On first call OrmLite builds the DAO for the entity; later calls return the cached
		// instance.
		if (inspectionTyreTestDao == null) {
			inspectionTyreTestDao = getDao(InspectionTyreTestEntity.class);
		}
		return inspectionTyreTestDao;
	}

	public Dao<InspectionBrakeWearEntity, Integer> getInspectionBrakeWearDao() throws SQLException {
		// Same lazy caching; brake wear rows are keyed by Integer id.
		if (inspectionBrakeWearDao == null) {
			inspectionBrakeWearDao = getDao(InspectionBrakeWearEntity.class);
		}
		return inspectionBrakeWearDao;
	}

	public Dao<InspectionBrakeTestEntity, Integer> getInspectionBrakeTestDao() throws SQLException {
		// Same lazy caching for brake test rows, keyed by Integer.
		if (inspectionBrakeTestDao == null) {
			inspectionBrakeTestDao = getDao(InspectionBrakeTestEntity.class);
		}
		return inspectionBrakeTestDao;
	}

	public Dao<InspectionEntity, UUID> getInspectionDao() throws SQLException {
		// Inspections are keyed by UUID, so lookups by id take a UUID value.
		if (inspectionDao == null) {
			inspectionDao = getDao(InspectionEntity.class);
		}
		return inspectionDao;
	}

	public Dao<InspectionItemEntity, UUID> getInspectionItemDao() throws SQLException {
		// Inspection items are also keyed by UUID, matching their parent inspections.
		if (inspectionItemDao == null) {
			inspectionItemDao = getDao(InspectionItemEntity.class);
		}
		return inspectionItemDao;
		}

	public Dao<InspectionTemplateItemEntity, Integer> getInspectionTemplateItemDao() throws SQLException {
		// Template items are keyed by Integer, unlike the UUID-keyed inspection items built from
		// them.
		if (inspectionTemplateItemDao == null) {
			inspectionTemplateItemDao = getDao(InspectionTemplateItemEntity.class);
		}
		return inspectionTemplateItemDao;
	}

	public Dao<InspectionTemplateEntity, Integer> getInspectionTemplateDao() throws SQLException {
		// Same lazy caching for inspection templates.
		if (inspectionTemplateDao == null) {
			inspectionTemplateDao = getDao(InspectionTemplateEntity.class);
		}
		return inspectionTemplateDao;
	}

	public Dao<HolidayDetailsEntity, Integer> getHolidayDetailsDao() throws SQLException {
		// Same lazy caching for holiday details.
		if (holidayDetailsDao == null) {
			holidayDetailsDao = getDao(HolidayDetailsEntity.class);
		}
		return holidayDetailsDao;
	}

	public Dao<LabourDetailsEntity, Integer> getLabourDetailsDao() throws SQLException {
		// Same lazy caching; this DAO also covers the paused-time columns added in version 3.
		if (labourDetailsDao == null) {
			labourDetailsDao = getDao(LabourDetailsEntity.class);
		}
		return labourDetailsDao;
	}

	public Dao<TechnicianEntity, Short> getTechnicianDao() throws SQLException {
		// Technicians are keyed by Short, so ids must fit that range.
		if (technicianDao == null) {
			technicianDao = getDao(TechnicianEntity.class);
		}
		return technicianDao;
	}

	public Dao<OutgoingMsgQueueEntity, Integer> getOutgoingMsgQueueDao() throws SQLException {
		// Same lazy caching for the outgoing message queue.
		if (outgoingMsgQueueDao == null) {
			outgoingMsgQueueDao = getDao(OutgoingMsgQueueEntity.class);
		}
		return outgoingMsgQueueDao;
	  }

	  /**
	   * Close the database connections.
	   */
	@Override
	public void close() {
		// Delegates to OrmLite so it closes the underlying connections.
		super.close();
	}
}
