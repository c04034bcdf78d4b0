/*
 * Manages inspection template rows through one shared instance, keyed by int template id. Every
 * public data method except doesTemplateExist checks the DatabaseHelper first; doesTemplateExist
 * gets the check through getInspectionTemplateById. Reads, writes and deletes go through a fresh
 * InspectionTemplateDAO. Deleting one template first removes its items through
 * InspectionTemplateItemManager's singleton, then the template row.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.InspectionTemplateDAO;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateEntity;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateItemEntity;

import java.util.List;

public class InspectionTemplateManager extends DatabaseHelperAccess {
    
    // Note that any database transaction methods must be wrapped in a helper check, otherwise NPE is thrown
    private static InspectionTemplateManager instance;
    
    /**
     * Lazily creates the shared instance. The method is synchronized so only one is ever built.
     */
    public static synchronized InspectionTemplateManager getInstance() {
        if (instance == null) {
            instance = new InspectionTemplateManager();
        }
        return instance;
    }
    
    private InspectionTemplateManager() {
    }
    
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }
    
    public List<InspectionTemplateEntity> getAllInspectionTemplates(){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllInspectionTemplates");
        }
        InspectionTemplateDAO dao = new InspectionTemplateDAO();
        List<InspectionTemplateEntity> l = dao.readAll(this.dbHelper);
        return l;
    }
    
    /**
     * A new entity holding only the id acts as the DAO lookup key. A null result means no such
     * template.
     */
    public InspectionTemplateEntity getInspectionTemplateById(final int id){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getInspectionTemplateById");
        }
        
        InspectionTemplateDAO dao = new InspectionTemplateDAO();
        InspectionTemplateEntity keyedEntity = new InspectionTemplateEntity();
        keyedEntity.setTemplateId(id);
        return dao.read(keyedEntity, this.dbHelper);
    }
    
    /**
     * True when the keyed read finds a template with this id.
     */
    public boolean doesTemplateExist(int templateId){
        InspectionTemplateEntity _entity = getInspectionTemplateById(templateId);
        return _entity != null;
    }
    /**
     * Clears template rows only. Item rows are left in place; they are removed by
     * DeleteAllInspectionTemplateItems on InspectionTemplateItemManager.
     */
    public void DeleteAllInspectionTemplates(){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllInspectionTemplates");
        }
        InspectionTemplateDAO dao = new InspectionTemplateDAO();
        dao.deleteAll(this.dbHelper);
    }

    /**
     * Does nothing for an unknown id. For a template with three items, it makes three item
     * deletes, then one for the template.
     */
    public void DeleteInspectionTemplate(int templateId){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteInspectionTemplate");
        }
        InspectionTemplateEntity entity = getInspectionTemplateById(templateId);
        if (entity != null) {
            // Delete child entities
            List<InspectionTemplateItemEntity> _items = InspectionTemplateItemManager.getInstance().getTemplateItemsByTemplateId(templateId);
            for (InspectionTemplateItemEntity item: _items) {
                InspectionTemplateItemManager.getInstance().DeleteInspectionTemplateItem(item);
            }
            // Delete this entity
            InspectionTemplateDAO dao = new InspectionTemplateDAO();
            dao.delete(entity, this.dbHelper);
        }
    }

    /**
     * Hands the entity to the DAO write. The helper check is the only precondition enforced.
     */
    public void CreateOrUpdateInspectionTemplate(final InspectionTemplateEntity InspectionTemplate){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateInspectionTemplate");
        }
        InspectionTemplateDAO dao = new InspectionTemplateDAO();
        dao.write(InspectionTemplate, this.dbHelper);
    }
}
