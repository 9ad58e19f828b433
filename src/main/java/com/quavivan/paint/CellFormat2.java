package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Marker;
import com.quavivan.util.Obj;

/**
 * Font style, wrap, shrink, hidden, line style, align, rotation, border mode and lock are all
 * packed into the single flags int. The run list is created lazily.
 */
public class CellFormat2 extends Obj implements Marker {
    private FormatRunList attributes;
    private int flags;
    private int index = 0;
    
    /**
     * The defaults are written through the setters. Line style 1 sets bits 8-11, and orientation 0
     * stores rotation 0 as 90 in bits 16-23, so a new instance never has flags == 0.
     */
    public CellFormat2(){
    	//line
    	setLineStyle(1);
    	//horalign
    	setHorizontalAlign(0);
    	//orientation
    	setOrientation(0);
    	//border
    	setBorderMode(0);
    }

    public void setAttributes(FormatRunList attribs) {
        this.attributes = attribs;
    }

    public FormatRunList getAttributes() {
    	// Every caller of this getter, including getEntry, getItem and addItem, allocates an empty
    	// list on first use. Use getItemCount or isEmpty to inspect without allocating.
    	if(attributes == null){
    		attributes = new FormatRunList();
    	}
        return attributes;
    }

    public void copyFrom(CellFormat2 src) {
        // The run list is copied into this object's own list rather than shared, so later edits to
        // src do not reach this one.
        if(src.attributes != null) {
            getAttributes().copyFrom(src.attributes);
        } else {
            // The old list is cleared before it is dropped, so any other holder of that same list
            // also sees it emptied.
            if ( attributes != null ) {
              attributes.clear();
            }
            attributes = null;
        }
        flags = src.flags;
        
        index = src.index;
    }

    public int getLineStyle(){
    	return (flags & 0xf00)>>>8;
    }
    
    public boolean setLineStyle(int ls){
    	if(getLineStyle() != ls){
	    	flags &=~0xf00;
	    	// ls is not masked, so it must stay within 0..15. A larger value would overwrite the
	    	// horizontal-align bits at 12-15.
	    	flags |= ls<<8;
	    	return true;
    	}
    	return false;
    }
    
    public int getBorderMode() {
		return (flags & 0x3000000)>>>24;
	}
    
    public boolean setBorderMode(int mode) {
    	if(getBorderMode() != mode){
	    	flags &=~0x3000000;
	    	// mode must stay within 0..3. Bit 26 above this field is the locked flag.
	    	flags |= mode<<24;
	    	return true;
    	}
    	return false;
	}
    
    public boolean isWrapText()
    {
        return (flags & 0x40) != 0;
    }
    
    public boolean setWrapText(boolean wrap)
    {
    	if(wrap==isWrapText()){
    		return false;
    	}
    	if(wrap){
    		flags |= 0x40;
    	}else{
    		flags &= ~0x40;
    	}
    	return true;
    }
    
    public boolean isLocked()
    {
        return (flags & 0x4000000) != 0;
    }
    
