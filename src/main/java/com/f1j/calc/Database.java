package com.f1j.calc;

import com.f1j.spreadsheet.DataBase;

/**
 * The engine's database for a book's data operations (FormulaEngine.createDatabase).
 */
class Database extends Base implements DataBase {
}
