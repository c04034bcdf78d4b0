/*
 * Stores one tyre test row per inspection through ORMLite, holding tread depth, pressure and date
 * code readings as comma-separated strings with one slot per axle. Each setter takes a value and a
 * zero-based axle index and reads the current field. It splits that field into slots, or starts
 * from twelve empty slots when nothing is stored. It then replaces the slot at that index and
 * joins the slots back with commas. The depth and pressure setters do this inline, while the four
 * date code setters share the private setDateCode helper. Because every setter reads the field
 * before writing it, calls for different axles on one instance build up a single string, and the
 * getters return that joined string as stored.
 */
package com.zalrorix.workshop.db.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.UUID;

@DatabaseTable(tableName = "inspectionTyreTestTbl")
public class InspectionTyreTestEntity {
    public static final String FIELD_TYRE_TEST_ID = "InspectionBTId";
    /**
     * Holds the same text as the inspection link field's name, which ORMLite uses as the column
     * name when none is given, so queries can filter rows by inspection with this constant.
     */
    public static final String FIELD_TYRE_TEST_INSPECTION_ID = "InspectionTTInspectionId";

    // Database
    @DatabaseField(columnName = FIELD_TYRE_TEST_ID, generatedId = true)
    private Integer InspectionTTId;
    /**
     * canBeNull = false makes this a NOT NULL column, so a row must get its inspection UUID,
     * through the one-argument constructor or the setter, before it is written to the database.
     */
    @DatabaseField(canBeNull = false)
    private UUID InspectionTTInspectionId;

    /**
     * Each reading column holds one comma-separated list with an entry per axle, built only by the
     * per-axle setters below; an empty entry means that axle has no reading yet.
     */
    @DatabaseField
    private String ITT_OsOutDepth;
    @DatabaseField
    private String ITT_OsOutPressure;
    @DatabaseField
    private String ITT_OsInDepth;
    @DatabaseField
    private String ITT_OsInPressure;
    @DatabaseField
    private String ITT_NsInDepth;
    @DatabaseField
    private String ITT_NsInPressure;
    @DatabaseField
    private String ITT_NsOutDepth;
    @DatabaseField
    private String ITT_NsOutPressure;

    /**
     * Date code columns use the same per-axle list layout as the depth and pressure columns above.
     */
    @DatabaseField
    private String ITT_OsOutDateCode;
    @DatabaseField
    private String ITT_OsInDateCode;
    @DatabaseField
    private String ITT_NsInDateCode;
    @DatabaseField
    private String ITT_NsOutDateCode;

    /**
     * No-argument constructor that ORMLite needs to create instances when it reads rows.
     */
    public InspectionTyreTestEntity(){}
    /**
     * Sets only the inspection link; every reading and date code field stays null until its first
     * setter call.
     */
    public InspectionTyreTestEntity(UUID inspectionId){
        InspectionTTInspectionId = inspectionId;
    }

    public Integer getInspectionTTId() {
        return InspectionTTId;
    }

    public void setInspectionTTId(Integer inspectionTTId) {
        InspectionTTId = inspectionTTId;
    }

    public UUID getInspectionTTInspectionId() {
        return InspectionTTInspectionId;
    }

    public void setInspectionTTInspectionId(UUID inspectionTTInspectionId) {
        InspectionTTInspectionId = inspectionTTInspectionId;
    }

    public String getITT_OsOutDepth() {
        return ITT_OsOutDepth;
    }

    /**
     * axleNumber is a zero-based slot index. With nothing stored there are twelve slots, so 0 to
     * 11 is valid. With a stored string, the slot count comes from splitting that string. An index
     * outside the slots throws ArrayIndexOutOfBoundsException before the field is reassigned, so
     * the old value is kept.
     */
    public void setITT_OsOutDepth(String osOutDepth,int axleNumber) {
        String depths[] = new String[12];
        // A null field means no axle has been set yet, so the method starts from twelve empty
        // slots instead of splitting.
        if(getITT_OsOutDepth() == null){
            for (int i = 0; i < 12; i++) {
                depths[i] = "";
            }
        }else{
            // The -1 limit keeps trailing empty entries: ",,5,,,,,,,,," splits back into twelve
            // slots rather than three, so the later axles stay addressable.
            depths = getITT_OsOutDepth().split("\\,", -1);
        }
        // Only this axle's entry changes. A null value is appended by StringBuilder as the text
        // "null", and later splits read it back as that text.
        depths[axleNumber] = osOutDepth;

        StringBuilder formattedDepth = new StringBuilder();

        // Commas go only between entries. From nothing stored, setting "5" on axle 2 gives
        // ",,5,,,,,,,,," with 11 commas.
        for (int i = 0; i <= depths.length-1; i++){
            formattedDepth.append(depths[i]);
            if (i < depths.length-1) formattedDepth.append(",");
        }
        ITT_OsOutDepth = formattedDepth.toString();
    }

