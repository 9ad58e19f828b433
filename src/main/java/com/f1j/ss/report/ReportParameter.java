/*
 * Declares a report parameter: a named value with a default, each readable as text, local text, a
 * number or dates, plus a type, a control type, list items, table columns, struct members, several
 * flags and links to data queries. Two nested constant classes, EType and EControlType, give the
 * value type and the input control; each writes itself as its short resource id and reads back by
 * comparing that id with every constant. EType also converts to and from AcDataType and to several
 * numeric codes, and these mappings are not all inverses of one another.
 */
package com.f1j.ss.report;

import com.obvivio.util.AcDataType;
import com.obvivio.util.NativeDataType;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.QueryValue;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.IdentifiedResource;
import com.quavivan.util.DataWriter;
import com.quavivan.util.DataReader;

import java.util.Date;

public interface ReportParameter {
    void addListItem(String s) throws F1Exception;
    void addStructParameter(ReportParameter rParam) throws F1Exception;
    void addTableValues(String[] valueList) throws F1Exception;
    void addTableValuesLocal(String[] valueList) throws F1Exception;
    void clearListItems() throws F1Exception;
    void clearStruct() throws F1Exception;
    void clearTableValues() throws F1Exception;
    ReportParameter.EControlType getControlType();
    Date getDate();
    String getDefaultValue();
    String getDefaultValueLocal();
    double getDefaultValueNumber();
    String getDescription();
    String getDisplayName();
    String getGroupName();
    String[] getListItems();
    String getName();
    int getStructCount();
    ReportParameter getStructParameter(int index);
    ReportParameter getStructParameter(String name);
    int getTableRowCount();
    int getTableColumnCount();
    ReportParameter getTableParameter(int columnIdx);
    ReportParameter getTableParameter(String columnName);
    String getTableValue(int rowIdx, int columnIdx);
    String getTableValueLocal(int rowIdx, int columnIdx);
    double getTableValueNumber(int rowIndex, int columnIndex);
    Date getTableValueDate(int row, int col);
    Date getTableValueTime(int row, int col);
    Date getTableValueTimeStamp(int row, int col);
    Date getTime();
    Date getTimeStamp();
    EType getType();
    NativeDataType getNativeDataType(DataQuery query);
    String getValue();
    String getValueLocal();
    double getValueNumber();
    boolean isDefinedName();
    boolean isHidden();
    boolean isOutput();
    boolean isODA();
    boolean isPassword();
    boolean isRequired();
    boolean isStripped();
    boolean isSystem();
    void setControlType(ReportParameter.EControlType controlType) throws F1Exception;
    void setDefaultValue(String value) throws F1Exception;
    void setDefaultValueLocal(String value) throws F1Exception;
    void setDefinedName(boolean define) throws F1Exception;
    void setDescription(String description) throws F1Exception;
    void setDisplayName(String displayName) throws F1Exception;
    void setGroupName(String groupName) throws F1Exception;
    void setHidden(boolean target) throws F1Exception;
    void setOutput(boolean target) throws F1Exception;
    void setParameterValues(String displayName, ReportParameter.EType paramType, boolean showList, boolean isRequired) throws F1Exception;
    void setODA(boolean oda) throws F1Exception;
    void setPassword(boolean isPassword) throws F1Exception;
    void setRequired(boolean required) throws F1Exception;
    void setStripped(boolean stripped);
    void setStructParameters(ReportParameter[] structList) throws F1Exception;
    void setTableParameters(ReportParameter[] tableList) throws F1Exception;
    void setType(ReportParameter.EType paramType) throws F1Exception;
    void setType(AcDataType paramType) throws F1Exception;
    void setValue(String value) throws F1Exception;
    void setValueLocal(String value) throws F1Exception;
    ParameterImpl getImpl();
    void clearUpdateValueAndType();
    void delete();
    QueryValue getQueryFormulaValue() throws F1Exception;
    QueryValue getQueryPreviewValue() throws F1Exception;
    void setName(String name) throws F1Exception;
    void setUpdateValueAndType(String defaultValue, ReportParameter.EType type) throws F1Exception;
    void updateValueAndType() throws F1Exception;
    void updateDefinedName() throws F1Exception;
    boolean hasDefinedName();
    void write(DataWriter writer) throws Exception;
    BookImpl getBookImpl();
    void addQueryAssociation(DataQuery query);
    boolean removeQueryAssociation(DataQuery query);
    void updateAssociatedQueryConnectionName(String name, String name1);
    void updateAssociatedQueryName(String connectionName, String oldQueryName, String newQueryName);
    boolean isAssociatedWithQuery(DataQuery query);
    void setTypeAndValue(ReportParameter.EType paramType, String quoted) throws F1Exception;
    boolean isNameAndTypeChangeable();

