/*
 * Computes spreadsheet financial and date functions: accrued interest, French-style depreciation,
 * coupon schedule queries, cumulative loan interest and principal, discount and bond price or
 * yield, T-bill measures, month shifts and year fractions. The no-argument constructor builds one
 * instance per function, each with a numeric id. invokeStack switches on that id, reads arguments
 * positionally from the CalcContext operand chain, checks them, and writes either a number or
 * error code 6 into the first operand. The helpers share DateTime scratch objects and the
 * frequency, basis and coupon fields held in CalcContext, and they overwrite them. Each caller
 * must therefore load settlementDate, maturityDate, frequency and basis before calling a coupon
 * helper. Coupon day counts build on findPrevCoupon and advanceCoupon.
 */
package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.DateTime;

/**
 * Every instance has the same behaviour and differs only in functionId, so adding a function means
 * adding both a constructor entry and a matching case label in invokeStack.
 */
public class FinancialFunction extends FormulaFunction {
    /**
     * Chooses the case in invokeStack's switch. It is set only by the public constructor, and each
     * id used below must have its own case label.
     */
    byte functionId;
    
    /**
     * Creates one FinancialFunction per supported function and gives each the same value-argument,
     * array-argument and macroFlags settings. The local variable is reassigned each time, so any
     * lasting reference to an instance must come from code outside this class.
     */
    FinancialFunction () {
	// init functions
	FormulaFunction func;
	
	// Constructor arguments are id, display name, name id, and the minimum and maximum argument
	// counts. Here ACCRINT accepts 6 or 7 arguments, and the seventh is read as the basis in
	// invokeStack.
	func = new FinancialFunction((byte) 0, "Accrint", (0x40000000 | 0x125), 6, 7);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;
	
	func = new FinancialFunction((byte) 1, "Accrintm", (0x40000000 | 0x126), 3, 5);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 2, "Amordegrc", (0x40000000 | 0x127), 6, 7);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 3, "Amorlinc", (0x40000000 | 0x128), 6, 7);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 4, "Coupdaybs", (0x40000000 | 0x129), 3, 4);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 5, "Coupdays", (0x40000000 | 0x12A), 3, 4);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 6, "Coupdaysnc", (0x40000000 | 0x12B), 3, 4);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 7, "Coupncd", (0x40000000 | 0x12C), 3, 4);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 8, "Coupnum", (0x40000000 | 0x12D), 3, 4);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 9, "Couppcd", (0x40000000 | 0x12E), 3, 4);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	// CUMIPMT and CUMPRINC take exactly 6 arguments, so invokeStack never reads a basis operand
	// for them.
	func = new FinancialFunction((byte) 10, "Cumipmt", (0x40000000 | 0x12F), 6, 6);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 11, "Cumprinc", (0x40000000 | 0x130), 6, 6);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 12, "Disc", (0x40000000 | 0x131), 4, 5);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	// Ids do not have to follow name-id order. DURATION is id 13, and its case label comes after
	// EFFECT's in the switch. Only the match between id and case label matters.
	func = new FinancialFunction((byte) 13, "Duration", (0x40000000 | 0x134), 5, 6);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 14, "Effect", (0x40000000 | 0x135), 2, 2);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 15, "Intrate", (0x40000000 | 0x137), 4, 5);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 16, "Mduration", (0x40000000 | 0x138), 5, 6);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 17, "Nominal", (0x40000000 | 0x139), 2, 2);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 18, "Oddfprice", (0x40000000 | 0x13A), 8, 9);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 19, "Oddfyield", (0x40000000 | 0x13B), 8, 9);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 20, "Oddlprice", (0x40000000 | 0x13C), 7, 8);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 21, "Oddlyield", (0x40000000 | 0x13D), 7, 8);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 22, "Price", (0x40000000 | 0x13E), 6, 7);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 23, "Pricedisc", (0x40000000 | 0x13F), 4, 5);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 24, "Pricemat", (0x40000000 | 0x140), 5, 6);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 25, "Received", (0x40000000 | 0x141), 4, 5);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 26, "Tbilleq", (0x40000000 | 0x142), 3, 3);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 27, "Tbillprice", (0x40000000 | 0x143), 3, 3);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 28, "Tbillyield", (0x40000000 | 0x144), 3, 3);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 29, "Yield", (0x40000000 | 0x147), 6, 7);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 30, "Yielddisc", (0x40000000 | 0x148), 4, 5);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	func = new FinancialFunction((byte) 31, "Yieldmat", (0x40000000 | 0x149), 5, 6);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;

	// The three date functions reuse the same flag settings as the financial ones even though
	// their name ids come from a different range.
	func = new FinancialFunction((byte) 32, "Edate", (0x40000000 | 0x0F8), 2, 2);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;
	
	func = new FinancialFunction((byte) 33, "Eomonth", (0x40000000 | 0x0F9), 2, 2);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;
	
	func = new FinancialFunction((byte) 34, "YearFrac", (0x40000000 | 0x0FC), 2, 3);
	func.setAllValueArgs();
	func.setAllArrayArgs();
	func.macroFlags = 4128;
    }
    
    /**
     * Stores the dispatch id. The remaining fixed arguments are passed unchanged to the
     * FormulaFunction constructor.
     */
    public FinancialFunction (byte id, String funcName, int nameId, int nargMin, int nargMax) {
	super(funcName, nameId, true, 0xFF, nargMin, nargMax, (short) -1);
	this.functionId = id;
    }
    
    
    /**
     * nArgs is the number of arguments actually supplied, within the registered range. Every
     * branch writes its result into the first operand, so that slot ends up holding the function
     * value. Bad values produce error 6 through setError. An operand that fails resolveNumber
     * instead leads to c.rejectArgs(nArgs), which leaves the result handling to that call.
     */
    public void invokeStack(CalcContext c, int nArgs) {
	// set for CUMPRINC, which sums the principal instead of the interest
	int accMonthly = 0;
	
	// The switch has no default, so an unknown id leaves the operands as they are.
	switch (functionId) {
	case 0: // ACCRINT
	    // Only the first four arguments are evaluated here. Par (which may be empty), frequency
	    // and basis are each resolved on their own later so that an empty par can fall back to its
	    // default.
	    if (c.evaluateArgs(4)) {
		Operand x = c.firstArg(), v = x;
		int issue = (int) v.getNumber();
		int firstInterest = (int) (v = v.next()).getNumber();
		int settlement = (int) (v = v.next()).getNumber();
		// All three dates must decode, and issue must come strictly before settlement. Otherwise
		// the accrual loop below would have nothing to sum.
		if (!c.issueDate.numberToDate(issue, 0) || !c.interestDate.numberToDate(firstInterest, 0) || !c.settlementDate.numberToDate(settlement, 0)
		    || issue >= settlement) {
		    x.setError((short) 6);
		    break;
		}
		double rate = (v = v.next()).getNumber();
		// Default par value, used when the fifth operand is empty.
		double nam = 1000;
		if (!(v = v.next()).isEmpty()) {
		    if (!v.resolveNumber(c)) {
			c.rejectArgs(nArgs);
			break;
		    }
		    nam = v.getNumber();
		}
		if (!(v = v.next()).resolveNumber(c)) {
		    c.rejectArgs(nArgs);
		    break;
		}
		int nFreq = (int) v.getNumber();
		int nBasis = 0;
		if (nArgs == 7) {
		    if (!(v = v.next()).resolveNumber(c)) {
			c.rejectArgs(nArgs);
			break;
		    }
		    nBasis = (int) v.getNumber();
		}
		// Rate and par must be positive, basis must be 0 to 4, and frequency must be 1, 2 or 4 so
		// that 12 / frequency is a whole number of months.
		if (rate <= 0 || nam <= 0 || (nBasis < 0 || nBasis > 4) || (nFreq != 1 && nFreq != 2 && nFreq != 4)) {
		    x.setError((short) 6);
		} else {
		    // maturityDate serves only as the anchor for the coupon schedule here. If the first
		    // interest date falls after settlement it is the anchor. Otherwise the anchor is the
		    // first interest month and day in the year after settlement.
		    if (c.interestDate.m_nNumber > c.settlementDate.m_nNumber) {
			c.maturityDate.numberToDate((int) c.interestDate.m_nNumber, 0);
		    } else {
			c.maturityDate.m_nYear = (short) (c.settlementDate.m_nYear + 1);
			c.maturityDate.m_nMonth = c.interestDate.m_nMonth;
			c.maturityDate.m_nDay = c.interestDate.m_nDay;
			// Feb 29 cannot be carried into a non-leap year, so it becomes Feb 28.
			if (!DateTime.isLeapYear(c.maturityDate.m_nYear) && c.maturityDate.m_nMonth == 2 && c.maturityDate.m_nDay == 29) {
			    c.maturityDate.m_nDay--;
			}
			c.maturityDate.dateToNumber();
		    }
		    // sum the coupon period fractions from issue up to settlement
		    double accrued = 0.0;
		    // Each pass adds the fraction of a coupon period from the current issueDate to the
		    // next coupon, then moves issueDate to that coupon. advanceCoupon writes into
		    // nextCouponDate, and the reference swap makes that object the new issueDate and
		    // recycles the old one as scratch. The swapped references stay in the context
		    // afterwards.
		    while (c.issueDate.m_nNumber < c.settlementDate.m_nNumber) {
			accrued += daysToNextCoupon(c.issueDate, c.maturityDate, nFreq, nBasis, c.resultDate) / couponDaysInPeriod(c.issueDate, c.maturityDate, nFreq, nBasis, c.resultDate);
			advanceCoupon(c.issueDate, c.maturityDate, nFreq, nBasis, c.nextCouponDate);
			DateTime temp = c.nextCouponDate;
			c.nextCouponDate = c.issueDate;
			c.issueDate = temp;
		    }
		    // The last pass can step past settlement. The part of that final period still unearned
		    // at settlement is then subtracted, so only the days up to settlement count.
		    if (c.issueDate.m_nNumber > c.settlementDate.m_nNumber) {
			accrued -= daysToNextCoupon(c.settlementDate, c.maturityDate, nFreq, nBasis, c.resultDate) / couponDaysInPeriod(c.settlementDate, c.maturityDate, nFreq, nBasis, c.resultDate);
		    }
		    // Accrued is measured in coupon periods, so dividing by frequency turns it into years.
		    // For example, par 1000, rate 0.1, frequency 2 and 1.5 periods gives 1000 * 0.1 * 1.5
		    // / 2 = 75.
		    x.setNumber(nam * rate * accrued / nFreq);
		}
	    }
	    break;
	case 1: // ACCRINTM
	    // Only issue, settlement and rate are evaluated up front. Par and basis are optional and
	    // are resolved one at a time below.
	    if (c.evaluateArgs(3)) {
		Operand x = c.firstArg(), v = x;
		int issue = (int) v.getNumber();
		int date2 = (int) (v = v.next()).getNumber();
		int nBasis = 0;
		double nam = 1000;
		if (!c.issueDate.numberToDate(issue, 0) || !c.settlementDate.numberToDate(date2, 0) || issue >= date2) {
		    x.setError((short) 6);
		} else {
		    double rate = (v = v.next()).getNumber();
		    if (nArgs > 3) {
			if (!(v = v.next()).isEmpty()) {
			    if (v.resolveNumber(c)) {
				nam = v.getNumber();
			    } else {
				c.rejectArgs(nArgs);
				break;
			    }
			}
			if (nArgs > 4) {
			    if ((v = v.next()).resolveNumber(c)) {
				nBasis = (int) v.getNumber();
			    } else {
				c.rejectArgs(nArgs);
				break;
			    }
			}
		    }
		    if (rate <= 0 || nam <= 0 || (nBasis < 0 || nBasis > 4)) {
			x.setError((short) 6);
		    } else {
			// Interest is simple: par times rate times years. For example, 1000 * 0.05 * 0.5 years
			// = 25.
			double value = nam * rate * yearFraction(nBasis, c.issueDate, c.settlementDate, c.resultDate);
			x.setNumber(value);
		    }
		}
	    }
	    break;
	case 2: // AMORDEGRC
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		double dCost = v.getNumber();
		int date = (int) (v = v.next()).getNumber();
		int date2 = (int) (v = v.next()).getNumber();
		double nSalvage = (v = v.next()).getNumber();
		int pos = (int) (v = v.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		// nRate is the asset life in years, taken as the reciprocal of the depreciation rate. For
		// example, rate 0.15 gives a life of about 6.67.
		double nRate = 1.0 / rate;
		c.basis = 0;
		if (nArgs == 7) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		// A life below 3, or strictly between 4 and 5, is rejected. Basis 2 is rejected as well,
		// and the purchase date must come before the first period end.
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || pos < 0 || rate < 0 || nSalvage < 0 || dCost <= 0 || c.basis < 0 || c.basis == 2 || c.basis > 4 || !(nRate >= 3 && nRate <= 4 || nRate >= 5) || date >= date2) {
		    x.setError((short) 6);
		} else {
		    // The coefficient grows with life: 1.5 up to 4 years, 2.0 up to 6 years, and 2.5
		    // beyond that. A life of 6.67 therefore uses 2.5.
		    double rateFactor = nRate <= 4 ? 1.5 : nRate <= 6 ? 2.0 : 2.5;
		    double remValue;
		    double nIssue = yearFraction(c.basis, c.settlementDate, c.maturityDate, c.resultDate);
		    // actual/actual basis measures the first period against the length of the purchase year
		    nIssue = c.basis == 1 ? (date2 - date) / (DateTime.isLeapYear(c.settlementDate.m_nYear) ? 366.0 : 365.0) : nIssue;
		    int nPer = (int) nRate;
		    double value = 0;
		    // Walks the periods from 0 up to pos on a declining balance. Period 0 is prorated by
		    // nIssue, the period before the last takes half the remaining value, and period nPer
		    // takes everything left. For example, cost 2400, rate 0.15, nIssue 0.5 and factor 2.5
		    // gives 450 in period 0.
		    for (int i = 0; i <= pos; i++) {
			value = dCost * rate * ((i == 0) ? nIssue : 1.0) * rateFactor;
			if (i == nPer - 1) {
			    value = dCost * .5;
			} else if (i == nPer) {
			    value = dCost;
			}
			// Each period's amount is rounded to a whole unit before it is taken off the book
			// value.
			value = Math.round(value);
			remValue = dCost - value;
			// The book value tested here is the one at the start of the period, before this
			// period's amount is removed. Once it is below salvage, the result is 0.
			if (dCost < nSalvage) {
			    value = 0.0;
			    break;
			}
			dCost = remValue;
			if (i == pos) {
			    break;
			}
		    }
		    x.setNumber(value);
		}
	    }
	    break;
	case 3: // AMORLINC
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		double dCost = v.getNumber();
		int date = (int) (v = v.next()).getNumber();
		int date2 = (int) (v = v.next()).getNumber();
		double nSalvage = (v = v.next()).getNumber();
		int pos = (int) (v = v.next()).getNumber();
		double nRate = (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 7) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || pos < 0 || nRate < 0 || nSalvage < 0 || dCost <= 0 || c.basis < 0 || c.basis == 2 || c.basis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else {
		    // remValue is the running book value. Each period takes cost times rate, with the
		    // first period prorated by nIssue.
		    double remValue = dCost;
		    double value;
		    double nIssue = yearFraction(c.basis, c.settlementDate, c.maturityDate, c.resultDate);
		    nIssue = c.basis == 1 ? (date2 - date) / (DateTime.isLeapYear(c.settlementDate.m_nYear) ? 366.0 : 365.0) : nIssue;
		    // The loop ends at period pos or at the first non-positive charge. For example, cost
		    // 1000, rate 0.2, salvage 100 and nIssue 0.5 gives 100 in period 0, then 200 in
		    // periods 1 to 4, then 0 from period 5.
		    for (int i = 0; ; i++) {
			value = dCost * nRate * ((i == 0) ? nIssue : 1.0);
			remValue -= value;
			// When the book value would drop below salvage, this period's charge is cut so that
			// the value lands exactly on salvage. Any later period then yields 0 and stops the
			// loop.
			if (remValue < nSalvage) {
			    value -= nSalvage - remValue;
			}
			if (value <= 0) {
			    value = 0.0;
			    break;
			}
			if (i == pos) {
			    break;
			}
		    }
		    x.setNumber(value);
		}
	    }
	    break;
	case 4: // COUPDAYBS
	    // parseDateArgs loads settlementDate, maturityDate, frequency and basis into the context,
	    // or sets the error itself, so each COUP case only calls one helper.
	    if (parseDateArgs(c, nArgs)) {
		c.firstArg().setNumber(couponDaysBefore(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate));
	    }
	    break;
	case 5: // COUPDAYS
	    if (parseDateArgs(c, nArgs)) {
		c.firstArg().setNumber(couponDaysInPeriod(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate));
	    }
	    break;
	case 6: // COUPDAYSNC
	    if (parseDateArgs(c, nArgs)) {
		c.firstArg().setNumber(daysToNextCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate));
	    }
	    break;
	case 7: // COUPNCD
	    if (parseDateArgs(c, nArgs)) {
		// advanceCoupon leaves the next coupon date in resultDate, and its serial number becomes
		// the result.
		if (advanceCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate)) {
		    c.firstArg().setNumber(c.resultDate.m_nNumber);
		} else {
		    c.firstArg().setError((short) 6);
		}
	    }
	    break;
	case 8: // COUPNUM
	    if (parseDateArgs(c, nArgs)) {
		c.firstArg().setNumber(couponCount(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate));
	    }
	    break;
	case 9: // COUPPCD
	    if (parseDateArgs(c, nArgs)) {
		// findPrevCoupon leaves the last coupon on or before settlement in resultDate.
		if (findPrevCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate)) {
		    c.firstArg().setNumber(c.resultDate.m_nNumber);
		} else {
		    c.firstArg().setError((short) 6);
		}
	    }
	    break;
	// There is no break, so CUMPRINC runs the CUMIPMT code with the principal flag set.
	case 11: // CUMPRINC
	    accMonthly = 1;
	case 10: // CUMIPMT
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		double rate = v.getNumber();
		int nPeriod = (int) (v = v.next()).getNumber();
		double pv = (v = v.next()).getNumber();
		int nFirstPer = (int) (v = v.next()).getNumber();
		int nLastPer = (int) (v = v.next()).getNumber();
		int nPayType = (int) (v = v.next()).getNumber();
		// The test on c.basis reads whatever an earlier function left in the context, since
		// neither of these cases assigns it.
		if (rate <= 0 || pv <= 0 || nPeriod <= 0 || (nPayType != 0 && nPayType != 1) || c.basis < 0 || c.basis > 4 || nFirstPer < 1 || nLastPer < nFirstPer || nLastPer > nPeriod) {
		    x.setError((short) 6);
		} else {
		    // payment is given x as its output operand. If it did not set an error, x's number is
		    // read back as the constant periodic payment, which is negative for a positive present
		    // value.
		    LoanFunctions.payment(x, rate, nPeriod, pv, null, nPayType == 1);
		    if (!x.isError()) {
			double out = ((CellValue) (x)).number;
			double total = 0;
			// Rebuilds the amortization schedule from period 1 even when nFirstPer is later,
			// because each period's interest depends on the balance left by all earlier ones. Only
			// periods nFirstPer through nLastPer are added to the total.
			for (int i = 1; i <= nLastPer; i++) {
			    // The interest is the balance times the rate, negated to match the payment's sign.
			    // Under start-of-period payment the first period has no interest. For example, pv
			    // 1000, rate 0.01 and payment -100 give interest -10, principal -90, and a new
			    // balance of 910.
			    double value = nPayType == 1 && i == 1 ? 0 : -pv * rate;
			    double principal = out - value;
			    pv += principal;
			    if (i >= nFirstPer) {
				if (accMonthly != 0) {
				    total += principal;
				} else {
				    total += value;
				}
			    }
			}
			x.setNumber(total);
		    }
		}
	    }
	    break;
	case 12: // DISC
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		double price = (v = v.next()).getNumber();
		double pv = (v = v.next()).getNumber();
		int nBasis = 0;
		if (nArgs == 5) {
		    nBasis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || price <= 0 || pv <= 0 || nBasis < 0 || nBasis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else {
		    // The discount rate per year of face value is (redemption minus price) / (redemption *
		    // years). For example, price 97, redemption 100 and 0.5 years gives 3 / 50 = 0.06.
		    double value = (pv - price) / (pv * yearFraction(nBasis, c.settlementDate, c.maturityDate, c.resultDate));
		    x.setNumber(value);
		}
	    }
	    break;
	case 14: // EFFECT
	    if (c.evaluateArgs(2)) {
		Operand x = c.firstArg(), v = x;
		double rate = v.getNumber();
		int nPeriods = (int) (v = v.next()).getNumber();
		if (rate <= 0 || nPeriods < 1) {
		    x.setError((short) 6);
		} else {
		    // Compounds the nominal rate nPeriods times, after nPeriods has been truncated to an
		    // int. For example, 0.12 monthly gives 1.01^12 - 1 ≈ 0.1268.
		    rate = Math.pow(1.0 + rate / nPeriods, nPeriods) - 1.0;
		    x.setNumber(rate);
		}
	    }
	    break;
	case 13: // DURATION
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		double coupon = (v = v.next()).getNumber();
		double yld = (v = v.next()).getNumber();
		// Frequency and basis are stored in the context rather than in locals because
		// macaulayDuration reads them from c.
		c.frequency = (int) (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 6) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || coupon < 0 || yld < 0 ||
		    (c.frequency != 1 && c.frequency != 2 && c.frequency != 4) || c.basis < 0 || c.basis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else {
		    x.setNumber(macaulayDuration(c, coupon, yld));
		}
	    }
	    break;
	case 15: // INTRATE
	case 30: // YIELDDISC
	    // INTRATE and YIELDDISC share one formula: gain over investment per year. For example,
	    // investing 95 for a return of 100 over 0.5 years gives 5 / 47.5 ≈ 0.1053.
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		double invest = (v = v.next()).getNumber();
		double value = (v = v.next()).getNumber();
		int nBasis = 0;
		if (nArgs == 5) {
		    nBasis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || invest <= 0 || value <= 0 || nBasis < 0 || nBasis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else {
		    x.setNumber((value - invest) / (invest * yearFraction(nBasis, c.settlementDate, c.maturityDate, c.resultDate)));
		}
	    }
	    break;
	case 16: // MDURATION
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		double coupon = (v = v.next()).getNumber();
		double yld = (v = v.next()).getNumber();
		c.frequency = (int) (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 6) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || coupon < 0 || yld < 0 ||
		    (c.frequency != 1 && c.frequency != 2 && c.frequency != 4) || c.basis < 0 || c.basis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else {
		    // Modified duration is the Macaulay duration divided by 1 plus the yield per period.
		    x.setNumber(macaulayDuration(c, coupon, yld) / (1 + yld / c.frequency));
		}
	    }
	    break;
	case 17: // NOMINAL
	    if (c.evaluateArgs(2)) {
		Operand x = c.firstArg(), v = x;
		double effect = v.getNumber();
		double nPeriod = (v = v.next()).getNumber();
		// Truncates a positive period count toward zero. The upper bound keeps the value inside
		// the range of long, so the cast does not saturate.
		if (nPeriod < (9223372036854775808.) && nPeriod > 0) {
		    nPeriod = (long) nPeriod;
		}
		if (effect <= 0 || nPeriod < 1) {
		    x.setError((short) 6);
		} else {
		    // Reverses EFFECT. For example, effect 0.1268 with 12 periods gives about 0.12.
		    effect = nPeriod * (Math.pow(effect + 1.0, 1.0 / nPeriod) - 1.0);
		    x.setNumber(effect);
		}
	    }
	    break;
	case 18: // ODDFPRICE
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int settlement = (int) x.getNumber();
		int maturity = (int) (v = x.next()).getNumber();
		int issue = (int) (v = v.next()).getNumber();
		int firstCoupon = (int) (v = v.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		double yld = (v = v.next()).getNumber();
		double redemption = (v = v.next()).getNumber();
		c.frequency = (int) (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 9) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		// The dates must be ordered issue ≤ settlement < first coupon < maturity. After that,
		// prepareCoupon fills the coupon fields that priceAtYield reads.
		if (!c.settlementDate.numberToDate(settlement, 0) || !c.maturityDate.numberToDate(maturity, 0) || !c.issueDate.numberToDate(issue, 0) || !c.interestDate.numberToDate(firstCoupon, 0)
		    || rate < 0 || yld < 0 || redemption <= 0 || (c.frequency != 1 && c.frequency != 2 && c.frequency != 4)
		    || c.basis < 0 || c.basis > 4 || issue > settlement || settlement >= firstCoupon || firstCoupon >= maturity) {
		    x.setError((short) 6);
		} else if (!prepareCoupon(c, 1)) {
		    x.setError((short) 6);
		} else {
		    x.setNumber(priceAtYield(c, rate, yld, redemption, 1));
		}
	    }
	    break;
	case 19: // ODDFYIELD
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int settlement = (int) x.getNumber();
		int maturity = (int) (v = x.next()).getNumber();
		int issue = (int) (v = v.next()).getNumber();
		int firstCoupon = (int) (v = v.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		double price = (v = v.next()).getNumber();
		double redemption = (v = v.next()).getNumber();
		c.frequency = (int) (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 9) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(settlement, 0) || !c.maturityDate.numberToDate(maturity, 0) || !c.issueDate.numberToDate(issue, 0) || !c.interestDate.numberToDate(firstCoupon, 0)
		    || rate < 0 || price <= 0 || redemption <= 0 || (c.frequency != 1 && c.frequency != 2 && c.frequency != 4)
		    || c.basis < 0 || c.basis > 4 || issue > settlement || settlement >= firstCoupon || firstCoupon >= maturity) {
		    x.setError((short) 6);
		} else if (prepareCoupon(c, 1)) {
		    x.setNumber(solveYield(c, rate, price, redemption, 1));
		} else {
		    x.setError((short) 6);
		}
	    }
	    break;
	case 20: // ODDLPRICE
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int settlement = (int) x.getNumber();
		int maturity = (int) (v = x.next()).getNumber();
		int lastInterest = (int) (v = v.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		double yld = (v = v.next()).getNumber();
		double redemption = (v = v.next()).getNumber();
		c.frequency = (int) (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 8) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		// Requires last interest ≤ settlement < maturity. oddPriceOrYield walks the odd last
		// period itself, so prepareCoupon is not needed here.
		if (!c.settlementDate.numberToDate(settlement, 0) || !c.maturityDate.numberToDate(maturity, 0) || !c.interestDate.numberToDate(lastInterest, 0)
		    || rate < 0 || yld < 0 || redemption <= 0 || (c.frequency != 1 && c.frequency != 2 && c.frequency != 4)
		    || c.basis < 0 || c.basis > 4 || lastInterest > settlement || settlement >= maturity) {
		    x.setError((short) 6);
		} else {
		    x.setNumber(oddPriceOrYield(c, 0, redemption, rate, yld));
		}
	    }
	    break;
	case 21: // ODDLYIELD
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int settlement = (int) x.getNumber();
		int maturity = (int) (v = x.next()).getNumber();
		int lastInterest = (int) (v = v.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		double price = (v = v.next()).getNumber();
		double redemption = (v = v.next()).getNumber();
		c.frequency = (int) (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 8) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(settlement, 0) || !c.maturityDate.numberToDate(maturity, 0) || !c.interestDate.numberToDate(lastInterest, 0)
		    || rate < 0 || price <= 0 || redemption <= 0 || (c.frequency != 1 && c.frequency != 2 && c.frequency != 4)
		    || c.basis < 0 || c.basis > 4 || lastInterest > settlement || settlement >= maturity) {
		    x.setError((short) 6);
		} else {
		    x.setNumber(oddPriceOrYield(c, 1, redemption, rate, price));
		}
	    }
	    break;
	case 22: // PRICE
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int settlement = (int) x.getNumber();
		int maturity = (int) (v = x.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		// Despite its name, value holds the yield argument here.
		double value = (v = v.next()).getNumber();
		double redemption = (v = v.next()).getNumber();
		c.frequency = (int) (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 7) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(settlement, 0) || !c.maturityDate.numberToDate(maturity, 0) || rate < 0 || value < 0 || redemption <= 0
		    || (c.frequency != 1 && c.frequency != 2 && c.frequency != 4) || c.basis < 0 || c.basis > 4 || settlement >= maturity) {
		    x.setError((short) 6);
		} else if (prepareCoupon(c, 0)) {
		    x.setNumber(priceAtYield(c, rate, value, redemption, 0));
		} else {
		    x.setError((short) 6);
		}
	    }
	    break;
	case 23: // PRICEDISC
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		double discount = (v = v.next()).getNumber();
		double redemption = (v = v.next()).getNumber();
		int nBasis = 0;
		if (nArgs == 5) {
		    nBasis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || discount <= 0 || redemption <= 0
		    || nBasis < 0 || nBasis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else {
		    // The price is redemption less the discount earned over the term. For example, 100 -
		    // 0.05 * 100 * 0.5 = 97.5.
		    x.setNumber(redemption - discount * redemption * yearFraction(nBasis, c.settlementDate, c.maturityDate, c.resultDate));
		}
	    }
	    break;
	case 24: // PRICEMAT
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		int issue = (int) (v = v.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		double value = (v = v.next()).getNumber();
		int nBasis = 0;
		if (nArgs == 6) {
		    nBasis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || !c.issueDate.numberToDate(issue, 0)
		    || rate < 0 || value < 0 || nBasis < 0 || nBasis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else {
		    double nIssue = yearFraction(nBasis, c.settlementDate, c.maturityDate, c.resultDate);
		    double value2 = yearFraction(nBasis, c.issueDate, c.maturityDate, c.resultDate);
		    double value3 = yearFraction(nBasis, c.issueDate, c.settlementDate, c.resultDate);
		    // Works per 100 of face: the value at maturity including interest since issue,
		    // discounted at the yield over the settlement-to-maturity term, minus the interest
		    // already accrued from issue to settlement.
		    x.setNumber((100.0 + value2 * rate * 100.0) / (1.0 + nIssue * value) - value3 * rate * 100.0);
		}
	    }
	    break;
	case 25: // RECEIVED
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		double invest = (v = v.next()).getNumber();
		double discount = (v = v.next()).getNumber();
		int nBasis = 0;
		if (nArgs == 5) {
		    nBasis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || invest <= 0 || discount <= 0
		    || nBasis < 0 || nBasis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else {
		    // Grows the investment by the discount over the term. For example, 1000 / (1 - 0.1 *
		    // 0.5) ≈ 1052.63.
		    x.setNumber(invest / (1.0 - discount * yearFraction(nBasis, c.settlementDate, c.maturityDate, c.resultDate)));
		}
	    }
	    break;
	case 26: // TBILLEQ
	    // parseBillArgs puts the third argument in c.billValue. It is a discount rate for TBILLEQ
	    // and TBILLPRICE and a price for TBILLYIELD.
	    if (parseBillArgs(c, c.settlementDate, c.maturityDate, c.resultDate)) {
		// Converts a discount rate to a bond-equivalent yield over the actual day count. For
		// example, discount 0.05 over 180 days gives 18.25 / 351 ≈ 0.052.
		c.firstArg().setNumber(365 * c.billValue / (360 - c.billValue * (c.maturityDate.m_nNumber - c.settlementDate.m_nNumber)));
	    }
	    break;
	case 27: // TBILLPRICE
	    if (parseBillArgs(c, c.settlementDate, c.maturityDate, c.resultDate)) {
		// For example, discount 0.05 over 180 days gives 100 * (1 - 0.025) = 97.5.
		c.firstArg().setNumber(100 * (1.0 - c.billValue * (c.maturityDate.m_nNumber - c.settlementDate.m_nNumber) / 360.0));
	    }
	    break;
	case 28: // TBILLYIELD
	    if (parseBillArgs(c, c.settlementDate, c.maturityDate, c.resultDate)) {
		// For example, price 98 over 180 days gives (2 / 98) * 2 ≈ 0.0408.
		c.firstArg().setNumber(((100.0 - c.billValue) / c.billValue) * (360 / (c.maturityDate.m_nNumber - c.settlementDate.m_nNumber)));
	    }
	    break;
	case 29: // YIELD
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		double value = (v = v.next()).getNumber();
		double redemption = (v = v.next()).getNumber();
		c.frequency = (int) (v = v.next()).getNumber();
		c.basis = 0;
		if (nArgs == 7) {
		    c.basis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || rate < 0 || value <= 0 || redemption <= 0
		    || (c.frequency != 1 && c.frequency != 2 && c.frequency != 4) || c.basis < 0 || c.basis > 4 || date >= date2) {
		    x.setError((short) 6);
		} else if (prepareCoupon(c, 0)) {
		    // prepareCoupon with flag 0 must succeed first, because solveYield prices the bond
		    // through priceAtYield using the fields it sets.
		    x.setNumber(solveYield(c, rate, value, redemption, 0));
		} else {
		    x.setError((short) 6);
		}
	    }
	    break;
	case 31: // YIELDMAT 
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = x.next()).getNumber();
		int issue = (int) (v = v.next()).getNumber();
		double rate = (v = v.next()).getNumber();
		double price = (v = v.next()).getNumber();
		int nBasis = 0;
		if (nArgs == 6) {
		    nBasis = (int) (v = v.next()).getNumber();
		}
		if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || !c.issueDate.numberToDate(issue, 0)
		    || rate < 0 || price <= 0 || nBasis < 0 || nBasis > 4 || issue >= date || date >= date2) {
		    x.setError((short) 6);
		} else {
		    double value = yearFraction(nBasis, c.issueDate, c.maturityDate, c.resultDate);
		    double value2 = yearFraction(nBasis, c.issueDate, c.settlementDate, c.resultDate);
		    // Return at maturity per 100 of face divided by the cost at settlement including
		    // accrued interest, minus 1, then scaled to one year.
		    x.setNumber(1.0 / (value - value2) * ((100.0 + value * rate * 100.0) / (price + value2 * rate * 100.0) - 1.0));
		}
	    }
	    break;
	case 32: // EDATE
	    // addMonths leaves the shifted date in resultDate, or sets the error itself.
	    if (addMonths(c, c.resultDate)) {
		c.firstArg().setNumber(c.resultDate.m_nNumber);
	    }
	    break;
	case 33: // EOMONTH
	    if (addMonths(c, c.resultDate)) {
		// Moves the shifted date to the last day of its month. For example, Jan 31 shifted by 1
		// becomes Feb 28, or Feb 29 in a leap year.
		c.resultDate.m_nDay = DateTime.getDaysInMonth(c.resultDate.m_nMonth, c.resultDate.m_nYear);
		c.resultDate.dateToNumber();
		c.firstArg().setNumber(c.resultDate.m_nNumber);
	    }
	    break;
	case 34: // YEARFRAC
	    if (c.evaluateArgs(nArgs)) {
		Operand x = c.firstArg(), v = x;
		int date = (int) x.getNumber();
		int date2 = (int) (v = v.next()).getNumber();
		int nBasis = 0;
		if (nArgs == 3) {
		    nBasis = (int) (v = v.next()).getNumber();
		}
		if (!c.issueDate.numberToDate(date, 0) || !c.settlementDate.numberToDate(date2, 0) || nBasis < 0 || nBasis > 4) {
		    x.setError((short) 6);
		} else {
		    // yearFraction expects the earlier date first. Swapping the context's DateTime
		    // references arranges that. The swapped references stay in the context afterwards.
		    if (date >= date2) {
			int temp = date;
			temp = date2;
			date2 = temp;
			DateTime temp2 = c.issueDate;
			c.issueDate = c.settlementDate;
			c.settlementDate = temp2;
		    }
		    x.setNumber(yearFraction(nBasis, c.issueDate, c.settlementDate, c.resultDate));
		}
	    }
	    break;
	}
    }
    
    /**
     * Shared argument loader for the six COUP functions. It returns true only after
     * settlementDate, maturityDate, frequency and basis are set and valid. It returns false either
     * when evaluateArgs fails or after setting error 6.
     */
    private boolean parseDateArgs(CalcContext c, int nArgs) {
	if (c.evaluateArgs(nArgs)) {
	    Operand x = c.firstArg(), v = x;
	    int date = (int) x.getNumber();
	    int date2 = (int) (v = x.next()).getNumber();
	    c.frequency = (int) (v = v.next()).getNumber();
	    c.basis = 0;
	    if (nArgs == 4) {
		c.basis = (int) (v = v.next()).getNumber();
	    }
	    // Besides the range checks, settlement must come before maturity and be at least serial 1.
	    if (!c.settlementDate.numberToDate(date, 0) || !c.maturityDate.numberToDate(date2, 0) || (c.frequency != 1 && c.frequency != 2 && c.frequency != 4) || c.basis < 0 || c.basis > 4 || date >= date2
		|| date < 1) {
		x.setError((short) 6);
	    } else {
		return true;
	    }
	}
	return false;
    }
    
    // days from the previous coupon date to the settlement date
    private static  double couponDaysBefore(DateTime from, DateTime to, int freq, int type, DateTime out) {
	// Leaves the previous coupon date in out. Callers such as couponDaysInPeriod and
	// daysToNextCoupon reuse the same scratch object.
	findPrevCoupon(from, to, freq, type, out);
	double value;
	
	// Bases 1, 2 and 3 count actual days. Basis 0 and basis 4 use days360, with its final argument
	// true only for basis 4.
	if (type != 0 && type != 4) {
	    // diff dates
	    value = (from.m_nNumber ) - (out.m_nNumber );
	} else {
	    short d2 = from.m_nDay;
	    value = LoanFunctions.days360(out, from, type == 4);
	    // Special case for basis 0 with annual coupons, a maturity on Feb 28 or 29, and a
	    // settlement on the 31st: one more day is counted.
	    if (type == 0 && freq == 1) {
		// 28 or 29
		if (to.m_nMonth == 2 && to.m_nDay >= 28) {
		    // day == 31
		    if (d2 == 31) {
			value += 1;
		    }
		}
	    }
	    // A 30/360 count can come out negative, and it is clamped to zero.
	    if (value < 0) {
		value = 0.0;
	    }
	}
	return value;
    }
    
    // days in the coupon period containing the settlement date
    private static  double couponDaysInPeriod(DateTime from, DateTime to, int freq, int type, DateTime out) {
	// Bases 0, 2 and 4 use a 360-day year split into frequency periods, so semiannual gives 180.
	// Basis 3 gives 365 / 2 = 182.5. Basis 1 counts the actual days between the surrounding
	// coupons.
	double value = 360.0 / freq;
	
	if (type == 1) {
	    // Finds the next coupon, keeps its serial number, then reuses out for the previous coupon.
	    // out ends holding the previous coupon date.
	    advanceCoupon(from, to, freq, type, out);
	    double nextCoupon = out.m_nNumber ;
	    short d2 = out.m_nDay;
	    findPrevCoupon(from, to, freq, type, out);
	    value = nextCoupon - out.m_nNumber;
	} else if (type == 3) {
	    value = 365.0 / freq;
	}
	return value;
    }
    
    // days from the settlement date to the next coupon date
    private static  double daysToNextCoupon(DateTime from, DateTime to, int freq, int type, DateTime out) {
	double value = 0.0;
	
	// On 30/360 bases the days remaining are the period length minus the days already elapsed. For
	// example, 180 - 40 = 140.
	if (type == 0 || type == 4) {
	    double b1 = couponDaysBefore(from, to, freq, type, out);
	    double b2 = couponDaysInPeriod(from, to, freq, type, out);
	    value = b2 - b1;
	} else {
	    // Other bases use the actual day difference to the next coupon, which is left in out.
	    advanceCoupon(from, to, freq, type, out);
	    value = out.m_nNumber - from.m_nNumber;
	}
	return value;
    }
    
    // stores the next coupon date after the settlement date in out
    private static boolean advanceCoupon(DateTime from, DateTime to, int freq, int type, DateTime out) {
	// Starts from the previous coupon and steps forward 12 / freq months, moving into the next
	// year when the month passes 12.
	if (!findPrevCoupon(from, to, freq, type, out)) {
	    return false;
	}
	out.m_nMonth += 12 / freq;
	if (out.m_nMonth > 12) {
	    out.m_nYear++;
	    out.m_nMonth -= 12;
	}
	if (!out.dateToNumber()) {
	    return false;
	}
	
	short daysInMonth = DateTime.getDaysInMonth(out.m_nMonth, out.m_nYear);
	// The coupon day follows maturity's day, but it is held to the length of the target month. If
	// maturity falls on the last day of its month, every coupon does too. For example, with a Nov
	// 30 maturity, semiannual, May 31 steps to Nov 30.
	out.m_nDay = to.m_nDay;
	short l2 = DateTime.getDaysInMonth(to.m_nMonth, to.m_nYear);
	short l3 = DateTime.getDaysInMonth(out.m_nMonth, out.m_nYear);
	
	if (to.m_nDay == l2 || out.m_nDay > l3) {
	    out.m_nDay = l3;
	}
	if (out.m_nDay > l3) {
	    out.m_nDay = l3;
	}
	// Re-encodes after the day change so that m_nNumber matches the final month and day.
	if (!out.dateToNumber()) {
	    return false;
	}
	return true;
    }
    
    // number of coupons between the previous coupon date and maturity
    static  double couponCount(DateTime from, DateTime to, int freq, int type, DateTime out) {
	findPrevCoupon(from, to, freq, type, out);
	// Counts whole months from the previous coupon to maturity, then converts them to periods with
	// integer division. For example, 30 months at frequency 2 gives 5.
	return ((to.m_nYear - out.m_nYear) * 12 + (to.m_nMonth - out.m_nMonth)) * freq / 12;
    }
    
    // stores the last coupon date on or before the settlement date in out
    private static boolean findPrevCoupon(DateTime from, DateTime to, int freq, int type, DateTime out) {
	// Tries maturity's month and day in the settlement year, and falls back one year if that date
	// is after settlement.
	out.m_nYear = from.m_nYear;
	out.m_nMonth = to.m_nMonth;
	out.m_nDay = to.m_nDay;
	if (!out.dateToNumber()) {
	    return false;
	}
	if (out.m_nNumber > from.m_nNumber) {
	    out.m_nYear--;
	}
	
	// Jumps ahead by the whole number of periods that fit before settlement's month, which avoids
	// stepping one period at a time. For example, settlement 2021-03-10 and maturity Jun 15
	// semiannual: the start is 2020-06-15, k = 2 * 9 / 12 = 1, and the result is 2020-12-15.
	int k = freq * (((from.m_nYear - out.m_nYear) * 12) + (from.m_nMonth - out.m_nMonth)) / 12;
	
	out.m_nMonth += k * 12 / freq;
	if (out.m_nMonth > 12) {
	    out.m_nYear++;
	    out.m_nMonth -= 12;
	}
	if (!out.dateToNumber()) {
	    return false;
	}
	
	short d1 = DateTime.getDaysInMonth(to.m_nMonth, to.m_nYear);
	
	// Refines the jump. It applies the month-length rules, and while the candidate still falls
	// after settlement it steps back one period. The loop ends at the first candidate on or before
	// settlement.
	while (true) {
	    short l2 = DateTime.getDaysInMonth(out.m_nMonth, out.m_nYear);
	    
	    // The last-day-of-month rule used by advanceCoupon also applies here, so the previous and
	    // next coupon dates stay on the same schedule.
	    if (to.m_nDay == d1 || out.m_nDay > l2) {
		out.m_nDay = l2;
	    }
	    
	    // the coupon day of the settlement month lies after the settlement date
	    if (from.m_nMonth == out.m_nMonth && from.m_nYear == out.m_nYear && from.m_nDay < out.m_nDay) {
		// Steps back one period, borrowing a year when the month drops below 1, and restores
		// maturity's day before the next check.
		out.m_nMonth -= 12 / freq;
		
		if (out.m_nMonth < 1) {
		    out.m_nYear--;
		    out.m_nMonth += 12;
		}
		out.m_nDay = to.m_nDay;
		continue;
	    }
	    
	    if (out.m_nDay > l2) {
		out.m_nDay = l2;
	    }
	    if (!out.dateToNumber()) {
		return false;
	    }
	    // Returns once the candidate is on or before settlement. The result is the latest such
	    // coupon date.
	    if (!(out.m_nNumber > from.m_nNumber)) {
		return out.dateToNumber();
	    }
	    out.m_nMonth -= 12 / freq;
	    if (out.m_nMonth <= 0) {
		out.m_nYear--;
		out.m_nMonth += 12;
	    }
	    out.m_nDay = to.m_nDay;
	    if (!out.dateToNumber()) {
		return false;
	    }
	}
    }
    
    // DURATION and MDURATION
    private double macaulayDuration(CalcContext c, double coupon, double yld) {
	// The number of remaining coupons and the fraction of a period to the next one. The helpers
	// use c.resultDate as scratch.
	int nYears = (int) couponCount(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
	double dDur = daysToNextCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate) / couponDaysInPeriod(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
	double dYield = yld / c.frequency;
	// dval starts as the redemption of 100 discounted to the final coupon time, and dLnd as that
	// value weighted by its time in periods.
	double dval = 100.0 / Math.pow(1 + dYield, nYears - 1 + dDur);
	double dLnd = dval * (nYears - 1 + dDur);
	
	// Adds each coupon's discounted value, at time nK + dDur periods, to both the price sum and
	// the time-weighted sum.
	for (int nK = 0; nK < nYears; nK++) {
	    double dTime = nK + dDur;
	    double dCash = 100.0 * coupon / (c.frequency * Math.pow(1 + dYield, dTime));
	    dval += dCash;
	    dLnd += dCash * dTime;
	}
	// The weighted mean time is in periods, and dividing by frequency converts it to years.
	return dLnd / dval / c.frequency;
    }
    
    // flag == 0 - ODDLPRICE
    // flag == 1 - ODDLYIELD
    private double oddPriceOrYield(CalcContext c, int flag, double redemption, double rate, double yieldOrPrice) {
	// total, accrued and remaining each count coupon periods in the odd last period. total covers
	// the whole period, accrued the part before settlement, and remaining the part after it.
	double total, accrued, remaining, pv;
	double dDays, dQdr, dSettle;
	
	total = 0.0;
	accrued = 0.0;
	remaining = 0.0;
	// Starts the walk at the schedule coupon on or before the last interest date.
	findPrevCoupon(c.interestDate, c.maturityDate, c.frequency, c.basis, c.couponDate);
	int i = 0;
	
	while (c.couponDate.m_nNumber < c.maturityDate.m_nNumber) {
	    advanceCoupon(c.couponDate, c.maturityDate, c.frequency, c.basis, c.nextCouponDate);
	    dDays = couponDaysInPeriod(c.couponDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
	    // The first period is measured from the last interest date rather than from the schedule
	    // coupon, because the odd period begins there.
	    if (i == 0) {
		dQdr = daysToNextCoupon(c.interestDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
		total += dQdr / dDays;
		// When settlement is after the end of this period, the whole period is already accrued.
		// Otherwise the period is split at settlement.
		if (c.settlementDate.m_nNumber > c.nextCouponDate.m_nNumber) {
		    accrued += dQdr / dDays;
		} else {
		    dSettle = daysToNextCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
		    accrued += (dQdr - dSettle) / dDays;
		    remaining += dSettle / dDays;
		}
	    } else {
		dQdr = daysToNextCoupon(c.couponDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
		total += dQdr / dDays;
		if (c.settlementDate.m_nNumber > c.nextCouponDate.m_nNumber) {
		    accrued += dQdr / dDays;
		} else if (c.settlementDate.m_nNumber <= c.couponDate.m_nNumber) {
		    remaining += dQdr / dDays;
		} else {
		    dSettle = daysToNextCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
		    accrued += (dQdr - dSettle) / dDays;
		    remaining += dSettle / dDays;
		}
	    }
	    // Swapping the references makes the coupon just reached the start of the next period,
	    // without allocating a new DateTime.
	    DateTime temp = c.couponDate;
	    c.couponDate = c.nextCouponDate;
	    c.nextCouponDate = temp;
	    i++;
	}
	if (flag == 0) {
	    // The price is redemption plus all odd-period interest, discounted by simple interest over
	    // the remaining fraction, minus the interest accrued before settlement. The coupon per
	    // period is 100 * rate / frequency.
	    pv = (redemption + total * 100.0 * rate / c.frequency) / (1.0 + remaining * yieldOrPrice / c.frequency) - accrued * 100.0 * rate / c.frequency;
	} else {
	    // The yield is the gain from the price paid (price plus accrued) to redemption plus
	    // interest, relative to the price paid, per unit of the remaining period and scaled to a
	    // year.
	    pv = (redemption + total * 100.0 * rate / c.frequency - (yieldOrPrice + accrued * 100.0 * rate / c.frequency)) / (yieldOrPrice + accrued * 100.0 * rate / c.frequency) * (c.frequency / remaining);
	}
	return pv;
    }
    
    /**
     * With flag 0 (PRICE, YIELD) this sets numCoupons, nextCouponFraction and accruedFraction, and
     * overwrites issueDate with the previous coupon. With flag 1 (ODDFPRICE, ODDFYIELD) it sets
     * numCoupons, couponOffset and nextCouponFraction. It returns false only when a coupon date
     * cannot be built.
     */
    private boolean prepareCoupon(CalcContext c, int flag) {
	if (flag == 0) {
	    if (!findPrevCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.issueDate)) {
		return false;
	    }
	    // Counts whole periods from the previous coupon to maturity. This equals the number of
	    // coupons still to be paid.
	    c.numCoupons = ((c.maturityDate.m_nYear - c.issueDate.m_nYear) * 12 + (c.maturityDate.m_nMonth - c.issueDate.m_nMonth)) * c.frequency / 12;
	    double dDays = couponDaysInPeriod(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
	    c.nextCouponFraction = daysToNextCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate) / dDays;
	    c.accruedFraction = couponDaysBefore(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate) / dDays;
	} else {
	    // Counts the schedule coupons from the first-coupon date to maturity, plus one for the
	    // first coupon itself. accruedFraction is not set on this path, and priceAtYield's flag 1
	    // branch does not read it.
	    c.numCoupons = (int) couponCount(c.interestDate, c.maturityDate, c.frequency, c.basis, c.couponDate) + 1;
	    if (!advanceCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.nextCouponDate)) {
		return false;
	    }
	    // The difference between the coupons counted from the next coupon after settlement and
	    // those counted from the first coupon. priceAtYield adds it to every discount exponent.
	    c.couponOffset = (int) couponCount(c.nextCouponDate, c.maturityDate, c.frequency, c.basis, c.couponDate) + 1 - c.numCoupons;
	    c.nextCouponFraction = daysToNextCoupon(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate) / couponDaysInPeriod(c.settlementDate, c.maturityDate, c.frequency, c.basis, c.resultDate);
	}
	return true;
    }
    
    // ODDFYIELD, YIELD
    private double solveYield(CalcContext c, double rate, double price, double redemption, int flag) {
	// Price falls as yield rises. The search keeps a bracket of yields, p21 and p23, with their
	// prices p22 and p24, starting from yields 0 and 0.1.
	double lastPrice = priceAtYield(c, rate, 0.0, redemption, flag);
	double p22, p21;
	
	p22 = lastPrice;
	p21 = 0.0;
	double p23 = 0.1;
	double p24 = priceAtYield(c, rate, 0.1, redemption, flag);
	double result = 0.0;
	int i = 100;
	
	while (true) {
	    if (i-- <= 0) {
		return result;
	    }
	    // Interpolates linearly for the yield whose price matches the target. For example, prices
	    // 130 at 0 and 95 at 0.1 with a target of 100 give 30 / 35 * 0.1 ≈ 0.0857.
	    result = p21 + (price - p22) / (p24 - p22) * (p23 - p21);
	    // An estimate above the bracket moves the bracket up. One in its top fifth raises the
	    // lower bound. One lower inside the bracket lowers the upper bound. One at or below the
	    // lower bound moves the bracket down, with the yield never going below 0. In the example,
	    // 0.0857 is above 0.08, so it becomes the new lower yield.
	    if (result > p23) {
		p22 = p24;
		p21 = p23;
		p23 = result;
		p24 = priceAtYield(c, rate, result, redemption, flag);
	    } else if (result > p21 + 0.8 * (p23 - p21)) {
		p21 = result;
		p22 = priceAtYield(c, rate, result, redemption, flag);
	    } else if (result > p21) {
		p23 = result;
		p24 = priceAtYield(c, rate, result, redemption, flag);
	    } else {
		p24 = p22;
		p23 = p21;
		if (result <= 0.0) {
		    result = 0.0;
		    p21 = 0.0;
		    p22 = lastPrice;
		} else {
		    p21 = result;
		    p22 = priceAtYield(c, rate, result, redemption, flag);
		}
	    }
	    // Stops when the bracket's two prices agree to a relative 1e-14. Otherwise the loop ends
	    // after 100 passes and returns the last estimate.
	    if (Math.abs(p22 - p24) < 1.e-14 * p22) {
		break;
	    }
	}
	return result;
    }
    
    /**
     * Prices per 100 of face using the coupon fields prepareCoupon set for the same flag. Rate and
     * yield are converted to per-period values.
     */
    private double priceAtYield(CalcContext c, double rate, double yld, double redemption, int flag) {
	double value = 0.0;
	double dCoupon = rate / c.frequency;
	double dYield = yld / c.frequency;
	
	if (flag == 0) {
	    // Discounts each remaining coupon at i + nextCouponFraction periods, then adds the
	    // discounted redemption and takes off accrued interest. For example, one coupon, fraction
	    // 0.5, rate 0.06, frequency 2, yield 0 and accrued 0.5 gives 3 + 100 - 1.5 = 101.5.
	    for (int i = 0; i < c.numCoupons; i++) {
		value += 100.0 * dCoupon / Math.pow(1 + dYield, i + c.nextCouponFraction);
	    }
	    value += redemption / Math.pow(1 + dYield, c.numCoupons - 1 + c.nextCouponFraction) - 100.0 * dCoupon * c.accruedFraction;
	} else {
	    // The odd-first-period form shifts every exponent by couponOffset and subtracts no accrued
	    // interest.
	    for (int i = 1; i <= c.numCoupons; i++) {
		value += 100.0 * dCoupon / Math.pow(1 + dYield, i - 1 + c.couponOffset + c.nextCouponFraction);
	    }
	    value += redemption / Math.pow(1 + dYield, c.numCoupons - 1 + c.couponOffset + c.nextCouponFraction);
	}
	return value;
    }
    
    /**
     * Loads settlement, maturity and the third value into from, to and c.billValue. Settlement may
     * equal maturity but not follow it, the value must be positive, and the term may not exceed
     * one year under actual/actual counting.
     */
    private boolean parseBillArgs(CalcContext c, DateTime from, DateTime to, DateTime out) {
	if (c.evaluateArgs(3)) {
	    Operand x = c.firstArg(), v = x;
	    int date = (int) x.getNumber();
	    int date2 = (int) (v = v.next()).getNumber();
	    c.billValue = (v = v.next()).getNumber();
	    
	    if (!from.numberToDate(date, 0) || !to.numberToDate(date2, 0) || c.billValue <= 0 || date > date2
		|| yearFraction(1, from, to, out) > 1.0) {
		x.setError((short) 6);
	    } else {
		return true;
	    }
	}
	return false;
    }
    
    /**
     * Shifts the serial-number date in the first argument by the whole number of months in the
     * second, leaving the result in date. It returns true only after a successful re-encode. It
     * sets error 6 on a bad date or an out-of-range result, and returns false without an error
     * when evaluateArgs fails.
     */
    private static boolean addMonths(CalcContext c, DateTime date) {
	if (c.evaluateArgs(2)) {
	    Operand x = c.firstArg();
	    int date1 = (int) x.getNumber(), numMonths;
	    numMonths = (int) x.next().getNumber();
	    if (date.numberToDate(date1, 0)) {
		// A decoded day of 0 is treated as the last day of the previous month.
		if (date.m_nDay == 0) {
		    date.m_nMonth--;
		    if (date.m_nMonth <= 0) {
			date.m_nMonth += 12;
			date.m_nYear--;
		    }
		    date.m_nDay = DateTime.getDaysInMonth(date.m_nMonth, date.m_nYear);
		}
		// add months
		int numMonths2 = date.m_nMonth + numMonths;
		
		// A zero or negative month total must be carried back into earlier years. A shift large
		// enough to reach the limit computed from year 1900 is rejected.
		if (numMonths2 <= 0) {
		    if (-numMonths2 >= (date.m_nYear - 1900) * 12 + date.m_nMonth) {
			x.setError((short) 6);
			return false;
		    }
		    date.m_nMonth = (short) numMonths2;
		}
		// Folds a positive month total into years. For example, month 11 plus 3 gives 14, which
		// becomes month 2 of the next year. Years above 9999 are rejected.
		if (numMonths2 > 0) {
		    int year = date.m_nYear + (numMonths2 - 1) / 12;
		    date.m_nMonth = (short) ((numMonths2 - 1) % 12 + 1);
		    if (year > 9999) {
			x.setError((short) 6);
			return false;
		    }
		    date.m_nYear = (short) year;
		}
		// Turns a zero or negative month into a valid one by borrowing years. For example, month 2
		// minus 5 gives -3, which becomes month 9 of the previous year.
		while (date.m_nMonth < 1) {
		    date.m_nYear--;
		    date.m_nMonth += 12;
		}
		// check days
		short l1 = DateTime.getDaysInMonth(date.m_nMonth, date.m_nYear);
		
		// Clamps the day to the new month's length. For example, Jan 31 plus 1 month becomes Feb
		// 28, or Feb 29 in a leap year.
		if (date.m_nDay > l1) {
		    date.m_nDay = l1;
		}
		// re-build
		if (date.dateToNumber()) {
		    return true;
		}
	    }
	    x.setError((short) 6);
	}
	return false;
    }
    
    /**
     * flag selects the basis. d3 is not read. When the dates are out of order, their contents are
     * swapped in place, so the caller's DateTime objects change.
     */
    static  double yearFraction(int flag, DateTime d1, DateTime d2, DateTime d3) {
	double value;
	
	if (d1.m_nNumber > d2.m_nNumber) {
	    double d = d1.m_nNumber;
	    d1.numberToDate(d2.m_nNumber, 0);
	    d2.numberToDate(d, 0);
	}
	switch (flag) {
	// Actual/actual. A span within one year divides by that year's length. A span over more than
	// two calendar years divides by 365 plus the share of leap years in the range. Two adjacent
	// years use the Feb 29 rules below.
	case 1:
	    value = 365.0;
	    double diff = d2.m_nNumber - d1.m_nNumber;
	    if (d1.m_nYear == d2.m_nYear) {
		value = DateTime.isLeapYear(d1.m_nYear) ? 366 : 365;
	    } else if (d1.m_nYear + 1 != d2.m_nYear) {
		double average = 0.0;
		double count = 0;
		
		// For example, 2019-07-01 to 2022-07-01 covers four calendar years with one leap year, so
		// 1096 days / 365.25 ≈ 3.0007.
		for (int i = d1.m_nYear; i <= d2.m_nYear; i++, count++) {
		    if (DateTime.isLeapYear(i)) {
			average++;
		    }
		}
		value = 365.0 + average / count;
	    } else if (DateTime.isLeapYear(d1.m_nYear)) {
		// The start is in a leap year and the end in the next year. Short spans use 366 only when
		// the start is before March, which keeps Feb 29 in range. Longer spans use 365.5. For
		// example, 2020-01-15 to 2021-01-10 gives 361 / 366.
		if (diff <= 365.0 || diff == 366.0 && d2.m_nMonth < 3) {
		    value = d1.m_nMonth >= 3 ? 365.0 : 366.0;
		} else {
		    value = 365.5;
		}
	    } else if (DateTime.isLeapYear(d2.m_nYear)) {
		// The end is in a leap year. Short spans use 366 only when the end is on or after Feb 29.
		if (diff <= 365.0 || diff == 366.0 && d1.m_nMonth >= 3) {
		    value = d2.m_nMonth <= 2 && !(d2.m_nMonth == 2 && d2.m_nDay == 29) ? 365.0 : 366.0;
		} else {
		    value = 365.5;
		}
	    }
	    value = diff / value;
	    break;
	case 2:
	    // Actual days over 360. The int casts drop any fractional part of the serial numbers. For
	    // example, 180 days gives 0.5.
	    value = ((int) d2.m_nNumber - (int) d1.m_nNumber) / 360.0;
	    break;
	case 3:
	    value = ((int) d2.m_nNumber - (int) d1.m_nNumber) / 365.0;
	    break;
	case 4:
	    // Basis 4 uses days360 with its final argument true.
	    value = LoanFunctions.days360(d1, d2, true) / 360.0;
	    break;
	default:
	    // Basis 0 uses days360 with its final argument false. So does any other unlisted value,
	    // although the callers check the range 0 to 4 first.
	    value = LoanFunctions.days360(d1, d2, false) / 360.0;
	}
	return value;
    }
    
}
