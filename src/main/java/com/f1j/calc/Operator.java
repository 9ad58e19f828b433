/*
 * Registry of formula operators kept as a linked list, built once in the static block. Each
 * constructor pushes onto head, so find walks from the last one registered and returns null for an
 * unknown opcode. write renders an operator into the writer's stack of text buffers.
 */
package com.f1j.calc;

import com.quavivan.util.TextBuffer;

public class Operator extends Base {
   public short opcode;
   Operator next;
   char[] symbol;
   byte precedence;
   boolean rangeOp;
   boolean prefix;
   boolean postfix;
   static Operator head;

   public static Operator find(short opcode) {
      Operator op = head;

      while(op.opcode != opcode) {
         op = op.next;
         if(op == null) {
            break;
         }
      }

      return op;
   }

   /**
    * Prefix and postfix operators take one operand; all others take two.
    */
   public int getArity() {
      return !this.prefix && !this.postfix?2:1;
   }

   public static void write(short opcode, FormulaWriter writer) {
      Operator op = find(opcode);
      // Opcode 16 uses the writer's separator characters instead of the fixed ",".
      char[] text = opcode == 16?writer.separatorBuffer:op.symbol;
      TextBuffer buffer = writer.buffers[writer.row2];
      // Postfix symbols follow the operand and others are inserted before it. E.g. with buffers A1
      // and B1 and row2 at B1, opcode 3 gives +B1, then row2 drops back and the result is A1+B1.
      if(op.postfix) {
         buffer.appendChars(text, 0, text.length);
      } else {
         buffer.insertChars(text, 0, 0, text.length);
         if(!op.prefix) {
            // binary: the right operand, now prefixed by the symbol, is appended to the left operand
            --writer.row2;
            writer.buffers[writer.row2].append(buffer);
         }
      }

   }

   private Operator(String symbol, short opcode, int precedence) {
      this.symbol = symbol.toCharArray();
      this.opcode = opcode;
      this.precedence = (byte)precedence;
      this.next = head;
      head = this;
   }

   static {
      (new Operator(":", (short)17, 0)).rangeOp = true;
      (new Operator(" ", (short)15, 1)).rangeOp = true;
      (new Operator(",", (short)16, 2)).rangeOp = true;
      (new Operator("%", (short)20, 4)).postfix = true;
      (new Operator("-", (short)19, 3)).prefix = true;
      (new Operator("+", (short)18, 3)).prefix = true;
      new Operator(">", (short)13, 9);
      new Operator("<", (short)9, 9);
      new Operator("<>", (short)14, 9);
      new Operator(">=", (short)12, 9);
      new Operator("=", (short)11, 9);
      new Operator("<=", (short)10, 9);
      new Operator("&", (short)8, 8);
      new Operator("^", (short)7, 5);
      new Operator("/", (short)6, 6);
      new Operator("*", (short)5, 6);
      // Binary minus and plus; opcodes 19 and 18 above are their prefix forms with the same
      // symbols, told apart by the prefix flag.
      new Operator("-", (short)4, 7);
      new Operator("+", (short)3, 7);
   }
}