    /**
     * Value type of a parameter. The constructor is private, so code outside ReportParameter
     * cannot make new instances, and every is test below is an identity comparison against one
     * constant.
     */
    public static class EType extends IdentifiedResource {
        /**
         * The constructor arguments are the resource ids that write stores: 0 to 11 in declaration
         * order, with EOracleCursor at -10.
         */
        public static final ReportParameter.EType EString = new ReportParameter.EType((short)0);
        public static final ReportParameter.EType EInteger = new ReportParameter.EType((short)1);
        public static final ReportParameter.EType EDouble = new ReportParameter.EType((short)2);
        public static final ReportParameter.EType EDate = new ReportParameter.EType((short)3);
        public static final ReportParameter.EType ETime = new ReportParameter.EType((short)4);
        public static final ReportParameter.EType ETimeStamp = new ReportParameter.EType((short)5);
        public static final ReportParameter.EType ECurrency = new ReportParameter.EType((short)6);
        public static final ReportParameter.EType EFormula = new ReportParameter.EType((short)7);
        public static final ReportParameter.EType ETable = new ReportParameter.EType((short)8);
        public static final ReportParameter.EType EStruct = new ReportParameter.EType((short)9);
        public static final ReportParameter.EType EBoolean = new ReportParameter.EType((short)10);
        public static final ReportParameter.EType EDecimal = new ReportParameter.EType((short)11);
        /**
         * EOracleCursor uses -10 both as its resource id and as its getType code, the only
         * constant whose two numbers agree.
         */
        public static final ReportParameter.EType EOracleCursor = new ReportParameter.EType((short)-10);

        private EType(short resId) {
            super(resId);
        }

        /**
         * Maps an external short code to a type, and these codes differ from the resource ids:
         * code 1 gives EString, whose id is 0. Codes 1 to 6 and 16385 to 16390 pair up on the same
         * six types, -10 gives EOracleCursor, and any other code throws F1Exception(2). No code
         * yields EDate, ETime, ETable, EStruct, EBoolean or EDecimal.
         */
        public static ReportParameter.EType getType(short frqType) throws F1Exception {
            switch (frqType) {
                case -10:
                    return EOracleCursor;
                case 1:
                case 16385:
                    return EString;
                case 2:
                case 16386:
                    return EInteger;
                case 3:
                case 16387:
                    return EDouble;
                case 4:
                case 16388:
                    return ETimeStamp;
                case 5:
                case 16389:
                    return ECurrency;
                case 6:
                case 16390:
                    return EFormula;
                default:
                    throw new F1Exception((short)2);
            }
        }

