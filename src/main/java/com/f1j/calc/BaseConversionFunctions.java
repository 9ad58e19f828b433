/*
 * Fifteen engineering functions share this class: the no-argument constructor builds one object
 * per function, and the id given to each selects its behavior. invokeStack switches on that id.
 * CONVERT goes through convertUnits, which handles temperatures by way of kelvin and other
 * quantities by way of the UNITS and PREFIXES tables. DELTA and GESTEP compare two numbers, and
 * the other twelve go to convertBase with their radixes taken from FROM and TO. Each path leaves
 * its result or error code in the first argument's slot.
 */
package com.f1j.calc;

/**
 * The engineering add-in functions that convert numbers between bases (BIN2DEC ... OCT2HEX) and
 * units (CONVERT), and compare numbers (DELTA, GESTEP). Binary, octal and hexadecimal numbers
 * have at most 10 digits; the top bit of the 10 digits is the sign (two's complement), so a
 * negative number is always written with all 10 digits.
 */
public class BaseConversionFunctions extends FormulaFunction {
    /**
     * Index into FROM and TO, and the case chosen in invokeStack; 3, 7 and 8 take their own cases.
     */
    byte functionId;

    /** Registers each function once (FormulaFunction's start loads the class by name). */
    BaseConversionFunctions() {
        add(0, "Bin2Dec", 0x102, 1, 1);
        add(1, "Bin2Hex", 0x103, 1, 2);
        add(2, "Bin2Oct", 0x104, 1, 2);
        add(3, "Convert", 0x106, 3, 3);
        add(4, "Dec2Bin", 0x107, 1, 2);
        add(5, "Dec2Hex", 0x108, 1, 2);
        add(6, "Dec2Oct", 0x109, 1, 2);
        add(7, "Delta", 0x10A, 1, 2);
        add(8, "Gestep", 0x10D, 1, 2);
        add(9, "Hex2Bin", 0x10E, 1, 2);
        add(10, "Hex2Dec", 0x10F, 1, 1);
        add(11, "Hex2Oct", 0x110, 1, 2);
        add(12, "Oct2Bin", 0x122, 1, 2);
        add(13, "Oct2Dec", 0x123, 1, 1);
        add(14, "Oct2Hex", 0x124, 1, 2);
    }

    /**
     * The id passed here must match the position of the function's radixes in FROM and TO, and the
     * case numbers in invokeStack.
     */
    private static void add(int id, String name, int nameIndex, int minArgs, int maxArgs) {
        FormulaFunction func = new BaseConversionFunctions((byte) id, name, 0x40000000 | nameIndex, minArgs, maxArgs);
        func.setAllValueArgs();
        func.setAllArrayArgs();
        func.macroFlags = 4128;
    }

    public BaseConversionFunctions(byte id, String funcName, int nameId, int nargMin, int nargMax) {
        super(funcName, nameId, true, 0xFF, nargMin, nargMax, (short) -1);
        this.functionId = id;
    }

    /** The radix each function reads from and writes to, by function id; 10 for decimal. */
    private static final int[] FROM = { 2, 2, 2, 0, 10, 10, 10, 0, 0, 16, 16, 16, 8, 8, 8 };
    /**
     * Ids 3, 7 and 8 hold 0 because their switch cases never reach convertBase. For example, id 1
     * (BIN2HEX) reads radix 2 and writes radix 16.
     */
    private static final int[] TO = { 10, 16, 8, 0, 2, 16, 8, 0, 0, 2, 10, 8, 2, 10, 16 };

    /**
     * x is the first argument's slot; every path writes its result or error there, and later
     * arguments are reached through next.
     */
    public void invokeStack(CalcContext c, int nArgs) {
        Operand x = c.firstArg();
        switch (functionId) {
        case 3: // CONVERT
            // All three arguments must resolve, the number first and then both unit names;
            // otherwise rejectArgs puts the first error, or #VALUE!, in x.
            if (x.resolveNumber(c) && x.next().resolveText(c) && x.next().next().resolveText(c)) {
                double value = convertUnits(x.number, x.next().text.toString(), x.next().next().text.toString());
                // NaN means an unknown unit or two units of different kinds, and it gives error 7.
                if (Double.isNaN(value)) {
                    x.setError((short) 7);
                } else {
                    x.setNumber(value);
                }
            } else {
                c.rejectArgs(nArgs, x.position);
            }
            break;
        case 7: // DELTA
        case 8: // GESTEP
            if (c.evaluateArgs(nArgs)) {
                // With one argument the step is 0, so DELTA(5) gives 0 and GESTEP(5) gives 1;
                // evaluateArgs has already resolved both arguments to numbers.
                double step = nArgs == 2 ? x.next().number : 0.0;
                boolean hit = functionId == 7 ? x.number == step : x.number >= step;
                x.setNumber(hit ? 1.0 : 0.0);
            }
            break;
        default:
            convertBase(c, x, nArgs, FROM[functionId], TO[functionId]);
            break;
        }
    }