    public boolean setLocked(boolean locked)
    {
    	if(locked==isLocked()){
    		return false;
    	}
    	if(locked){
    		flags |= 0x4000000;
    	}else{
    		flags &= ~0x4000000;
    	}
    	return true;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public void setIndex(int idx)
    {
    	index = idx;
    }
    
    public boolean isShrinkToFit()
    {
        return (flags & 0x80) != 0;
    }
    
    public boolean setShrinkToFit(boolean shrink)
    {
    	if(shrink==isShrinkToFit()){
    		return false;
    	}
    	if(shrink){
    		flags |= 0x80;
    	}else{
    		flags &= ~0x80;
    	}
    	return true;
    }
    
    public int getHorizontalAlign() {
    	return (flags & 0xf000)>>>12;
	}
    
    
    public boolean setHorizontalAlign(int align) {
    	if(getHorizontalAlign() != align){
	    	flags &=~0xf000;
	    	// align must stay within 0..15. Wider values spill into the rotation field at bit 16.
	    	flags |= align<<12;
	    	return true;
    	}
    	return false;
	}
    
    public boolean isHidden()
    {
        return (flags & 0x20) != 0;
    }
    
    public boolean setHidden(boolean hidden)
    {
    	if(hidden==isHidden()){
    		return false;
    	}
    	if(hidden){
    		flags |= 0x20;
    	}else{
    		flags &= ~0x20;
    	}
    	return true;
    }
    
    // rotation is stored with an offset of 90 in bits 16-23
    public int getRotation()
    {
        // Bits 16-23 hold rotation + 90, so the stored byte 0..255 reads back as -90..165. For
        // example, a stored 180 gives 90.
        return ((flags&0xff0000)>>>16)-90;
    }
    
    public boolean setRotation(int rotat ){
    	if(rotat == getRotation()){
    		return false;
    	}else{
    		// The 90 offset keeps -90 non-negative before shifting. Values outside -90..165 spill
    		// past the 8-bit field into the border or lock bits.
    		rotat += 90;
        	flags &=~0xff0000;
        	flags |= rotat<<16;
        	return true;
    	}
    }
    
    public int getOrientation()
    {
    	// Only rotations -90, 0, 90 and 91 map to an orientation. Any other angle reports 4, and
    	// setOrientation(4) cannot produce it.
    	switch(getRotation()){
    	case -90:
    		return 3;
    	case 0:
    		return 0;
    	case 90:
    		return 2;
    	case 91:
    		return 1;
    	default:
    		return 4;
    	}
    }
    
    public boolean setOrientation(int ori){
    	switch(ori){
    	case 0:
    		return setRotation(0);
    	case 1:
    		// Rotation 91 is the marker for orientation 1, which getOrientation maps back to 1.
    		return setRotation(91);
    	case 2:
    		return setRotation(90);
    	case 3:
    		return setRotation(-90);
    	default:
    		return false;
    	}
    }
    
    public boolean setBold(boolean bold){
    	if(isBold() == bold){
    		return false;
    	}
    	if(bold){
    		flags |= 1;
    	}else{
    		flags &= ~1;
    	}
    	return true;
    }
    
    public boolean isBold()
    {
        return (flags & 1) != 0;
    }
    
    public boolean setItalic(boolean italic){
    	if(isItalic() == italic){
    		return false;
    	}
    	if(italic){
    		flags |= 2;
    	}else{
    		flags &= ~2;
    	}
    	return true;
    }
    
    public boolean isItalic()
    {
        return (flags & 2) != 0;
    }

    int getEntry(int n) {
        return getAttributes().getItemIndex(n);
    }

    /**
     * Adds an entry to the attribute list.
     * 
     * @param entry the entry to be added
     * 
     * @return the result of the attribute list's add.
     */
    public boolean addItem(TextFont entry) {
        return getAttributes().addItem(entry);
    }
    
    public boolean addItems(TextFont[] entries, int[] indexes) {
        return getAttributes().addItems(entries, indexes);
    }

    /**
     * Checks if this format is identical to the provided format.
     * 
     * @param format to compare with
     * 
     * @return true if the format is identical
     */
    public boolean equalsFormat(CellFormat2 format) {
        if (flags != format.flags)
            return false;

        // A null list on one side and an empty list on the other compare as unequal here, even
        // though isEmpty is true for both.
        if ((attributes == format.attributes))
        {   // either both null or pointing to the same list 
            return true;
        }

        if ((attributes == null) || (format.attributes == null))
            return false;

        return attributes.sameAs(format.attributes);
    }
    
    public boolean equals(Copyable other) {
        // A non-CellFormat2 argument throws ClassCastException rather than returning false.
        return equalsFormat((CellFormat2)other);
    }

    /**
     * Checks if the object is equal to another one.
     * @param other the other object to be compared to
     * @param info copy information (not used)
     * @return boolean true if the two objects are equal
     */
    public boolean equalsWith(Copyable other, CopyInfo info) {
        return equalsFormat((CellFormat2)other);
    }

    /**
     * Clears and drops the attribute list.
     */
    public void clear() {
        if (attributes != null) {
            attributes.clear();
            attributes = null;
        }
    }
    
    public boolean isEmpty() {
        return (attributes == null) || attributes.isEmpty();
    }


    public int getItemCount() {
        return attributes == null ? 0 : attributes.size();
    }
    
    public TextFont getItem(int i) {
        return getAttributes().getItem(i);
    }

    public int getItemIndex(int i) {
        return getAttributes().getItemIndex(i);
    }
    
    /**
     * Returns a border weight corresponding
     * to a border line style.
     * @param lineStyle line style
     * @return border weight
     */
    public static int toBorderWeight(int lineStyle) {
    	// Line style 4 maps to weight 5, not 4. Unknown styles fall back to weight 1.
    	switch(lineStyle){
    	case 1:
    		return 1;
    	case 2:
    		return 2;
    	case 3:
    		return 3;
    	case 4:
    		return 5;
    	}
    	// 默认
    	return 1;
    }
    
    /**
     * Returns an align type corresponding
     * to a horizontal align.
     * @param horaln horizontal align
     * @return align type
     */
    public static int toAlignType(int horaln) {
    	// Horizontal aligns 0, 1 and 4 collapse to align type 1, and 2 and 6 collapse to 2.
    	// Unknown values default to 1.
    	switch(horaln){
    	case 0:
    	case 1:
    	case 4:
    		return 1;

    	case 2:
    	case 6:
    		return 2;
    		
    	case 3:
    		return 3;
    	case 5:
    		return 4;
    	}
    	// 默认
    	return 1;
    }
    
    /**
     * Returns a zero-based copy of a line style.
     * @param lineStyle line style 1 - 4
     * @return lineStyle - 1 or 0 if a line style is not recognized
     */
    public static int toZeroBased(int lineStyle) {
    	switch(lineStyle){
    	case 1:
    		return 0;
    	case 2:
    		return 1;
    	case 3:
    		return 2;
    	case 4:
    		return  3;
    	}
    	// 默认
    	return 0;
    }
    
    /**
     * Returns a one-based copy of a line style.
     * @param lineStyle line style 0 - 3
     * @return lineStyle + 1 or 1 if a line style is not recognized
     */
    public static int toOneBased(int lineStyle) {
    	switch(lineStyle){
    	case 0:
    		return 1;
    	case 1:
    		return 2;
    	case 2:
    		return 3;
    	case 3:
    		return  4;
    	}
    	// 默认
    	return 1;
    }
    
    @Override  
    public String toString() {  
        return super.toString();  
    }
}