    public String getITT_OsOutPressure() {
        return ITT_OsOutPressure;
    }

    /**
     * Same per-axle update, axle bounds and comma-separated format as setITT_OsOutDepth.
     */
    public void setITT_OsOutPressure(String osOutPressure, int axleNumber) {

        String pressures[] = new String[12];
        if(getITT_OsOutPressure() == null){
            for (int i = 0; i < 12; i++) {
                pressures[i] = "";
            }
        }else{
            pressures = getITT_OsOutPressure().split("\\,", -1);
        }
        pressures[axleNumber] = osOutPressure;

        StringBuilder formattedDepth = new StringBuilder();

        for (int i = 0; i <= pressures.length-1; i++){
            formattedDepth.append(pressures[i]);
            if (i < pressures.length-1) formattedDepth.append(",");
        }
        ITT_OsOutPressure = formattedDepth.toString();
    }

    public String getITT_OsInDepth() {
        return ITT_OsInDepth;
    }

    /**
     * Same per-axle update, axle bounds and comma-separated format as setITT_OsOutDepth.
     */
    public void setITT_OsInDepth(String osInDepth,int axleNumber) {

        String depths[] = new String[12];
        if(getITT_OsInDepth() == null){
            for (int i = 0; i < 12; i++) {
                depths[i] = "";
            }
        }else{
            depths = getITT_OsInDepth().split("\\,", -1);
        }
        depths[axleNumber] = osInDepth;

        StringBuilder formattedDepth = new StringBuilder();

        for (int i = 0; i <= depths.length-1; i++){
            formattedDepth.append(depths[i]);
            if (i < depths.length-1) formattedDepth.append(",");
        }
        ITT_OsInDepth = formattedDepth.toString();

    }

    public String getITT_OsInPressure() {
        return ITT_OsInPressure;
    }

    /**
     * Same per-axle update, axle bounds and comma-separated format as setITT_OsOutDepth.
     */
    public void setITT_OsInPressure(String osInPressure,int axleNumber) {

        String pressures[] = new String[12];
        if(getITT_OsInPressure() == null){
            for (int i = 0; i < 12; i++) {
                pressures[i] = "";
            }
        }else{
            pressures = getITT_OsInPressure().split("\\,", -1);
        }
        pressures[axleNumber] = osInPressure;

        StringBuilder formattedDepth = new StringBuilder();

        for (int i = 0; i <= pressures.length-1; i++){
            formattedDepth.append(pressures[i]);
            if (i < pressures.length-1) formattedDepth.append(",");
        }
        ITT_OsInPressure = formattedDepth.toString();
    }

    public String getITT_NsInDepth() {
        return ITT_NsInDepth;
    }

    /**
     * Same per-axle update, axle bounds and comma-separated format as setITT_OsOutDepth.
     */
    public void setITT_NsInDepth(String nsInDepth,int axleNumber) {
        String depths[] = new String[12];
        if(getITT_NsInDepth() == null){
            for (int i = 0; i < 12; i++) {
                depths[i] = "";
            }
        }else{
            depths = getITT_NsInDepth().split("\\,", -1);
        }
        depths[axleNumber] = nsInDepth;

        StringBuilder formattedDepth = new StringBuilder();

        for (int i = 0; i <= depths.length-1; i++){
            formattedDepth.append(depths[i]);
            if (i < depths.length-1) formattedDepth.append(",");
        }
        ITT_NsInDepth = formattedDepth.toString();
    }

    public String getITT_NsInPressure() {
        return ITT_NsInPressure;
    }

    /**
     * Same per-axle update, axle bounds and comma-separated format as setITT_OsOutDepth.
     */
    public void setITT_NsInPressure(String nsInPressure,int axleNumber) {
        String pressures[] = new String[12];
        if(getITT_NsInPressure() == null){
            for (int i = 0; i < 12; i++) {
                pressures[i] = "";
            }
        }else{
            pressures = getITT_NsInPressure().split("\\,", -1);
        }
        pressures[axleNumber] = nsInPressure;

        StringBuilder formattedDepth = new StringBuilder();

        for (int i = 0; i <= pressures.length-1; i++){
            formattedDepth.append(pressures[i]);
            if (i < pressures.length-1) formattedDepth.append(",");
        }
        ITT_NsInPressure = formattedDepth.toString();
    }