    /** Reads the number in radix from, writes it in radix to (padded to places digits when given). */
    private static void convertBase(CalcContext c, Operand x, int nArgs, int from, int to) {
        long value;
        if (from == 10) {
            if (!x.resolveNumber(c)) {
                c.rejectArgs(nArgs, x.position);
                return;
            }
            double d = Math.floor(x.number);
            // The limit is half of the 10-digit range in the target radix (2^9, 2^29 or 2^39);
            // floor runs first, so DEC2BIN(-1.5) converts -2, and DEC2BIN(512) gives #NUM!.
            long limit = to == 2 ? 512 : to == 8 ? 536870912L : 549755813888L;
            if (d < -limit || d >= limit) {
                x.setError((short) 6);
                return;
            }
            value = (long) d;
        } else {
            String digits;
            // A number here is read by its decimal digits, so BIN2DEC given the number 1010 parses
            // "1010" in radix 2 and gives 10.
            if (x.isNumber() || x.isEmpty()) {
                if (!x.resolveNumber(c)) {
                    c.rejectArgs(nArgs, x.position);
                    return;
                }
                digits = Long.toString((long) x.number);
            } else if (x.resolveText(c)) {
                digits = x.text.toString().trim();
            } else {
                c.rejectArgs(nArgs, x.position);
                return;
            }
            // The digit count is checked before parsing; more than 10 characters is #NUM!.
            if (digits.length() > 10) {
                x.setError((short) 6);
                return;
            }
            try {
                // Empty text counts as 0, and any character that is not a digit of the radix makes
                // parseLong throw, which gives #NUM!.
                value = digits.length() == 0 ? 0 : Long.parseLong(digits, from);
            } catch (NumberFormatException e) {
                x.setError((short) 6);
                return;
            }
            // full is 2 to the power of 10 digits times the bits per digit. A 10-digit number with
            // its top bit set is negative: binary "1111111111" parses as 1023, and 1023 - 1024 =
            // -1.
            long full = 1L << (from == 2 ? 10 : from == 8 ? 30 : 40);
            if (digits.length() == 10 && value >= full / 2) {
                value -= full;
            }
        }
        if (to == 10) {
            x.setNumber(value);
            return;
        }
        // This repeats the range check for sources that are not decimal; HEX2BIN("200") is 512,
        // which is outside the binary range, so it gives #NUM!.
        int bits = to == 2 ? 10 : to == 8 ? 30 : 40;
        long limit = 1L << (bits - 1);
        if (value < -limit || value >= limit) {
            x.setError((short) 6);
            return;
        }
        String text;
        if (value < 0) {
            // A negative number is written as value + 2^bits, so -1 in binary becomes 1023,
            // "1111111111". The places argument is not read on this path.
            text = Long.toString(value + (1L << bits), to).toUpperCase();
        } else {
            text = Long.toString(value, to).toUpperCase();
            if (nArgs == 2) {
                Operand places = x.next();
                if (!places.resolveNumber(c)) {
                    c.rejectArgs(nArgs, x.position);
                    return;
                }
                int n = (int) places.number;
                // places is truncated by the cast and must be at least the digit count and at most
                // 10. DEC2BIN(5,2) gives #NUM!, because "101" has 3 digits, and DEC2BIN(5,6) gives
                // "000101".
                if (n < text.length() || n > 10) {
                    x.setError((short) 6);
                    return;
                }
                StringBuffer padded = new StringBuffer();
                for (int i = text.length(); i < n; i++) {
                    padded.append('0');
                }
                text = padded.append(text).toString();
            }
        }
        // Every conversion to a radix other than 10 gives text.
        x.setString(text);
    }

    /** Units by name: the kind of quantity and the size of the unit in the base unit of its kind. */
    private static final Object[][] UNITS = {
        // mass, in grams
        { "g", "m", 1.0 }, { "sg", "m", 14593.902937206 }, { "lbm", "m", 453.59237 }, { "u", "m", 1.66053e-24 },
        { "ozm", "m", 28.349523125 },
        // distance, in meters
        { "m", "d", 1.0 }, { "mi", "d", 1609.344 }, { "Nmi", "d", 1852.0 }, { "in", "d", 0.0254 },
        { "ft", "d", 0.3048 }, { "yd", "d", 0.9144 }, { "ang", "d", 1e-10 }, { "Pica", "d", 0.0254 / 72 },
        // time, in seconds
        { "yr", "t", 31557600.0 }, { "day", "t", 86400.0 }, { "hr", "t", 3600.0 }, { "mn", "t", 60.0 },
        { "sec", "t", 1.0 },
        // pressure, in pascals
        { "Pa", "p", 1.0 }, { "p", "p", 1.0 }, { "atm", "p", 101325.0 }, { "at", "p", 101325.0 },
        { "mmHg", "p", 133.322 },
        // force, in newtons
        { "N", "f", 1.0 }, { "dyn", "f", 1e-5 }, { "dy", "f", 1e-5 }, { "lbf", "f", 4.448222 },
        // energy, in joules
        { "J", "e", 1.0 }, { "e", "e", 1e-7 }, { "c", "e", 4.184 }, { "cal", "e", 4.1868 },
        { "eV", "e", 1.602176487e-19 }, { "ev", "e", 1.602176487e-19 }, { "HPh", "e", 2684519.5 },
        { "hh", "e", 2684519.5 }, { "Wh", "e", 3600.0 }, { "wh", "e", 3600.0 }, { "flb", "e", 1.3558179483314 },
        { "BTU", "e", 1055.05585262 }, { "btu", "e", 1055.05585262 },
        // power, in watts
        { "W", "w", 1.0 }, { "w", "w", 1.0 }, { "HP", "w", 745.69987158227 }, { "h", "w", 745.69987158227 },
        // magnetism, in teslas
        { "T", "g", 1.0 }, { "ga", "g", 1e-4 },
        // volume, in liters
        { "l", "v", 1.0 }, { "L", "v", 1.0 }, { "lt", "v", 1.0 }, { "tsp", "v", 0.00492892159375 },
        { "tbs", "v", 0.01478676478125 }, { "oz", "v", 0.0295735295625 }, { "cup", "v", 0.2365882365 },
        { "pt", "v", 0.473176473 }, { "us_pt", "v", 0.473176473 }, { "uk_pt", "v", 0.56826125 },
        { "qt", "v", 0.946352946 }, { "gal", "v", 3.785411784 },
    };

