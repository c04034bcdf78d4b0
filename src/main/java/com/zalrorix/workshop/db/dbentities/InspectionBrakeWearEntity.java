/*
 * Maps brake wear readings for an inspection to inspectionBrakeWearTbl through ORMLite, keeping
 * four wear columns as comma-joined text with one slot per reading. Each indexed setter reads the
 * current string and splits it into slots, or starts twelve empty ones when nothing is stored yet.
 * It then replaces one slot and joins the slots back, so readings can be filled in one at a time
 * in any order. The getters return the joined text unchanged and leave splitting to callers.
 */
package com.zalrorix.workshop.db.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "inspectionBrakeWearTbl")
public class InspectionBrakeWearEntity {

    public final static String FIELD_BRAKE_WEAR_ID = "InspectionBWId";
    public final static String FIELD_BRAKE_WEAR_INSPECTION_ID = "InspectionBWInspectionId";
    /**
     * Generated by the database on insert; null until the row is created.
     */
    @DatabaseField(columnName = FIELD_BRAKE_WEAR_ID, generatedId = true)
    private Integer InspectionBWId;

    /**
     * Required link to the inspection's UUID; construct with it or set it before saving.
     */
    @DatabaseField(canBeNull = false)
    private UUID InspectionBWInspectionId;

    /**
     * The four wear columns share the same slot layout and are written one slot at a time through
     * their indexed setters.
     */
    @DatabaseField()
    private String IBW_OsOutBrWear;

    @DatabaseField()
    private String IBW_OsInBrWear;

    @DatabaseField()
    private String IBW_NsInBrWear;

    @DatabaseField()
    private String IBW_NsOutBrWear;


    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    public InspectionBrakeWearEntity(){}

    public InspectionBrakeWearEntity(UUID inspectionId){
        this.InspectionBWInspectionId = inspectionId;
    }

    public Integer getInspectionBWId() {
        return InspectionBWId;
    }

    public void setInspectionBWId(Integer inspectionBWId) {
        InspectionBWId = inspectionBWId;
    }

    public UUID getInspectionBWInspectionId() {
        return InspectionBWInspectionId;
    }

    public void setInspectionBWInspectionId(UUID inspectionBWInspectionId) {
        InspectionBWInspectionId = inspectionBWInspectionId;
    }

    /**
     * Returns the raw comma-joined text, 12 slots once a value has been written.
     */
    public String getIBW_OsOutBrWear() {
        return IBW_OsOutBrWear;
    }

    public void setIBW_OsOutBrWear(String IBW_OsOutBrWear, int index) {

        // Twelve is only the starting size; once text is stored, the slot count comes from
        // splitting it.
        String[] OsOutBrWears = new String[12];

        if(this.getIBW_OsOutBrWear() == null){
            for (int i = 0; i < 12; i++) {
              OsOutBrWears[i] = "";
            }
        }
        else{
            // The -1 limit keeps trailing empty strings, so ",,3" plus nine more commas splits
            // back into all twelve slots instead of three.
            OsOutBrWears = this.getIBW_OsOutBrWear().split("\\,", -1);
        }
        // index must lie within the slot count (0 to 11 for a fresh value), or an
        // ArrayIndexOutOfBoundsException is thrown and nothing is stored. Values must not contain
        // commas: a comma would become an extra slot on the next split and shift every later slot.
        OsOutBrWears[index] = IBW_OsOutBrWear;

        StringBuilder sb = new StringBuilder();
        // Append strings from array
        for (int i = 0; i <= OsOutBrWears.length-1; i++) {
            // Commas go only between slots. For example, writing "3" at index 2 from null stores
            // ",,3" followed by nine commas.
            sb.append(OsOutBrWears[i]);
            if (i < OsOutBrWears.length-1) sb.append(",");
        }

        this.IBW_OsOutBrWear = sb.toString();
    }

    public String getIBW_OsInBrWear() {
        return IBW_OsInBrWear;
    }

    /**
     * Same slot logic as setIBW_OsOutBrWear, applied to the IBW_OsInBrWear column.
     */
    public void setIBW_OsInBrWear(String IBW_OsInBrWear, int index) {

        String[] OsInBrWears = new String[12];

        if(this.getIBW_OsInBrWear() == null){
            for (int i = 0; i < 12; i++) {
                OsInBrWears[i] = "";
            }
        }
        else{
            OsInBrWears = this.getIBW_OsInBrWear().split("\\,", -1);
        }
        OsInBrWears[index] = IBW_OsInBrWear;


        StringBuilder sb = new StringBuilder();
        // Append strings from array
        for (int i = 0; i <= OsInBrWears.length-1; i++) {
            sb.append(OsInBrWears[i]);
            if (i < OsInBrWears.length-1) sb.append(",");
        }

        this.IBW_OsInBrWear = sb.toString();
    }

    public String getIBW_NsInBrWear() {
        return IBW_NsInBrWear;
    }

    /**
     * Same slot logic, applied to IBW_NsInBrWear.
     */
    public void setIBW_NsInBrWear(String IBW_NsInBrWear, int index) {

        String[] NsInBrWears = new String[12];


        if(this.getIBW_NsInBrWear() == null){
            for (int i = 0; i < 12; i++) {
                NsInBrWears[i] = "";
            }
        }
        else{
            NsInBrWears = this.getIBW_NsInBrWear().split("\\,", -1);
        }
        NsInBrWears[index] = IBW_NsInBrWear;
        StringBuilder sb = new StringBuilder();
        // Append strings from array
        for (int i = 0; i <= NsInBrWears.length-1; i++) {
            sb.append(NsInBrWears[i]);
            if (i < NsInBrWears.length-1) sb.append(",");
        }

        this.IBW_NsInBrWear = sb.toString();
    }

    public String getIBW_NsOutBrWear() {
        return IBW_NsOutBrWear;
    }

    /**
     * Same slot logic, applied to IBW_NsOutBrWear.
     */
    public void setIBW_NsOutBrWear(String IBW_NsOutBrWear, int index) {

        String[] NsOutBrWears = new String[12];


        if(this.getIBW_NsOutBrWear() == null){
            for (int i = 0; i < 12; i++) {
                NsOutBrWears[i] = "";
            }
        }
        else{
            NsOutBrWears = this.getIBW_NsOutBrWear().split("\\,", -1);
        }
        NsOutBrWears[index] = IBW_NsOutBrWear;


        StringBuilder sb = new StringBuilder();
        // Append strings from array
        for (int i = 0; i <= NsOutBrWears.length-1; i++) {
            sb.append(NsOutBrWears[i]);
            if (i < NsOutBrWears.length-1) sb.append(",");
        }

        this.IBW_NsOutBrWear = sb.toString();
    }
}
