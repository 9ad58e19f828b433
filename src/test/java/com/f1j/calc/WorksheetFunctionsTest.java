package com.f1j.calc;

import static org.junit.Assert.assertEquals;

import com.f1j.swing.engine.ss.JBook;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The function families through a component as a caller uses it: each formula goes into a cell
 * of a JBook and its value is read back. Values are checked by number and type; error cells
 * (type 4) hold the error code as their number: 2 #DIV/0!, 3 #VALUE!, 6 #NUM!, 7 #N/A.
 */
public class WorksheetFunctionsTest
{
	private JBook book;
	/**
	 * Formulas go from row 31 down, below the data; each check takes the next row.
	 */
	private int row = 30;

	@BeforeClass
	public static void headless()
	{
		// Headless, so a JBook can be made without a display.
		System.setProperty("java.awt.headless", "true");
	}

	/** A1:A5 = 1..5, B1:B5 = 2, 5, 8, 8, 11, and a small table Tree/Height/Profit in D1:F5. */
	private JBook data() throws Exception
	{
		book = new JBook();
		double[] b = {2, 5, 8, 8, 11};
		for (int i = 0; i < 5; i++)
		{
			book.setNumber(i, 0, i + 1);
			book.setNumber(i, 1, b[i]);
		}
		String[][] table = {{"Tree", "Height", "Profit"}, {"Apple", "18", "105"}, {"Pear", "12", "96"},
			{"Apple", "14", "75"}, {"Cherry", "9", "76.8"}};
		for (int r = 0; r < table.length; r++)
			for (int c = 0; c < 3; c++)
				book.setEntry(r, 3 + c, table[r][c]);
		// H1:H2 is a criteria block, Tree = apple, which matches both Apple rows.
		book.setEntry(0, 7, "Tree");
		book.setEntry(1, 7, "apple");
		return book;
	}

	private double num(String formula) throws Exception
	{
		book.setFormula(row, 0, formula);
		// Only the absolute type is checked: 1 number, 2 text, 3 logical, 4 error.
		assertEquals(formula, 1, Math.abs(book.getType(row, 0)));
		return book.getNumber(row++, 0);
	}

	private String text(String formula) throws Exception
	{
		book.setFormula(row, 0, formula);
		assertEquals(formula, 2, Math.abs(book.getType(row, 0)));
		return book.getText(row++, 0);
	}

	private int error(String formula) throws Exception
	{
		book.setFormula(row, 0, formula);
		assertEquals(formula, 4, Math.abs(book.getType(row, 0)));
		return (int)book.getNumber(row++, 0);
	}

	private boolean logical(String formula) throws Exception
	{
		book.setFormula(row, 0, formula);
		assertEquals(formula, 3, Math.abs(book.getType(row, 0)));
		return book.getNumber(row++, 0) != 0;
	}

	/** Math, text, logical, lookup, date and information functions. */
	@Test
	public void coreFunctions() throws Exception
	{
		data();
		assertEquals(36526, num("DATE(2000,1,1)"), 0);
		assertEquals(0.5, num("TIME(12,0,0)"), 1e-12);
		// Jan 31 counts as day 30, so two 30-day months: 60.
		assertEquals(60, num("DAYS360(DATE(2000,1,31),DATE(2000,3,31))"), 0);
		// Type 2 counts Monday as 1; 1 Jan 2000 was a Saturday, so 6.
		assertEquals(6, num("WEEKDAY(DATE(2000,1,1),2)"), 0);
		// SEARCH ignores case and finds l at 3; FIND does not ignore case, so #VALUE!.
		assertEquals(3, num("SEARCH(\"L\",\"hello\")"), 0);
		assertEquals(3, error("FIND(\"L\",\"hello\")"));
		// Only the second "a" is replaced.
		assertEquals("aba", text("SUBSTITUTE(\"aaa\",\"a\",\"b\",2)"));
		assertEquals(3, error("MID(\"abc\",2,-1)"));
		assertEquals(3, error("LEFT(\"abc\",-1)"));
		assertEquals(1, num("IF(TRUE,1)"), 0);
		assertEquals(true, logical("ISREF(A1)"));
		assertEquals(true, logical("\"a\"=\"A\""));
		// Type -1 looks through a descending list; 7 is the fourth.
		assertEquals(4, num("MATCH(7,{10,9,8,7,6},-1)"), 0);
		assertEquals(3, num("INDEX({1,2;3,4},2,1)"), 0);
		// Outside the array or range the result is #REF!, code 4.
		assertEquals(4, error("INDEX({1,2;3,4},3)"));
		assertEquals(4, error("INDEX(A1:A5,7)"));
		// A number is not a range, so SUMIF gives #VALUE!.
		assertEquals(3, error("SUMIF(1,\">1\")"));
		assertEquals(96, num("VLOOKUP(\"pear\",D2:F5,3,FALSE)"), 1e-9);
		// 1*2 + 2*5 + 3*8 = 36, plus 1 + 2 from a single array: 39.
		assertEquals(39, num("SUMPRODUCT(A1:A3,B1:B3)+SUMPRODUCT(A1:A2)"), 0);
		assertEquals(6, num("SUM(INDIRECT(\"A1:A3\"))"), 0);
		assertEquals(2, num("COUNTIF(D2:D5,\"apple\")"), 0);
	}