    public String getITT_NsOutDepth() {
        return ITT_NsOutDepth;
    }

    /**
     * Same per-axle update, axle bounds and comma-separated format as setITT_OsOutDepth.
     */
    public void setITT_NsOutDepth(String nsOutDepth,int axleNumber) {

        String depths[] = new String[12];
        if(getITT_NsOutDepth() == null){
            for (int i = 0; i < 12; i++) {
                depths[i] = "";
            }
        }else{
            depths = getITT_NsOutDepth().split("\\,", -1);
        }
        depths[axleNumber] = nsOutDepth;

        StringBuilder formattedDepth = new StringBuilder();

        for (int i = 0; i <= depths.length-1; i++){
            formattedDepth.append(depths[i]);
            if (i < depths.length-1) formattedDepth.append(",");
        }
        ITT_NsOutDepth = formattedDepth.toString();
    }

    public String getITT_NsOutPressure() {
        return ITT_NsOutPressure;
    }

    /**
     * Same per-axle update, axle bounds and comma-separated format as setITT_OsOutDepth.
     */
    public void setITT_NsOutPressure(String nsOutPressure,int axleNumber) {

        String pressures[] = new String[12];
        if(getITT_NsOutPressure() == null){
            for (int i = 0; i < 12; i++) {
                pressures[i] = "";
            }
        }else{
            pressures = getITT_NsOutPressure().split("\\,", -1);
        }
        pressures[axleNumber] = nsOutPressure;

        StringBuilder formattedDepth = new StringBuilder();

        for (int i = 0; i <= pressures.length-1; i++){
            formattedDepth.append(pressures[i]);
            if (i < pressures.length-1) formattedDepth.append(",");
        }
        ITT_NsOutPressure = formattedDepth.toString();
    }
    public String getITT_OsOutDateCode(){
        return ITT_OsOutDateCode;
    }
    /**
     * Date codes share one helper, which joins entries with commas between them, as the depth and
     * pressure setters do.
     */
    public void setITT_OsOutDateCode(String dateCode,int axleNumber) {
        // Passes the current field in and stores the helper's result, so the helper itself never
        // touches instance state.
        ITT_OsOutDateCode = setDateCode(ITT_OsOutDateCode,dateCode,axleNumber);
    }
    public String getITT_OsInDateCode(){
        return ITT_OsInDateCode;
    }
    public void setITT_OsInDateCode(String dateCode,int axleNumber) {
        ITT_OsInDateCode = setDateCode(ITT_OsInDateCode,dateCode,axleNumber);
    }
    public String getITT_NsInDateCode(){
        return ITT_NsInDateCode;
    }
    public void setITT_NsInDateCode(String dateCode,int axleNumber) {
        ITT_NsInDateCode = setDateCode(ITT_NsInDateCode,dateCode,axleNumber);
    }
    public String getITT_NsOutDateCode(){
        return ITT_NsOutDateCode;
    }
    public void setITT_NsOutDateCode(String dateCode,int axleNumber) {
        ITT_NsOutDateCode = setDateCode(ITT_NsOutDateCode,dateCode,axleNumber);
    }

    /**
     * Returns a new list string instead of assigning a field. dateCode is the current stored list
     * or null, updateDateCode is the new entry and axleNumber is its zero-based slot. From null,
     * setting "X" on axle 0 gives "X,,,,,,,,,,," with eleven commas, because String.join puts
     * commas only between entries, just as the inline setters do.
     */
    private String setDateCode(String dateCode,String updateDateCode,int axleNumber){
        String[] depths = new String[12];
        if(dateCode == null){
            Arrays.fill(depths,"");
        }else{
            // A plain "," pattern matches the same single comma as the escaped one in the other
            // setters, and -1 again keeps trailing empty slots.
            depths = dateCode.split(",", -1);
        }
        // An index outside the slot array throws ArrayIndexOutOfBoundsException here, before the
        // caller reassigns its field, so the stored list is unchanged.
        depths[axleNumber] = updateDateCode;

       return String.join(",",depths);
    }
}
