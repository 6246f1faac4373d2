/*
 * One user-selectable setting: an id and a storage code, display titles, a control kind and value
 * type from the constants below, and lists of choice names and choice objects. The selection is an
 * index into those lists, and -1 means nothing has been chosen, so the default index applies.
 * getValueSelectedString and getValueSelectedObject both read at that resolved index.
 */
package org.talbevan.android.shadylibcore.configuration.model;

public class ConfigParam {

    public final static int VALUE_TYPE_BOOLEAN = 1;
    public final static int VALUE_TYPE_INT = 2;
    public final static int VALUE_TYPE_FLOAT = 3;
    public final static int VALUE_TYPE_DRAWABLE = 4;

    public final static int PARAM_TYPE_RADIOLIST = 1;
    public final static int PARAM_TYPE_GRIDLIST = 2;
    public final static int PARAM_TYPE_COLORPICKER = 3;
    public final static int PARAM_TYPE_CUSTOM = 4;

    public final static int PARAM_STATUS_AVAILABLE = 1;
    public final static int PARAM_STATUS_NOT_AVAILABLE = 2;
    public final static int PARAM_STATUS_NOT_SUPPORTED = 3;

    private int paramId;
    private String paramCode;

    private String groupTitle;
    private String paramTitle;

    private int paramType;
    private int paramStatus;
    private int valueType;
    private String[] valueNames;
    private Object[] valueObjects;
    private int valueDefault;
    private int valueSelected;

    /**
     * paramStatus is the last argument even though it is declared before the value fields;
     * valueSelected may be -1 to start on the default, and any other value is kept as given with
     * no range check.
     */
    public ConfigParam(int paramId, String paramCode, String groupTitle, String paramTitle, int paramType, int valueType, String[] valueNames, Object[] valueObjects, int valueDefault, int valueSelected, int paramStatus) {
        this.paramId = paramId;
        this.paramCode = paramCode;
        this.groupTitle = groupTitle;
        this.paramTitle = paramTitle;
        this.paramType = paramType;
        this.valueType = valueType;
        this.valueNames = valueNames;
        this.valueObjects = valueObjects;
        this.valueDefault = valueDefault;
        this.valueSelected = valueSelected;
        this.paramStatus = paramStatus;
    }

    public int getParamId() {
        return paramId;
    }

    public String getParamCode() {
        return paramCode;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getParamTitle() {
        return paramTitle;
    }

    public int getParamType() { return paramType; }

    public int getValueType() { return valueType; }

    public String[] getValueNames() {
        return valueNames;
    }

    public Object[] getValueObjects() {
        return valueObjects;
    }

    public int getValueDefault() {
        return valueDefault;
    }

    public int getValueSelected() {
        // Example: default 2 with selected -1 gives 2, and selected 0 gives 0; only -1 counts as
        // unset, so other negative values pass through.
        return (valueSelected == -1) ? valueDefault : valueSelected;
    }

    /**
     * An index outside valueObjects (or valueNames below) throws ArrayIndexOutOfBoundsException,
     * for example index 3 on a three-entry array.
     */
    public Object getValueSelectedObject() { return valueObjects[this.getValueSelected()]; }

    public String getValueSelectedString() {
        return valueNames[this.getValueSelected()];
    }

    public int getParamStatus() { return paramStatus; }

    public void setValueSelected(int valueSelected) {
        this.valueSelected = valueSelected;
    }
}