    /** Metric prefixes a unit name may start with. */
    private static final Object[][] PREFIXES = {
        { "E", 1e18 }, { "P", 1e15 }, { "T", 1e12 }, { "G", 1e9 }, { "M", 1e6 }, { "k", 1e3 }, { "h", 1e2 },
        { "e", 1e1 }, { "d", 1e-1 }, { "c", 1e-2 }, { "m", 1e-3 }, { "u", 1e-6 }, { "n", 1e-9 }, { "p", 1e-12 },
        { "f", 1e-15 }, { "a", 1e-18 },
    };

    /** value in unit from, in unit to; NaN when a unit is unknown or the kinds differ. */
    static double convertUnits(double value, String from, String to) {
        // toKelvin gives NaN for any name that is not a temperature. The isTemperature check still
        // sends a temperature name with a NaN value down this branch. A temperature converts only
        // to a temperature, so 100 C to F gives kelvin 373.15 and then 212.
        double kelvin = toKelvin(value, from);
        if (!Double.isNaN(kelvin) || isTemperature(from)) {
            return isTemperature(to) ? fromKelvin(kelvin, to) : Double.NaN;
        }
        Object[] a = unit(from);
        Object[] b = unit(to);
        if (a == null || b == null || !a[0].equals(b[0])) {
            return Double.NaN;
        }
        // Both sizes are in the base unit of the kind, so 1 mi to km is 1609.344 / 1000 =
        // 1.609344.
        return value * ((Double) a[1]).doubleValue() / ((Double) b[1]).doubleValue();
    }

    /** The kind and size of a unit name, with a metric prefix when the name has one. */
    private static Object[] unit(String name) {
        // Exact names are tried before prefixes, so "m" is meters and "hh" is its own unit rather
        // than h + h; matching is case-sensitive.
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i][0].equals(name)) {
                return new Object[] { UNITS[i][1], UNITS[i][2] };
            }
        }
        for (int p = 0; p < PREFIXES.length; p++) {
            String prefix = (String) PREFIXES[p][0];
            // A prefix applies only when a unit name follows it. The first prefix in table order
            // whose rest is a unit wins: "km" gives distance with size 1000, and "mm" gives 0.001.
            if (name.length() > prefix.length() && name.startsWith(prefix)) {
                String rest = name.substring(prefix.length());
                for (int i = 0; i < UNITS.length; i++) {
                    if (UNITS[i][0].equals(rest)) {
                        double size = ((Double) UNITS[i][2]).doubleValue() * ((Double) PREFIXES[p][1]).doubleValue();
                        return new Object[] { UNITS[i][1], Double.valueOf(size) };
                    }
                }
            }
        }
        return null;
    }

    private static boolean isTemperature(String name) {
        return name.equals("C") || name.equals("cel") || name.equals("F") || name.equals("fah")
            || name.equals("K") || name.equals("kel");
    }

    private static double toKelvin(double value, String name) {
        if (name.equals("C") || name.equals("cel")) {
            return value + 273.15;
        }
        if (name.equals("F") || name.equals("fah")) {
            // 32 F gives 0 + 273.15, and 212 F gives 100 + 273.15.
            return (value - 32.0) * 5.0 / 9.0 + 273.15;
        }
        if (name.equals("K") || name.equals("kel")) {
            return value;
        }
        return Double.NaN;
    }

    private static double fromKelvin(double kelvin, String name) {
        if (name.equals("C") || name.equals("cel")) {
            return kelvin - 273.15;
        }
        if (name.equals("F") || name.equals("fah")) {
            return (kelvin - 273.15) * 9.0 / 5.0 + 32.0;
        }
        // Only temperature names reach here, so anything other than C or F is kelvin.
        return kelvin;
    }
}
