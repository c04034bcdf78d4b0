/*
 * Queries, updates and deletes labour-detail rows through the ORMLite DAO obtained from the
 * inherited dbHelper and through LabourDetailsDAO. Most queries are limited to the technician id
 * that ConfigManager reports as the last one logged in, so results change whenever that id
 * changes. Date-based methods build a day boundary as text with DisplayUtils and parse it back
 * with COMMON_DISPLAY_DATE_TIME_FORMATE before comparing it with labourLineDueDate. Like the other
 * managers, this is a lazily created singleton: setDatabaseHelper must run before any data method,
 * or that method throws a RuntimeException.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.LabourDetailsDAO;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LabourDetailsManager extends DatabaseHelperAccess {

    // This class implements a singleton pattern.
    private static LabourDetailsManager instance;

    /**
     * Synchronized lazy creation of the single shared instance, so concurrent first calls cannot
     * create two.
     */
    public static synchronized LabourDetailsManager getInstance() {
        if (instance == null) {
            instance = new LabourDetailsManager();
        }
        return instance;
    }

    private LabourDetailsManager() {

    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Adds no date or technician filter of its own. The list is exactly what
     * LabourDetailsDAO.readAll returns.
     */
    public List<LabourDetailsEntity> getAllLabourDetailsForToday() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllLabourDetailsForToday");
        }
        LabourDetailsDAO dao = new LabourDetailsDAO();
        List<LabourDetailsEntity> l = dao.readAll(dbHelper);
        return l;
    }

    public LabourDetailsEntity getLabourDetailsById(int id) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getLabourDetailsById");
        }
        LabourDetailsDAO dao = new LabourDetailsDAO();
        // A throwaway entity carries only the id, and the DAO uses it as the key for the read.
        LabourDetailsEntity keyedEntity = new LabourDetailsEntity();
        keyedEntity.setId(id);
        return dao.read(keyedEntity, dbHelper);
    }

    /**
     * Finds the row for a labour line, but only if it belongs to the last logged-in technician.
     * The same line id under another technician therefore returns null.
     */
    public LabourDetailsEntity getLabourDetailsByLineId(int lineId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getLabourDetailsByLineId");
        }
        List<LabourDetailsEntity> _labourDetails = new ArrayList<>();

        try {
            Dao<LabourDetailsEntity, Integer> dao = dbHelper.getLabourDetailsDao();
            QueryBuilder<LabourDetailsEntity, Integer> qb = dao.queryBuilder();
            Where<LabourDetailsEntity, Integer> where = qb.where();
            where.eq("labourLineId", lineId);
            where.and();
            where.eq("labourLineTechnicianId", ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context));
            PreparedQuery<LabourDetailsEntity> pq = qb.prepare();
            _labourDetails = dao.query(pq);

            if (_labourDetails.size() > 0) {
                // Only the first match is used, and it is re-read by primary key through
                // getLabourDetailsById instead of being returned directly from the query.
                return getLabourDetailsById(_labourDetails.get(0).getId());
            }
        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }

        return null;
    }

    /**
     * Selects the current technician's rows due between the start of the day previousNoOfDays ago
     * and the end of today, with both ends inclusive. For example, 0 covers today from 00:00:00 to
     * 23:59:59, and 2 starts at 00:00:00 two days earlier. A negative value pushes the start into
     * the future, so the range can come back empty.
     */
    public List<LabourDetailsEntity> getAllLabourDetailsByDays(int previousNoOfDays, boolean includeCompleted) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllLabourDetailsByDays");
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -previousNoOfDays);
        Date dateTime = cal.getTime();

        // The boundaries are built as text and parsed back, so the output of formatDateAsDDMMYYYY
        // plus the time suffix must match COMMON_DISPLAY_DATE_TIME_FORMATE.
        String _dateStart = DisplayUtils.formatDateAsDDMMYYYY(dateTime) + " 00:00:00";
        String _dateEnd = DisplayUtils.formatDateAsDDMMYYYY(new Date()) + " 23:59:59";

        List<LabourDetailsEntity> _labourDetailsList= new ArrayList<>();
        try {
            Dao<LabourDetailsEntity, Integer> dao = dbHelper.getLabourDetailsDao();
            QueryBuilder<LabourDetailsEntity, Integer> qb = dao.queryBuilder();
            Where<LabourDetailsEntity, Integer> where = qb.where();

            where.eq("labourLineTechnicianId", ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context));

            // When completed rows are excluded, any row with a non-null labourActualEndTime is
            // treated as completed and left out.
            if(!includeCompleted)
            {
                where.and();
                where.isNull("labourActualEndTime");
            }

            where.and();

            where.between("labourLineDueDate", BasicUtils.getDateFromString(_dateStart, DisplayUtils.COMMON_DISPLAY_DATE_TIME_FORMATE), BasicUtils.getDateFromString(_dateEnd, DisplayUtils.COMMON_DISPLAY_DATE_TIME_FORMATE));

            PreparedQuery<LabourDetailsEntity> pq = qb.prepare();
            // On a database error the method logs it and returns the empty list created above,
            // never null.
            _labourDetailsList = dao.query(pq);

        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        return _labourDetailsList;
    }

    /**
     * Treats a row as completed when labourActualEndTime is set, and returns only the current
     * technician's rows. A database error yields an empty list.
     */
    public List<LabourDetailsEntity> getAllCompletedLabourDetails() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllCompletedLabourDetails");
        }

        List<LabourDetailsEntity> _labourDetailsList= new ArrayList<>();
        try {
            Dao<LabourDetailsEntity, Integer> dao = dbHelper.getLabourDetailsDao();
            QueryBuilder<LabourDetailsEntity, Integer> qb = dao.queryBuilder();
            Where<LabourDetailsEntity, Integer> where = qb.where();
            where.isNotNull("labourActualEndTime");
            where.and();
            where.eq("labourLineTechnicianId", ConfigManager.getInstance().getLastTechnicianLoggedInId(PdaApp.context));

            PreparedQuery<LabourDetailsEntity> pq = qb.prepare();
            _labourDetailsList = dao.query(pq);

        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        return _labourDetailsList;
    }


    /**
     * Resolves the line through getLabourDetailsByLineId, so it only updates a row owned by the
     * last logged-in technician. If no row is found, it does nothing.
     */
    public void updateImageSentCount(int labourLineId) {
        LabourDetailsEntity entity = getLabourDetailsByLineId(labourLineId);
        if (entity != null) {
            updateImageSentCount(entity);
        }
    }

    public void updateImageSentCount(LabourDetailsEntity entity) {
        // The count is a short, so adding 1 to 32767 wraps to -32768 under Java's narrowing cast.
        // The change is saved immediately through CreateOrUpdateLabourDetails.
        entity.setTotalLabourImageSent((short)(entity.getTotalLabourImageSent() + 1));
        CreateOrUpdateLabourDetails(entity);
    }

    /**
     * Works like updateImageSentCount: it adds one to the taken counter, with the same short wrap,
     * and saves at once.
     */
    public void updateImageTakenCount(LabourDetailsEntity entity) {
        entity.setTotalLabourImageTaken((short)(entity.getTotalLabourImageTaken() + 1));
        CreateOrUpdateLabourDetails(entity);
    }

    public void DeleteLabourDetails(LabourDetailsEntity  entity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteLabourDetails");
        }
        LabourDetailsDAO dao = new LabourDetailsDAO();
        dao.delete(entity, dbHelper);
    }

    /**
     * Delete All Completed Labour
     */
    public void DeleteAllLabourCompleted() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllLabourCompleted");
        }

        // Deletes only the current technician's completed rows. Each row is re-read by id first,
        // and a row that has already gone is skipped.
        List<LabourDetailsEntity> _list = getAllCompletedLabourDetails();
        for (LabourDetailsEntity l : _list) {
            LabourDetailsEntity entity = getLabourDetailsById(l.getId());
            if (entity != null) {
                LabourDetailsDAO dao = new LabourDetailsDAO();
                dao.delete(entity, dbHelper);
            }
        }
    }

    /**
     * Delete Labour which is older then this no of days
     */
    public void DeleteLabourByDays(int daysOlderThen) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteLabourByDays");
        }

        // The cutoff is the end of the day daysOlderThen days ago. For example, with 7 the method
        // deletes rows due before 23:59:59 seven days earlier. This filter is not limited to the
        // current technician.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysOlderThen);
        Date dateTime = cal.getTime();
        String _date = DisplayUtils.formatDateAsDDMMYYYY(dateTime) + " 23:59:59";

        List<LabourDetailsEntity> _labourDetailsList= new ArrayList<>();
        try {
            Dao<LabourDetailsEntity, Integer> dao = dbHelper.getLabourDetailsDao();
            QueryBuilder<LabourDetailsEntity, Integer> qb = dao.queryBuilder();
            Where<LabourDetailsEntity, Integer> where = qb.where();
            where.lt("labourLineDueDate", BasicUtils.getDateFromString(_date, DisplayUtils.COMMON_DISPLAY_DATE_TIME_FORMATE));
            PreparedQuery<LabourDetailsEntity> pq = qb.prepare();
            _labourDetailsList = dao.query(pq);

        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }

        // If the query failed, the list is still empty and nothing is deleted. Each delete goes
        // through DeleteLabourDetails, which checks dbHelper again.
        for (LabourDetailsEntity _entity : _labourDetailsList) {
            DeleteLabourDetails(_entity);
        }
    }

    public void DeleteLabourById(Integer id) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteLabourById");
        }

        // The row is fetched first, so an id with no matching row is ignored and no delete is
        // attempted.
        LabourDetailsEntity entity = getLabourDetailsById(id);
        if (entity != null) {
            LabourDetailsDAO dao = new LabourDetailsDAO();
            dao.delete(entity, dbHelper);
        }
    }

    /**
     * Removes every labour-detail row for all technicians through LabourDetailsDAO.deleteAll.
     */
    public void DeleteAllLabourDetails() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllLabourDetails");
        }
        LabourDetailsDAO dao = new LabourDetailsDAO();
        dao.deleteAll(dbHelper);
    }

    /**
     * This is the single save path that the image-count updates rely on. It delegates to
     * LabourDetailsDAO.write with the shared helper.
     */
    public void CreateOrUpdateLabourDetails(LabourDetailsEntity labourDetailsEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateLabourDetails");
        }
        LabourDetailsDAO dao = new LabourDetailsDAO();
        dao.write(labourDetailsEntity, dbHelper);
    }

}