        /**
         * Produces a code getType accepts, though not always for the same type. Tracing it: EDate,
         * ETime and ETimeStamp give 4, which getType turns into ETimeStamp; EDecimal, ETable,
         * EStruct and EBoolean give 1 and come back as EString; EString, EInteger, EDouble,
         * ECurrency, EFormula and EOracleCursor come back unchanged.
         */
        public short getShortType() {
            if(this.isString()) {
                return (short)1;
            } else if(this.isDate()) {
                return (short)4;
            } else if(this.isTimeStamp()) {
                return (short)4;
            } else if(this.isTime()) {
                return (short)4;
            } else if(this.isInteger()) {
                return (short)2;
            } else if(!this.isDouble() && !this.isInteger()) {
                if(this.isCurrency()) {
                    return (short)5;
                } else if(this.isFormula()) {
                    return (short)6;
                } else {
                    // Whatever is left, EDecimal, ETable, EStruct and EBoolean, gets 1, the same
                    // code as EString.
                    return (short)(this == EOracleCursor?-10:1);
                }
            } else {
                return (short)3;
            }
        }

        public boolean isString() {
            return this == EString;
        }

        public boolean isInteger() {
            return this == EInteger;
        }

        public boolean isDouble() {
            return this == EDouble;
        }

        public boolean isDecimal() {
            return this == EDecimal;
        }

        public boolean isCurrency() {
            return this == ECurrency;
        }

        public boolean isFormula() {
            return this == EFormula;
        }

        public boolean isDate() {
            return this == EDate;
        }

        public boolean isTime() {
            return this == ETime;
        }

        public boolean isTimeStamp() {
            return this == ETimeStamp;
        }

        public boolean isOracleCursor() {
            return this == EOracleCursor;
        }

        /**
         * True for EDate, ETime and ETimeStamp, the three types getShortType maps to 4.
         */
        public boolean isDateOrTime() {
            return this.isDate() || this.isTime() || this.isTimeStamp();
        }

        public boolean isTable() {
            return this == ETable;
        }

        public boolean isStruct() {
            return this == EStruct;
        }

        public boolean isBoolean() {
            return this == EBoolean;
        }

        /**
         * Tables, structs and booleans cannot hold a list of items; every other type can.
         */
        public boolean canHaveList() {
            return !this.isTable() && !this.isStruct() && !this.isBoolean();
        }

        /**
         * Only the resource id is written, so read has to recover the constant from that id alone.
         */
        public void write(DataWriter writer) throws Exception {
            writer.writeShort(this.getResourceId());
        }

        /**
         * Returns null for an unknown id.
         */
        public static ReportParameter.EType read(DataReader reader) throws Exception {
            short resId = reader.readShort();
            // All thirteen constants are tested in declaration order, so an id stored by write
            // maps back to the constant with that id.
            return resId == EString.getResourceId()?EString:(resId == EInteger.getResourceId()?EInteger:(resId == EDouble.getResourceId()?EDouble:(resId == EDate.getResourceId()?EDate:(resId == ETime.getResourceId()?ETime:(resId == ETimeStamp.getResourceId()?ETimeStamp:(resId == ECurrency.getResourceId()?ECurrency:(resId == EFormula.getResourceId()?EFormula:(resId == ETable.getResourceId()?ETable:(resId == EStruct.getResourceId()?EStruct:(resId == EBoolean.getResourceId()?EBoolean:(resId == EDecimal.getResourceId()?EDecimal:(resId == EOracleCursor.getResourceId()?EOracleCursor:null))))))))))));
        }

        /**
         * Gives one number per type; EString, EFormula and EOracleCursor all give 0, so the result
         * cannot tell them apart. These numbers differ from both the resource ids and the
         * getShortType codes: EDate has id 3, short code 4 and 3 here.
         */
        public int getActuateRopFileDataType() {
            if(this.isDate()) {
                return 3;
            } else if(this.isTimeStamp()) {
                return 5;
            } else if(this.isTime()) {
                return 4;
            } else if(this.isInteger()) {
                return 1;
            } else if(this.isDouble()) {
                return 2;
            } else if(this.isDecimal()) {
                return 9;
            } else if(this.isCurrency()) {
                return 10;
            } else if(this.isFormula()) {
                return 0;
            } else if(this.isTable()) {
                return 6;
            } else if(this.isBoolean()) {
                return 8;
            } else {
                return this.isStruct()?7:0;
            }
        }

