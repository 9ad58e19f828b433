/*
 * A field set built from FieldDefinition and FieldGroup objects that can rebuild its groups to
 * follow a given field order and clones each field and group.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class ProjectedFieldSet extends FieldSet
{

    public ProjectedFieldSet(FieldDefinition fields[], FieldGroup groupDefs[])
    {
        super(fields, groupDefs);
    }

    /**
     * The cast needs the array's runtime type to be FieldDefinition[], which the constructor and
     * clone supply.
     */
    public FieldDefinition[] getTypedFields()
    {
        return (FieldDefinition[])fields;
    }

    /**
     * Each entry of fieldOrder is a 1-based field position. For {3,1}, groups[0] is field 2's
     * group and field 2 gets group index 0; then groups[1] is field 0's group and field 0 gets
     * index 1. A group whose index equals the field index is reused; otherwise a non-distinct
     * FieldGroup named after the field is made. A null or empty order, or no fields, clears the
     * groups.
     */
    public void setFieldOrder(int fieldOrder[])
    {
        FieldDefinition fields[] = getTypedFields();
        if (fieldOrder != null && fieldOrder.length > 0 && fields != null && fields.length > 0)
        {
            QueryElement groups[] = new QueryElement[fieldOrder.length];
            for (int i = 0; i < fieldOrder.length; i++)
            {
                int fieldIndex = fieldOrder[i] - 1;
                QueryElement groupElement = findGroupByIndex(fieldIndex);
                if (groupElement == null)
                    groupElement = new FieldGroup(fields[fieldIndex].getName(), fields[fieldIndex].getTableName(), fields[fieldIndex].getSchemaName(), fields[fieldIndex].getCatalogName(), false, fieldIndex);
                groups[i] = groupElement;
                fields[fieldIndex].setGroupIndex(i);
            }

            // Assigned only after the loop, so every lookup above searches the previous groups.
            this.groups = groups;
        } else
        {
            groups = null;
        }
    }

    public Copyable clone(CopyInfo info)
    {
        FieldDefinition fields[] = null;
        FieldGroup groups[] = null;
        if (this.fields != null)
        {
            fields = new FieldDefinition[this.fields.length];
            for (int i = 0; i < fields.length; i++)
                fields[i] = (FieldDefinition)((FieldDefinition)this.fields[i]).clone(info);

        }
        if (this.groups != null)
        {
            groups = new FieldGroup[this.groups.length];
            for (int i = 0; i < groups.length; i++)
                groups[i] = (FieldGroup)((FieldGroup)this.groups[i]).clone(info);

        }
        return new ProjectedFieldSet(fields, groups);
    }
}
