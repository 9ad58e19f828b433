/*
 * Each registered instance keeps a functionId that invokeStack switches on. The arguments are read
 * from the first operand onward, and the result, a number or an error code, is written back into
 * that first operand. List arguments such as holidays, rates, values and dates are turned into
 * double arrays by numbers. The static helpers below work only on those arrays and on plain ints
 * and doubles, and keep no state between calls.
 */
package com.f1j.calc;

import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;

/**
 * The add-in functions on working days and on cash flows at dates: NETWORKDAYS, WORKDAY,
 * DOLLARDE, DOLLARFR, FVSCHEDULE, XIRR and XNPV. Dates are serial day numbers, day 1 being a
 * Sunday; Saturdays and Sundays are not working days.
 */
public class DateFinanceFunctions extends FormulaFunction {
    /**
     * The index passed to add, 0 to 6, which selects the case in invokeStack.
     */
    byte functionId;

    /** Registers each function once (FormulaFunction's start loads the class by name). */
    DateFinanceFunctions() {
        // Each call gives the case index, the name, a name index, and the fewest and most
        // arguments; XNPV is the only function that needs three.
        add(0, "Networkdays", 0x0FA, 2, 3);
        add(1, "Workday", 0x0FB, 2, 3);
        add(2, "Dollarde", 0x132, 2, 2);
        add(3, "Dollarfr", 0x133, 2, 2);
        add(4, "Fvschedule", 0x136, 2, 2);
        add(5, "Xirr", 0x145, 2, 3);
        add(6, "Xnpv", 0x146, 3, 3);
    }

    private static void add(int id, String name, int nameIndex, int minArgs, int maxArgs) {
        // The name index is combined with a fixed flag bit before it reaches the superclass, and
        // every argument is then marked to be taken as values and arrays.
        FormulaFunction func = new DateFinanceFunctions((byte) id, name, 0x40000000 | nameIndex, minArgs, maxArgs);
        func.setAllValueArgs();
        func.setAllArrayArgs();
        func.macroFlags = 4128;
    }

    public DateFinanceFunctions(byte id, String funcName, int nameId, int nargMin, int nargMax) {
        super(funcName, nameId, true, 0xFF, nargMin, nargMax, (short) -1);
        this.functionId = id;
    }

    public void invokeStack(CalcContext c, int nArgs) {
        Operand x = c.firstArg();
        switch (functionId) {
        case 0: // NETWORKDAYS
        case 1: // WORKDAY
            if (x.resolveNumber(c) && x.next().resolveNumber(c)) {
                // Holidays are optional, so with two arguments only weekends are left out. A third
                // argument that holds text or an error makes numbers return null, and the result
                // is error code 3.
                double[] holidays = nArgs == 3 ? numbers(c, x.next().next()) : new double[0];
                if (holidays == null) {
                    x.setError((short) 3);
                } else if (functionId == 0) {
                    // The int casts cut dates to whole days, so 5.9 counts as day 5.
                    x.setNumber(networkDays((int) x.number, (int) x.next().number, holidays));
                } else {
                    x.setNumber(workDay((int) x.number, (int) x.next().number, holidays));
                }
            } else {
                c.rejectArgs(nArgs, x.position);
            }
            break;
        case 2: // DOLLARDE
        case 3: // DOLLARFR
            if (c.evaluateArgs(2)) {
                // The denominator is floored first, so 16.7 acts as 16. Below 0 gives error code
                // 6, and 0 gives error code 2, which comes before any division by it; a value such
                // as 0.5 floors to 0 and also gives error code 2.
                double fraction = Math.floor(x.next().number);
                if (fraction < 0) {
                    x.setError((short) 6);
                } else if (fraction == 0) {
                    x.setError((short) 2);
                } else {
                    x.setNumber(functionId == 2 ? dollarDe(x.number, fraction) : dollarFr(x.number, fraction));
                }
            }
            break;
        case 4: // FVSCHEDULE
            if (x.resolveNumber(c)) {
                double[] rates = numbers(c, x.next());
                if (rates == null) {
                    x.setError((short) 3);
                } else {
                    // Compounds the principal by each rate in order: 1000 with rates 0.1 and 0.2
                    // gives 1000 × 1.1 × 1.2 = 1320. A reference with only blank cells gives no
                    // rates and leaves the principal unchanged.
                    double value = x.number;
                    for (int i = 0; i < rates.length; i++) {
                        value *= 1.0 + rates[i];
                    }
                    x.setNumber(value);
                }
            } else {
                c.rejectArgs(nArgs, x.position);
            }
            break;
        case 5: { // XIRR
            double[] values = numbers(c, x);
            double[] dates = numbers(c, x.next());
            // With no guess the starting rate is 0.1. A guess that does not resolve to a number
            // rejects the call before the lists are checked.
            double guess = 0.1;
            if (nArgs == 3) {
                Operand g = x.next().next();
                if (!g.resolveNumber(c)) {
                    c.rejectArgs(nArgs, x.position);
                    break;
                }
                guess = g.number;
            }
            if (values == null || dates == null) {
                x.setError((short) 3);
            } else if (values.length != dates.length || values.length < 2 || !hasBothSigns(values)) {
                x.setError((short) 6);
            } else {
                double rate = xirr(values, dates, guess);
                if (Double.isNaN(rate)) {
                    x.setError((short) 6);
                } else {
                    x.setNumber(rate);
                }
            }
            break;
        }
        case 6: { // XNPV
            if (!x.resolveNumber(c)) {
                c.rejectArgs(nArgs, x.position);
                break;
            }
            double[] values = numbers(c, x.next());
            double[] dates = numbers(c, x.next().next());
            if (values == null || dates == null) {
                x.setError((short) 3);
            } else if (values.length != dates.length || values.length == 0 || x.number <= -1.0) {
                x.setError((short) 6);
            } else {
                x.setNumber(xnpv(x.number, values, dates));
            }
            break;
        }
        }
    }