        /**
         * Eight AcDataType values have a matching type; any other value, including null, becomes
         * EString.
         */
        public static ReportParameter.EType fromAcDataType(AcDataType dataType) {
            return dataType == AcDataType.INTEGER?EInteger:(dataType == AcDataType.DOUBLE?EDouble:(dataType == AcDataType.DECIMAL?EDecimal:(dataType == AcDataType.DATE?EDate:(dataType == AcDataType.TIME?ETime:(dataType == AcDataType.TIMESTAMP?ETimeStamp:(dataType == AcDataType.STRUCTURE?EStruct:(dataType == AcDataType.TABLE?ETable:EString)))))));
        }

        /**
         * Reverses fromAcDataType for those eight types. EString, ECurrency, EFormula, EBoolean
         * and EOracleCursor all become STRING, so ECurrency converted and then converted back
         * returns EString.
         */
        public AcDataType convertToAcDataType() {
            return this.isInteger()?AcDataType.INTEGER:(this.isDouble()?AcDataType.DOUBLE:(this.isDecimal()?AcDataType.DECIMAL:(this.isDate()?AcDataType.DATE:(this.isTime()?AcDataType.TIME:(this.isTimeStamp()?AcDataType.TIMESTAMP:(this.isStruct()?AcDataType.STRUCTURE:(this.isTable()?AcDataType.TABLE:AcDataType.STRING)))))));
        }

        public String toString() {
            return super.toString();
        }
    }

    /**
     * Kind of input control for a parameter; as with EType, the constructor is private and
     * identity comparisons tell the constants apart.
     */
    public static class EControlType extends IdentifiedResource {
        public static final ReportParameter.EControlType ETextField = new ReportParameter.EControlType((short)0);
        public static final ReportParameter.EControlType EComboBox = new ReportParameter.EControlType((short)1);
        public static final ReportParameter.EControlType EEditableComboBox = new ReportParameter.EControlType((short)2);
        public static final ReportParameter.EControlType ERadioButtons = new ReportParameter.EControlType((short)3);
        public static final ReportParameter.EControlType ECheckBox = new ReportParameter.EControlType((short)4);

        private EControlType(short resId) {
            super(resId);
        }

        public void write(DataWriter writer) throws Exception {
            writer.writeShort(this.getResourceId());
        }

        public static ReportParameter.EControlType read(DataReader reader) throws Exception {
            // Returns null for an id that none of the five constants has.
            short resId = reader.readShort();
            return resId == ETextField.getResourceId()?ETextField:(resId == EComboBox.getResourceId()?EComboBox:(resId == EEditableComboBox.getResourceId()?EEditableComboBox:(resId == ERadioButtons.getResourceId()?ERadioButtons:(resId == ECheckBox.getResourceId()?ECheckBox:null))));
        }

        public boolean isTextField() {
            return this == ETextField;
        }

        public boolean isComboBox() {
            return this == EComboBox;
        }

        public boolean isEditableComboBox() {
            return this == EEditableComboBox;
        }

        public boolean isRadioButtons() {
            return this == ERadioButtons;
        }

        public boolean isCheckBox() {
            return this == ECheckBox;
        }

        /**
         * Combo boxes, editable combo boxes and radio buttons take an item list; a text field or a
         * check box does not.
         */
        public boolean hasItemList() {
            return this.isComboBox() || this.isEditableComboBox() || this.isRadioButtons();
        }

        /**
         * Each constant gets the same number it was constructed with, from 0 for ETextField up to
         * 4 for ECheckBox.
         */
        public int getActuateRopFileControlType() {
            return this.isCheckBox()?4:(this.isComboBox()?1:(this.isEditableComboBox()?2:(this.isRadioButtons()?3:0)));
        }
    }
}
