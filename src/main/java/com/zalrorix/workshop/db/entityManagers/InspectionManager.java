/*
 * Manages inspection rows through one shared instance, following the same pattern as the item
 * manager: a helper check, then either a DAO call or an ORMLite query. It can find an open
 * inspection for a template, labour line and technician. Deleting a single inspection first
 * removes its items through InspectionItemManager's singleton, then the inspection row. That step
 * depends on InspectionItemManager having its own helper set as well.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.InspectionDAO;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InspectionManager extends DatabaseHelperAccess {

    // Note that any database transaction methods must be wrapped in a helper check, otherwise NPE is thrown
    private static InspectionManager instance;

    /**
     * Lazily creates the shared instance. The method is synchronized so two threads cannot each
     * build one.
     */
    public static synchronized InspectionManager getInstance() {
        if (instance == null) {
            instance = new InspectionManager();
        }
        return instance;
    }

    private InspectionManager() {
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    public List<InspectionEntity> getAllInspections(){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllInspections");
        }

        InspectionDAO dao = new InspectionDAO();
        List<InspectionEntity> l = dao.readAll(this.dbHelper);
        return l;
    }

    /**
     * Uses a new entity holding only the id as the DAO lookup key. Callers treat a null result as
     * a missing row.
     */
    public InspectionEntity getInspectionById(final UUID id){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getInspectionById");
        }

        InspectionDAO dao = new InspectionDAO();
        InspectionEntity keyedEntity = new InspectionEntity();
        keyedEntity.setInspectionId(id);
        return dao.read(keyedEntity, this.dbHelper);
    }

    /**
     * All three ids must match. technicianId is a short, so callers with an int must narrow it.
     */
    public InspectionEntity getInspectionByTemplateId(int templateId, int labourLineId, short technicianId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getInspectionByTemplateId");
        }
        List<InspectionEntity> _inspection = new ArrayList<InspectionEntity>();
        try {
            Dao<InspectionEntity, UUID> dao = dbHelper.getInspectionDao();
            QueryBuilder<InspectionEntity, UUID> qb = dao.queryBuilder();
            Where<InspectionEntity, UUID> where = qb.where();
            where.eq("InspectionTemplateId", templateId);
            where.and();
            where.eq("InspectionLabourLineId", labourLineId);
            where.and();
            where.eq("InspectionTechnicianId", technicianId);
            where.and();
            // Only an inspection that has not been completed yet is reused
            where.isNull("InspectionCompletedDate");
            PreparedQuery<InspectionEntity> pq = qb.prepare();
            _inspection = dao.query(pq);
            // When several open rows match, the first one returned is used. With no match or a SQL
            // failure the method returns null, so callers must null-check.
            if (_inspection != null && _inspection.size() > 0) {
                return _inspection.get(0);
            }
        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        return null;
    }

    public boolean doesTemplateExist(UUID inspectionId){
        InspectionEntity _entity = getInspectionById(inspectionId);
        return _entity != null;
    }

    /**
     * Does nothing for an unknown id. If InspectionItemManager has no helper, its lookup throws
     * before any row is deleted.
     */
    public void DeleteInspection(UUID inspectionId){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in deleteInspection");
        }
        InspectionEntity entity = getInspectionById(inspectionId);
        if (entity != null) {
            // Delete child entities
            List<InspectionItemEntity> _items = InspectionItemManager.getInstance().getInspectionItemsByInspectionId(inspectionId);
            // One DAO delete per child, then one for the parent. An inspection with four items
            // costs five deletes.
            for (InspectionItemEntity item: _items) {
                InspectionItemManager.getInstance().DeleteInspectionItem(item);
            }
            // Delete this entity
            InspectionDAO dao = new InspectionDAO();
            dao.delete(entity, this.dbHelper);
        }
    }

    /**
     * Unlike the id overload, there is no existence check. The entity must be non-null, because
     * getInspectionId is called on it.
     */
    public void DeleteInspection(final InspectionEntity entity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in deleteInspection");
        }
        // Delete child entities
        List<InspectionItemEntity> _items = InspectionItemManager.getInstance().getInspectionItemsByInspectionId(entity.getInspectionId());
        for (InspectionItemEntity item: _items) {
            InspectionItemManager.getInstance().DeleteInspectionItem(item);
        }
        // Delete this entity
        InspectionDAO dao = new InspectionDAO();
        dao.delete(entity, this.dbHelper);
    }

    /**
     * Removes inspection rows only. Item rows are not touched by this call.
     */
    public void DeleteAllInspections(){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllInspections");
        }
        InspectionDAO dao = new InspectionDAO();
        dao.deleteAll(this.dbHelper);
    }

    /**
     * Hands the entity to the DAO write. The helper check above is the only check made here.
     */
    public void CreateOrUpdateInspection(final InspectionEntity Inspection){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateInspection");
        }
        InspectionDAO dao = new InspectionDAO();
        dao.write(Inspection, this.dbHelper);
    }
}