    /** The numbers of an argument (a number, a reference or an array); null when it holds an error or text. */
    static double[] numbers(CalcContext c, Operand arg) {
        // Starts with room for 16 numbers, which grow doubles as needed, and the result is cut
        // down to the count found.
        double[] out = new double[16];
        int n = 0;
        if (arg.isCellRef()) {
            for (int r = arg.getRow1(); r <= arg.getRow2(); r++) {
                for (int col = arg.getCol1(); col <= arg.getCol2(); col++) {
                    CellValue value = c.cellValue(arg.sheet, r, col);
                    // In a reference, blank cells are skipped, but any other cell that is not a
                    // number makes the whole argument null.
                    if (value == null || value.isEmpty()) {
                        continue;
                    }
                    if (!value.isNumber()) {
                        return null;
                    }
                    if (n == out.length) {
                        out = grow(out);
                    }
                    out[n++] = value.number;
                }
            }
        } else if (arg.isArray() && arg.values() != null) {
            ArrayGrid grid = arg.values();
            for (int r = 0; r < grid.getRows(); r++) {
                for (int col = 0; col < grid.getCols(); col++) {
                    CellValue value = grid.getCell(r, col);
                    // Array elements are not skipped when blank, so every element must be a
                    // number.
                    if (!value.isNumber()) {
                        return null;
                    }
                    if (n == out.length) {
                        out = grow(out);
                    }
                    out[n++] = value.number;
                }
            }
        } else if (arg.resolveNumber(c)) {
            out[n++] = arg.number;
        } else {
            return null;
        }
        double[] result = new double[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    private static double[] grow(double[] a) {
        double[] b = new double[a.length * 2];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    static boolean isWeekend(int date) {
        // Shifts the day so that day 1, a Sunday, gives (1 + 6) % 7 = 0, and day 7, a Saturday,
        // gives (7 + 6) % 7 = 6.
        int dayOfWeek = (date + 6) % 7;
        return dayOfWeek == 0 || dayOfWeek == 6;
    }

    static boolean isHoliday(int date, double[] holidays) {
        for (int i = 0; i < holidays.length; i++) {
            // Holidays are compared as whole days after the cast, so a holiday of 10.5 matches day
            // 10.
            if ((int) holidays[i] == date) {
                return true;
            }
        }
        return false;
    }

    /** The working days from start to end, both counted; negative when end comes before start. */
    static int networkDays(int start, int end, double[] holidays) {
        int sign = 1;
        // The swap lets one forward loop count in both directions, and the sign puts the direction
        // back. For start 2 (a Monday) and end 8, days 2 to 6 count, Saturday 7 and Sunday 8 do
        // not, which gives 5; start 8 and end 2 give -5.
        if (end < start) {
            int t = start;
            start = end;
            end = t;
            sign = -1;
        }
        int count = 0;
        for (int d = start; d <= end; d++) {
            if (!isWeekend(d) && !isHoliday(d, holidays)) {
                count++;
            }
        }
        return sign * count;
    }

    /** The date days working days after (before, when negative) start. */
    static int workDay(int start, int days, double[] holidays) {
        int step = days < 0 ? -1 : 1;
        int date = start;
        // Only working days bring the count down, so the walk steps over weekends and holidays.
        // From Friday, day 6, with 1 day, days 7 and 8 are skipped and the result is day 9. With 0
        // days the start is returned as it is, even when it falls on a weekend.
        for (int left = Math.abs(days); left > 0;) {
            date += step;
            if (!isWeekend(date) && !isHoliday(date, holidays)) {
                left--;
            }
        }
        return date;
    }

    /** A price written as whole dollars and fraction/denominator (1.02 with 16 is 1 + 2/16) as a decimal. */
    static double dollarDe(double value, double fraction) {
        double whole = value < 0 ? Math.ceil(value) : Math.floor(value);
        // digits is the power of ten at or above the denominator: 16 gives 100 and 8 gives 10. For
        // 1.02 and 16 the result is 1 + 0.02 × 100 / 16 = 1.125. Negative prices keep their whole
        // part toward zero.
        double digits = Math.pow(10, Math.ceil(Math.log10(fraction)));
        return whole + (value - whole) * digits / fraction;
    }

    /** The inverse of dollarDe: a decimal price as whole dollars and a fraction of the denominator. */
    static double dollarFr(double value, double fraction) {
        double whole = value < 0 ? Math.ceil(value) : Math.floor(value);
        double digits = Math.pow(10, Math.ceil(Math.log10(fraction)));
        // Reverses the scale of dollarDe: 1.125 with 16 gives 1 + 0.125 × 16 / 100 = 1.02.
        return whole + (value - whole) * fraction / digits;
    }

    static boolean hasBothSigns(double[] values) {
        boolean positive = false;
        boolean negative = false;
        for (int i = 0; i < values.length; i++) {
            positive |= values[i] > 0;
            negative |= values[i] < 0;
        }
        return positive && negative;
    }

    /** The value at the first date of the cash flows at the dates, discounted by rate a year of 365 days. */
    static double xnpv(double rate, double[] values, double[] dates) {
        double sum = 0.0;
        for (int i = 0; i < values.length; i++) {
            // Each flow is discounted by the years since the first date, counted in spans of 365
            // days. The first flow is therefore never discounted, and the dates need not be in
            // order.
            sum += values[i] / Math.pow(1.0 + rate, (dates[i] - dates[0]) / 365.0);
        }
        return sum;
    }

    /** The rate at which xnpv is 0, by Newton's method from guess; NaN when it does not converge. */
    static double xirr(double[] values, double[] dates, double guess) {
        double rate = guess;
        for (int iteration = 0; iteration < 100; iteration++) {
            double f = 0.0;
            double df = 0.0;
            for (int i = 0; i < values.length; i++) {
                // f is xnpv at this rate and df is its slope; each term v/(1+rate)^t adds
                // -t·v/(1+rate)^(t+1) to the slope.
                double t = (dates[i] - dates[0]) / 365.0;
                double discount = Math.pow(1.0 + rate, t);
                f += values[i] / discount;
                df -= t * values[i] / (discount * (1.0 + rate));
            }
            // A zero slope leaves no Newton step, as when every date equals the first.
            if (df == 0.0) {
                return Double.NaN;
            }
            double next = rate - f / df;
            // A step to -1 or below would make 1 + rate zero or negative, so the rate moves
            // halfway from the current rate toward -1 instead.
            if (next <= -1.0) {
                next = (rate - 1.0) / 2.0;
            }
            // Stops once a step is smaller than 1e-10. After 100 steps without that, the result is
            // NaN, which invokeStack turns into error code 6.
            if (Math.abs(next - rate) < 1e-10) {
                return next;
            }
            rate = next;
        }
        return Double.NaN;
    }
}
