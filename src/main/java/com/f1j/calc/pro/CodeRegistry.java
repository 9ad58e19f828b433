package com.f1j.calc.pro;

import com.f1j.calc.CalcEngine;
import com.f1j.calc.CellRefToken;
import com.f1j.calc.ParseOutput;

/**
 * The formula engine that compiles formulas: its builder (FormulaCompiler) folds operators and
 * one-argument functions into the references and numbers they apply to. It is the first engine
 * Cache tries to load; the token classes the compiler folds into are listed here.
 */
public class CodeRegistry extends CalcEngine {
   /**
    * The token classes the compiler folds into, held as Class objects.
    */
   static final Class cellRefClass = CellRefToken.class;
   static final Class valueRefClass = ValueRefToken.class;
   static final Class relativeValueRefClass = RelativeValueRefToken.class;
   static final Class numberClass = NumberPtg.class;

   public CodeRegistry() {
   }

   /**
    * Every formula this engine parses goes through FormulaCompiler, which does the folding.
    */
   protected ParseOutput newParseOutput() {
      return new FormulaCompiler(this);
   }
}