	/** MATCH with type 0 and a text value matches the whole text with the wildcards ? * and ~. */
	@Test
	public void matchWildcards() throws Exception
	{
		data();
		// c* matches Cherry in row 5, p??r matches Pear in row 3, ~* matches a literal *, and pea
		// matches no whole text: #N/A.
		assertEquals(5, num("MATCH(\"c*\",D1:D5,0)"), 0);
		assertEquals(3, num("MATCH(\"p??r\",D1:D5,0)"), 0);
		assertEquals(2, num("MATCH(\"~*\",{\"a\",\"*\"},0)"), 0);
		assertEquals(7, error("MATCH(\"pea\",D1:D5,0)"));
	}

	/** Operators in an array argument (SUMPRODUCT) work cell by cell; in SUM's they intersect. */
	@Test
	public void operatorsInArrayArguments() throws Exception
	{
		data();
		// 2 * 15 = 30; B where A > 2 is 8 + 8 + 11 = 27; -- turns TRUE and FALSE into 1 and 0,
		// giving 3.
		assertEquals(30, num("SUMPRODUCT(A1:A5*2)"), 0);
		assertEquals(27, num("SUMPRODUCT((A1:A5>2)*B1:B5)"), 0);
		assertEquals(3, num("SUMPRODUCT(--(A1:A5>2))"), 0);
		// A1:A5 meets the formula's row outside the range, so #VALUE!.
		assertEquals(3, error("SUM(A1:A5*2)"));
	}

	/** An unknown function reads back as typed and is #NAME?. */
	@Test
	public void unknownFunction() throws Exception
	{
		data();
		assertEquals(5, error("SUM(NOSUCHFN(2),1)"));
		assertEquals("SUM(NOSUCHFN(2),1)", book.getFormula(row - 1, 0));
	}

	/** Logical values in an array constant count in AND and OR. */
	@Test
	public void logicalsInArrayConstants() throws Exception
	{
		data();
		assertEquals(true, logical("AND({TRUE,TRUE})"));
		assertEquals(false, logical("OR({FALSE,FALSE})"));
	}

	/** A function of single values runs on each element in SUMPRODUCT and array formulas. */
	@Test
	public void functionsOverArrays() throws Exception
	{
		data();
		// 2 + 1 + 0 + 1 + 2 = 6.
		assertEquals(6, num("SUMPRODUCT(ABS(A1:A5-3))"), 0);
		com.f1j.spreadsheet.Sheet sheet = book.getBook().getSheet(0);
		sheet.setArrayFormula(row, 0, row, 0, "SUM(IF(A1:A5>2,A1:A5))");
		// A2 fails the test, so I2 holds FALSE (type 3) and I3 holds 3; the SUM above is 3 + 4 + 5
		// = 12.
		sheet.setArrayFormula(0, 8, 4, 8, "IF(A1:A5>2,A1:A5)");
		book.recalc();
		assertEquals(12, book.getNumber(row, 0), 0);
		assertEquals(3, Math.abs(book.getType(1, 8)));
		assertEquals(3, book.getNumber(2, 8), 0);
	}

	/** A union of references that is not one block keeps its blocks. */
	@Test
	public void unionsOfReferences() throws Exception
	{
		data();
		// A1 + B2 = 1 + 5.
		assertEquals(6, num("SUM((A1,B2))"), 0);
		assertEquals(2, num("AREAS((A1:B2,D1))"), 0);
		// The blocks overlap at A1, which counts twice: (1 + 2) + (1 + 2).
		assertEquals(6, num("SUM((A1:B1,A1:A2))"), 0);
		// Row 2 of the second block, B4:B5, is 11.
		assertEquals(11, num("INDEX((A1:A2,B4:B5),2,1,2)"), 0);
	}

