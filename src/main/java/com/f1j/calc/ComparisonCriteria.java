/*
 * Parses a criteria value such as ">=10" into an operator and an operand, then tests cell values
 * against it. setCriteria must run before matches. The scanner and value are reused across calls,
 * and clear resets them.
 */
package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.ParseCursor;

class ComparisonCriteria extends Obj {
   CellValue value = new CellValue();
   ParseCursor scanner;
   Group group;
   short op;
   /**
    * Indexes 0 to 5 are the codes op holds: 0 <=, 1 >=, 2 <>, 3 <, 4 =, 5 >. The loop takes the
    * first match in this order, so each two-character operator is tried before its one-character
    * prefix.
    */
   static final short[][] operatorCodes = {new short[]{'<', '='}, new short[]{'>', '='}, new short[]{'<', '>'}, new short[]{'<'}, new short[]{'='}, new short[]{'>'}};

   public void clear() {
      this.value.clear();
      this.scanner.clear();
   }

   ComparisonCriteria(Group group) {
      this.scanner = new ParseCursor(group);
      this.group = group;
   }

   void setCriteria(CellValue criteria) {
      // index into operatorCodes; 4 ("=") when the criteria has no operator prefix
      short parsedOp = 4;
      // Numeric criteria always mean equality with that number. Text is scanned for an operator
      // and the rest is parsed as a value. If parsing fails, nothing left gives an empty value and
      // anything else is kept as text, e.g. ">=10" gives op 1 and value 10.
      if(!criteria.isNumber()) {
         this.scanner.setText(criteria.text);
         short index = 0;

         while(true) {
            if(index < 6) {
               if(!this.scanner.matchWeights(operatorCodes[index])) {
                  ++index;
                  continue;
               }

               parsedOp = index;
            }

            if(!this.value.parse(this.group, this.scanner, null)) {
               if(this.value.text == null && this.scanner.remaining() == 0) {
                  this.value.setEmpty();
               } else {
                  this.value.setFromChars(this.scanner);
               }
            }
            break;
         }
      } else {
         this.value.setNumber(criteria.number);
      }

      this.op = parsedOp;
   }

   boolean matches(CellValue cell, boolean strictText) {
      // Empty cells never match, not even under "<>". Cells of a different type match only under
      // "<>", and with strictText that also needs the criteria of type 1 and the cell of type 2.
      if(cell.isEmpty()) {
         return false;
      } else if(cell.type != this.value.type) {
         return strictText?this.op == 2 && this.value.type == 1 && cell.type == 2:this.op == 2;
      } else {
         int result = cell.compareValue(this.group, this.value);
         switch(this.op) {
         case 0:
            return result <= 0;
         case 1:
            return result >= 0;
         case 2:
            return result != 0;
         case 3:
            return result < 0;
         case 4:
            return result == 0;
         default:
            return result > 0;
         }
      }
   }
}