	/** Statistics over ranges and arrays, and the regressions that predict. */
	@Test
	public void statisticalFunctions() throws Exception
	{
		data();
		assertEquals(3, num("MEDIAN(A1:A5)"), 0);
		assertEquals(2.5, num("PERCENTILE({1,2,3,4},0.5)"), 1e-12);
		assertEquals(4, num("QUARTILE(A1:A5,3)"), 1e-12);
		assertEquals(2, num("RANK(4,A1:A5)"), 0);
		assertEquals(3, num("LARGE({3,1,4},2)"), 0);
		assertEquals(3.152, num("KURT(1,2,3,4,10)"), 1e-9);
		// the least-squares line of B on A is 2.1 A + 0.5: 11 at the new x in A5, 13.1 at 6
		assertEquals(11, num("TREND(B1:B5,A1:A5,A5)"), 1e-9);
		assertEquals(13.1, num("FORECAST(6,B1:B5,A1:A5)"), 1e-9);
	}

	/** Distributions and the tests over array constants. */
	@Test
	public void distributionFunctions() throws Exception
	{
		data();
		assertEquals(0.9750021, num("NORMSDIST(1.96)"), 1e-6);
		assertEquals(0.3125, num("BINOMDIST(2,5,0.5,FALSE)"), 1e-12);
		assertEquals(0.0786496, num("ZTEST({1,2,3,4,5},2)"), 1e-6);
		assertEquals(0.0485669, num("TTEST({1,2,3,4},{2,4,6,9},2,1)"), 1e-6);
		assertEquals(0.0678892, num("CHITEST({10,20},{15,15})"), 1e-6);
	}

	/** Database functions with a criteria block (text criteria match regardless of case). */
	@Test
	public void databaseFunctions() throws Exception
	{
		data();
		// Apple profits 105 + 75 = 180; two Apple heights are numbers; DGET with two matches is
		// #NUM!.
		assertEquals(180, num("DSUM(D1:F5,\"Profit\",H1:H2)"), 1e-9);
		assertEquals(2, num("DCOUNT(D1:F5,2,H1:H2)"), 0);
		assertEquals(6, error("DGET(D1:F5,\"Profit\",H1:H2)"));
	}

	/** Loan, depreciation and bond functions; the bond dates come from DATE. */
	@Test
	public void financialFunctions() throws Exception
	{
		data();
		assertEquals(1073.6432460, num("PMT(0.05/12,360,-200000)"), 1e-6);
		assertEquals(100, num("SLN(1000,100,9)"), 1e-9);
		// (1000 - 100) * 9 / 45 = 180.
		assertEquals(180, num("SYD(1000,100,9,1)"), 1e-9);
		// The rate 1 - (100/1000)^(1/5), rounded to 0.369, on 1000.
		assertEquals(369, num("DB(1000,100,5,1)"), 1e-9);
		assertEquals(98.45, num("TBILLPRICE(DATE(2008,3,31),DATE(2008,6,1),0.09)"), 1e-9);
		assertEquals(4, num("COUPNUM(DATE(2007,1,25),DATE(2008,11,15),2,1)"), 0);
	}

	/** Complex numbers written as text, and conversions. */
	@Test
	public void engineeringFunctions() throws Exception
	{
		data();
		assertEquals("4+2i", text("IMSUM(\"3+4i\",\"1-2i\")"));
		// (3+4i)(1-2i) = 3 - 6i + 4i + 8 = 11 - 2i.
		assertEquals("11-2i", text("IMPRODUCT(\"3+4i\",\"1-2i\")"));
		assertEquals(5, num("IMABS(\"3+4i\")"), 1e-12);
		assertEquals(1.609344, num("CONVERT(1,\"mi\",\"km\")"), 1e-12);
	}

	/** The time of a date and time shows the minute it holds: 16:48 on a day, as alone. */
	@Test
	public void timeOfDateTime() throws Exception
	{
		data();
		// 0.7 of a day is 16.8 hours, 16:48.
		assertEquals("16:48", text("TEXT(45293.7,\"h:mm\")"));
		assertEquals("13:45:00", text("TEXT(DATE(2024,1,2)+TIME(13,45,0),\"h:mm:ss\")"));
	}

	/** RANK of each value of a range in SUMPRODUCT ranks each value: 5 + 4 + 2 + 2 + 1. */
	@Test
	public void rankOfEachValue() throws Exception
	{
		data();
		// Ranks of 2, 5, 8, 8, 11 from the top are 5, 4, 2, 2, 1.
		assertEquals(14, num("SUMPRODUCT(RANK(B1:B5,B1:B5))"), 0);
	}
}
