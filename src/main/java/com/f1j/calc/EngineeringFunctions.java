package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedChar;

public class EngineeringFunctions extends FormulaFunction {
	byte functionIndex;
	static final double[] coeffB = {1.0, 0.10416666666666667, 0.08355034722222222, 0.12822657455632716, 0.29184902646414046,
			0.8816272674437576, 3.3214082818627677, 14.995762986862555, 78.92301301158652, 474.4515388682643,
			3207.490090890662};
	static final double[] coeffC = {1.0, -0.14583333333333334, -0.09874131944444445, -0.14331205391589505,
			-0.31722720267841353, -0.9424291479571203, -3.5112030408263544, -15.727263620368046, -82.28143909718594,
			-492.3553705236705, -3316.2185685479726};
	static final double[] coeffD = {-4.4153416464793395e-18, 3.3307945188222384e-17, -2.431279846547955e-16,
			1.715391285555133e-15, -1.1685332877993451e-14, 7.676185498604936e-14, -4.856446783111929e-13,
			2.95505266312964e-12, -1.726826291441556e-11, 9.675809035373237e-11, -5.189795601635263e-10,
			2.6598237246823866e-09, -1.300025009986248e-08, 6.046995022541919e-08, -2.670793853940612e-07,
			1.1173875391201037e-06, -4.4167383584587505e-06, 1.6448448070728896e-05, -5.754195010082104e-05,
			0.00018850288509584165, -0.0005763755745385824, 0.0016394756169413357, -0.004324309995050576,
			0.010546460394594998, -0.02373741480589947, 0.04930528423967071, -0.09490109704804764, 0.17162090152220877,
			-0.3046826723431984, 0.6767952744094761};
	static final double[] coeffE = {-7.233180487874754e-18, -4.830504485944182e-18, 4.46562142029676e-17,
			3.461222867697461e-17, -2.8276239805165836e-16, -3.425485619677219e-16, 1.7725601330565263e-15,
			3.8116806693526224e-15, -9.554846698828307e-15, -4.150569347287222e-14, 1.54008621752141e-14,
			3.8527783827421426e-13, 7.180124451383666e-13, -1.7941785315068062e-12, -1.3215811840447713e-11,
			-3.1499165279632416e-11, 1.1889147107846439e-11, 4.94060238822497e-10, 3.3962320257083865e-09,
			2.266668990498178e-08, 2.0489185894690638e-07, 2.8913705208347567e-06, 6.889758346916825e-05,
			0.0033691164782556943, 0.8044904110141088};
	static final double[] coeffF = {2.7779141127610464e-18, -2.111421214358166e-17, 1.5536319577362005e-16,
			-1.1055969477353862e-15, 7.600684294735408e-15, -5.042185504727912e-14, 3.223793365945575e-13,
			-1.9839743977649436e-12, 1.1736186298890901e-11, -6.663489723502027e-11, 3.625590281552117e-10,
			-1.8872497517228294e-09, 9.381537386495773e-09, -4.445059128796328e-08, 2.0032947535521353e-07,
			-8.568720264695455e-07, 3.4702513081376785e-06, -1.3273163656039436e-05, 4.781565107550054e-05,
			-0.00016176081582589674, 0.0005122859561685758, -0.0015135724506312532, 0.004156422944312888,
			-0.010564084894626197, 0.024726449030626516, -0.05294598120809499, 0.1026436586898471, -0.17641651835783406,
			0.25258718644363365};
	static final double[] coeffG = {7.517296310842105e-18, 4.414348323071708e-18, -4.6503053684893586e-17,
			-3.209525921993424e-17, 2.96262899764595e-16, 3.3082023109209285e-16, -1.8803547755107825e-15,
			-3.8144030724370075e-15, 1.0420276984128802e-14, 4.272440016711951e-14, -2.1015418427726643e-14,
			-4.0835511110921974e-13, -7.198551776245908e-13, 2.0356285441470896e-12, 1.4125807436613782e-11,
			3.2526035830154884e-11, -1.8974958123505413e-11, -5.589743462196584e-10, -3.835380385964237e-09,
			-2.6314688468895196e-08, -2.512236237870209e-07, -3.882564808877691e-06, -0.00011058893876262371,
			-0.009761097491361469, 0.7785762350182801};

	EngineeringFunctions() {
		FormulaFunction FnBesselI = new EngineeringFunctions((byte) 0, "BesselI", 1073742078, 2, 2);
		FnBesselI.setAllValueArgs();
		FnBesselI.setAllArrayArgs();
		FnBesselI.macroFlags = 4128;
		FormulaFunction FnBesselJ = new EngineeringFunctions((byte) 1, "BesselJ", 1073742079, 2, 2);
		FnBesselJ.setAllValueArgs();
		FnBesselJ.setAllArrayArgs();
		FnBesselJ.macroFlags = 4128;
		FormulaFunction FnBesselK = new EngineeringFunctions((byte) 2, "BesselK", 1073742080, 2, 2);
		FnBesselK.setAllValueArgs();
		FnBesselK.setAllArrayArgs();
		FnBesselK.macroFlags = 4128;
		FormulaFunction FnBesselY = new EngineeringFunctions((byte) 3, "BesselY", 1073742081, 2, 2);
		FnBesselY.setAllValueArgs();
		FnBesselY.setAllArrayArgs();
		FnBesselY.macroFlags = 4128;
		FormulaFunction FnComplex = new EngineeringFunctions((byte) 4, "Complex", 1073742085, 2, 3);
		FnComplex.setAllValueArgs();
		FnComplex.setAllArrayArgs();
		FnComplex.macroFlags = 4128;
		FormulaFunction FnErf = new EngineeringFunctions((byte) 5, "Erf", 1073742091, 1, 2);
		FnErf.setAllValueArgs();
		FnErf.setAllArrayArgs();
		FnErf.macroFlags = 4128;
		FormulaFunction FnErfc = new EngineeringFunctions((byte) 6, "Erfc", 1073742092, 1, 1);
		FnErfc.setAllValueArgs();
		FnErfc.setAllArrayArgs();
		FnErfc.macroFlags = 4128;
		FormulaFunction FnImabs = new EngineeringFunctions((byte) 7, "Imabs", 1073742097, 1, 1);
		FnImabs.setAllValueArgs();
		FnImabs.setAllArrayArgs();
		FnImabs.macroFlags = 4128;
		FormulaFunction FnImaginary = new EngineeringFunctions((byte) 8, "Imaginary", 1073742098, 1, 1);
		FnImaginary.setAllValueArgs();
		FnImaginary.setAllArrayArgs();
		FnImaginary.macroFlags = 4128;
		FormulaFunction FnImargument = new EngineeringFunctions((byte) 9, "Imargument", 1073742099, 1, 1);
		FnImargument.setAllValueArgs();
		FnImargument.setAllArrayArgs();
		FnImargument.macroFlags = 4128;
		FormulaFunction FnImconjugate = new EngineeringFunctions((byte) 10, "Imconjugate", 1073742100, 1, 1);
		FnImconjugate.setAllValueArgs();
		FnImconjugate.setAllArrayArgs();
		FnImconjugate.macroFlags = 4128;
		FormulaFunction FnImcos = new EngineeringFunctions((byte) 11, "Imcos", 1073742101, 1, 1);
		FnImcos.setAllValueArgs();
		FnImcos.setAllArrayArgs();
		FnImcos.macroFlags = 4128;
		FormulaFunction FnImdiv = new EngineeringFunctions((byte) 12, "Imdiv", 1073742102, 2, 2);
		FnImdiv.setAllValueArgs();
		FnImdiv.setAllArrayArgs();
		FnImdiv.macroFlags = 4128;
		FormulaFunction FnImexp = new EngineeringFunctions((byte) 13, "Imexp", 1073742103, 1, 1);
		FnImexp.setAllArrayArgs();
		FnImexp.setAllValueArgs();
		FnImexp.macroFlags = 4128;
		FormulaFunction FnImln = new EngineeringFunctions((byte) 14, "Imln", 1073742104, 1, 1);
		FnImln.setAllArrayArgs();
		FnImln.setAllValueArgs();
		FnImln.macroFlags = 4128;
		FormulaFunction FnImlog10 = new EngineeringFunctions((byte) 15, "Imlog10", 1073742105, 1, 1);
		FnImlog10.setAllArrayArgs();
		FnImlog10.setAllValueArgs();
		FnImlog10.macroFlags = 4128;
		FormulaFunction FnImlog2 = new EngineeringFunctions((byte) 16, "Imlog2", 1073742106, 1, 1);
		FnImlog2.setAllValueArgs();
		FnImlog2.setAllArrayArgs();
		FnImlog2.macroFlags = 4128;
		FormulaFunction FnImpower = new EngineeringFunctions((byte) 17, "Impower", 1073742107, 2, 2);
		FnImpower.setAllValueArgs();
		FnImpower.setAllArrayArgs();
		FnImpower.macroFlags = 4128;
		FormulaFunction FnImproduct = new EngineeringFunctions((byte) 18, "Improduct", 1073742108, 1, 29);
		FnImproduct.setAllValueArgs();
		FnImproduct.setAllArrayArgs();
		FnImproduct.macroFlags = 4128;
		FormulaFunction FnImreal = new EngineeringFunctions((byte) 19, "Imreal", 1073742109, 1, 1);
		FnImreal.setAllValueArgs();
		FnImreal.setAllArrayArgs();
		FnImreal.macroFlags = 4128;
		FormulaFunction FnImsin = new EngineeringFunctions((byte) 20, "Imsin", 1073742110, 1, 1);
		FnImsin.setAllValueArgs();
		FnImsin.setAllArrayArgs();
		FnImsin.macroFlags = 4128;
		FormulaFunction FnImsqrt = new EngineeringFunctions((byte) 21, "Imsqrt", 1073742111, 1, 1);
		FnImsqrt.setAllValueArgs();
		FnImsqrt.setAllArrayArgs();
		FnImsqrt.macroFlags = 4128;
		FormulaFunction FnImsub = new EngineeringFunctions((byte) 22, "Imsub", 1073742112, 2, 2);
		FnImsub.setAllValueArgs();
		FnImsub.setAllArrayArgs();
		FnImsub.macroFlags = 4128;
		FormulaFunction FnImsum = new EngineeringFunctions((byte) 23, "Imsum", 1073742113, 1, 29);
		FnImsum.setAllValueArgs();
		FnImsum.setAllArrayArgs();
		FnImsum.macroFlags = 4128;
	}

	public EngineeringFunctions(byte Y, String N, int UID, int minA, int maxA) {
		super(N, UID, true, 255, minA, maxA, (short) -1);
		this.functionIndex = Y;
	}

	public void invokeStack(CalcContext ctx, int params) {
		switch (this.functionIndex) {
			case 0:
				ensureScratch(ctx);
				if (ctx.checkNumericArgs(2)) {
					Operand a = ctx.firstOperand();
					CellValue b2 = a.next();
					double alpha = a.number;
					int n = (int) b2.number;
					if (n < 0) {
						a.setError((short) 6);
						break;
					}
					double x = besselIFull(ctx, n, alpha);
					if (x != 1.7976931348623153E308 && x != -1.7976931348623153E308) {
						a.setNumber(x);
						break;
					}
					a.setError((short) 6);
				}
				break;
			case 1:
				ensureScratch(ctx);
				if (ctx.checkNumericArgs(2)) {
					Operand a = ctx.firstOperand();
					CellValue b2 = a.next();
					double alpha = a.number;
					int n = (int) b2.number;
					if (n < 0) {
						a.setError((short) 6);
						break;
					}
					double x = besselJ(ctx, n, alpha);
					if (x != 1.7976931348623153E308 && x != -1.7976931348623153E308) {
						a.setNumber(x);
						break;
					}
					a.setError((short) 6);
				}
				break;
			case 2:
				ensureScratch(ctx);
				if (ctx.checkNumericArgs(2)) {
					Operand a = ctx.firstOperand();
					CellValue b2 = a.next();
					double alpha = a.number;
					int n = (int) b2.number;
					if (n < 0) {
						a.setError((short) 6);
						break;
					}
					double x = besselKn(n, alpha);
					if (x != 1.7976931348623153E308 && x != -1.7976931348623153E308) {
						a.setNumber(x);
						break;
					}
					a.setError((short) 6);
				}
				break;
			case 3:
				ensureScratch(ctx);
				if (ctx.checkNumericArgs(2)) {
					Operand a = ctx.firstOperand();
					CellValue b2 = a.next();
					double alpha = a.number;
					int n = (int) b2.number;
					if (n < 0) {
						a.setError((short) 6);
						break;
					}
					double x = besselYn(n, alpha);
					if (x != 1.7976931348623153E308 && x != -1.7976931348623153E308) {
						a.setNumber(x);
						break;
					}
					a.setError((short) 6);
				}
				break;
			case 4:
				if (ctx.checkNumericArgs(2)) {
					Operand a = ctx.firstOperand();
					CellValue[] cm = a.toArray(1, 3).row(0);
					cm[0].setNumber(a.number);
					Operand b = a.next();
					cm[1].setNumber(b.number);
					int suf = 0;
					if (params == 3) {
						Operand b3 = b.next();
						CellValue b2 = b3;
						if (!b3.coerceToText(ctx) || b2.text.length() != 1
								|| b2.text.chars[0] != 'i' && (suf = b2.text.chars[0] == 'j' ? 1 : 0) == 0) {
							a.setError((short) 3);
							break;
						}
					}
					cm[2].setNumber(suf != 0 ? 2.0d : 1.0d);
					storeComplex(a, a, ctx);
				}
				break;
			case 5: {
				Operand op = ctx.firstOperand();
				if (ctx.checkNumericArgs(params)) {
					CellValue b2 = op.next();
					double alpha = op.number;
					if (alpha < 0.0d || (params == 2 && b2.number < 0.0d)) {
						op.setError((short) 6);
					} else if (params == 1) {
						op.setNumber(erf(alpha));
					} else {
						op.setNumber(erf(b2.number) - erf(alpha));
					}
				}
				break;
			}
			case 6: {
				CellValue a = ctx.firstOperand();
				if (ctx.checkNumericArgs(1)) {
					double alpha = a.number;
					if (alpha < 0.0d) {
						a.setError((short) 6);
						break;
					}
					a.setNumber(erfc(alpha));
				}
				break;
			}
			case 7:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] cm = a.array.row(0);
					double r = cm[0].number;
					double i = cm[1].number;
					a.setNumber(Math.sqrt((r * r) + (i * i)));
				}
				break;
			case 8:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					a.setNumber(a.array.row(0)[1].number);
				}
				break;
			case 9:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] cm = a.array.row(0);
					double r = cm[0].number;
					double i = cm[1].number;
					if (r == 0.0d && i == 0.0d) {
						a.setError((short) 2);
						break;
					}
					a.setNumber(Math.atan2(i, r));
				}
				break;
			case 10:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					a.array.row(0)[1].number *= -1.0d;
					storeComplex(a, a, ctx);
				}
				break;
			case 11:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] d = a.array.row(0);
					double r = d[0].number;
					double i = d[1].number;
					try {
						double ch = (Math.exp(i) + Math.exp(-i)) * 0.5d;
						double sh = (Math.exp(i) - Math.exp(-i)) * 0.5d;
						d[0].number = Math.cos(r) * ch;
						d[1].number = (-Math.sin(r)) * sh;
						storeComplex(a, a, ctx);
					} catch (ArithmeticException e) {
						a.setError((short) 6);
					}
				}
				break;
			case 12:
				if (checkArgs(ctx, 2)) {
					Operand a = ctx.firstOperand();
					Operand b = a.next();
					CellValue[] cm = a.array.row(0);
					CellValue[] cmb = b.array.row(0);
					double r = cm[0].number;
					double i = cm[1].number;
					double rb = cmb[0].number;
					double ib = cmb[1].number;
					try {
						double denom = (rb * rb) + (ib * ib);
						cm[0].number = ((r * rb) + (i * ib)) / denom;
						cm[1].number = ((i * rb) - (r * ib)) / denom;
						cm[2].number = (double) (((int) cm[2].number) | ((int) cmb[2].number));
						storeComplex(a, a, ctx);
					} catch (ArithmeticException e2) {
						a.setError((short) 2);
					}
				}
				break;
			case 13:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] d = a.array.row(0);
					double r = d[0].number;
					double i = d[1].number;
					try {
						double er = Math.exp(r);
						d[0].number = er * Math.cos(i);
						d[1].number = er * Math.sin(i);
						storeComplex(a, a, ctx);
					} catch (ArithmeticException e3) {
						a.setError((short) 6);
					}
				}
				break;
			case 14:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] d = a.array.row(0);
					double r = d[0].number;
					double i = d[1].number;
					if (r == 0.0d && i == 0.0d) {
						a.setError((short) 2);
						break;
					}
					try {
						d[1].number = Math.atan2(i, r);
						d[0].number = Math.log(Math.sqrt((r * r) + (i * i)));
						storeComplex(a, a, ctx);
					} catch (ArithmeticException e4) {
						a.setError((short) 6);
					}
				}
				break;
			case 15:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] d = a.array.row(0);
					double r = d[0].number;
					double i = d[1].number;
					if (r == 0.0d && i == 0.0d) {
						a.setError((short) 2);
						break;
					}
					try {
						d[0].number = 0.4342944819032518d * Math.log(Math.sqrt((r * r) + (i * i)));
						d[1].number = Math.atan2(i, r) * 0.4342944819032518d;
						storeComplex(a, a, ctx);
					} catch (ArithmeticException e5) {
						a.setError((short) 6);
					}
				}
				break;
			case 16:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] d = a.array.row(0);
					double r = d[0].number;
					double i = d[1].number;
					if (r == 0.0d && i == 0.0d) {
						a.setError((short) 2);
						break;
					}
					try {
						d[0].number = 1.4426950408889634d * Math.log(Math.sqrt((r * r) + (i * i)));
						d[1].number = Math.atan2(i, r) * 1.4426950408889634d;
						storeComplex(a, a, ctx);
					} catch (ArithmeticException e6) {
						a.setError((short) 6);
					}
				}
				break;
			case 17:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					Operand b = a.next();
					if (b.resolveNumber(ctx)) {
						CellValue[] d = a.array.row(0);
						double r = d[0].number;
						double i = d[1].number;
						double number = b.number;
						if (r == 0.0d && i == 0.0d && number == 0.0d) {
							a.setError((short) 6);
							break;
						}
						double r0 = Math.pow(Math.sqrt((r * r) + (i * i)), number);
						try {
							double r02 = Math.atan2(i, r) * number;
							d[0].number = r0 * Math.cos(r02);
							d[1].number = r0 * Math.sin(r02);
							storeComplex(a, a, ctx);
						} catch (ArithmeticException e7) {
							a.setError((short) 6);
						}
					}
				}
				break;
			case 18:
				if (ctx.imProductState == null) {
					ctx.imProductState = new ComplexProductAccumulator();
				}
				((ComplexProductAccumulator) ctx.imProductState).evaluate(ctx, params, ctx.current.position);
				break;
			case 19:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					a.setNumber(a.array.row(0)[0].number);
				}
				break;
			case 20:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] d = a.array.row(0);
					double r = d[0].number;
					double i = d[1].number;
					try {
						double ch2 = (Math.exp(i) + Math.exp(-i)) * 0.5d;
						double sh2 = (Math.exp(i) - Math.exp(-i)) * 0.5d;
						d[0].number = Math.sin(r) * ch2;
						d[1].number = Math.cos(r) * sh2;
						storeComplex(a, a, ctx);
					} catch (ArithmeticException e8) {
						a.setError((short) 6);
					}
				}
				break;
			case 21:
				if (checkArgs(ctx, 1)) {
					Operand a = ctx.firstOperand();
					CellValue[] d = a.array.row(0);
					double r = d[0].number;
					double i = d[1].number;
					if (r == 0.0d && i == 0.0d) {
						storeComplex(a, a, ctx);
						break;
					}
					try {
						double theta = Math.atan2(i, r);
						double r0 = Math.sqrt(Math.sqrt((r * r) + (i * i)));
						d[0].number = r0 * Math.cos(theta / 2.0d);
						d[1].number = r0 * Math.sin(theta / 2.0d);
						storeComplex(a, a, ctx);
					} catch (ArithmeticException e9) {
						a.setError((short) 6);
					}
				}
				break;
			case 22:
				if (checkArgs(ctx, 2)) {
					Operand a = ctx.firstOperand();
					Operand b = a.next();
					CellValue[] cm = a.array.row(0);
					CellValue[] cmb = b.array.row(0);
					cm[0].number -= cmb[0].number;
					cm[1].number -= cmb[1].number;
					cm[2].number = (double) (((int) cm[2].number) | ((int) cmb[2].number));
					storeComplex(a, a, ctx);
				}
				break;
			case 23:
				if (ctx.imSumState == null) {
					ctx.imSumState = new ComplexSumAccumulator();
				}
				((ComplexSumAccumulator) ctx.imSumState).evaluate(ctx, params, ctx.firstOperand().position);
				break;
			default:
				break;
		}
	}

	private static void ensureScratch(CalcContext ctx) {
		if (ctx.errorEstimate == null) {
			ctx.uniformCoeffs = new double[8];
			ctx.transitionP = new double[5];
			ctx.transitionQ = new double[4];
			ctx.orderPair = new double[2];
			ctx.errorEstimate = new double[1];
		}
	}

	/**
	 * Writes the complex triple (real, imaginary, suffix) of cVal as text such as "3+4i" into resVal.
	 * A suffix of 2 selects 'j', any other value 'i'; 3 marks a suffix conflict.
	 */
	public static void storeComplex(Operand resVal, Operand cVal, CalcContext ctx) {
		Group group = ctx.engine.group;
		CellValue[] val = cVal.array.row(0);
		double r = val[0].number;
		double i = val[1].number;
		int suffix = (int) val[2].number;
		String ds = null;
		if (Double.isInfinite(r) || Double.isInfinite(i) || Double.isNaN(r) || Double.isNaN(i)) {
			resVal.setError((short) 6);
			return;
		}
		resVal.prepareText(1);
		TextBuffer tb = resVal.text;
		if (suffix == 3) {
			resVal.setError((short) 6);
			return;
		}
		char c;
		if (r == 0.0d) {
			if (i == 0.0d) {
				tb.appendChar('0');
			} else {
				if (i == 1.0d) {
					if (suffix == 2) {
						c = 'j';
					} else {
						c = 'i';
					}
					tb.appendChar(c);
				} else {
					if (i == -1.0d) {
						if (suffix == 2) {
							ds = "-j";
						} else {
							ds = "-i";
						}
						tb.appendString(ds);
					} else {
						group.append(i, tb, group.m_ctDecimalSeparator);
						if (suffix == 2) {
							c = 'j';
						} else {
							c = 'i';
						}
						tb.appendChar(c);
					}
				}
			}
		} else {
			group.append(r, tb, group.m_ctDecimalSeparator);
			if (i != 0.0d) {
				if (i > 0.0d) {
					tb.appendChar('+');
				}
				if (i == -1.0d) {
					tb.appendChar('-');
				} else if (i != 1.0d) {
					group.append(i, tb, group.m_ctDecimalSeparator);
				}
				if (suffix == 2) {
					c = 'j';
				} else {
					c = 'i';
				}
				tb.appendChar(c);
			}
		}
	}

	/** Converts the first argc operands into complex triples; sets an error on the first operand on failure. */
	static boolean checkArgs(CalcContext ctx, int argc) {
		Operand op = ctx.firstOperand();
		Operand param = op;
		while (true) {
			int i = argc - 1;
			if (argc > 0) {
				CellValue val;
				if (param.getType() == 5) {
					val = param.sheet.getCell(param.getRow1(), param.getCol1());
				} else {
					if (param.needsEvaluation()) {
						param.evaluate(ctx);
					}
					val = param;
				}
				val = val == null ? param : val;
				switch (val.getType()) {
					case 0:
					case 3:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
						op.setError((short) 3);
						return false;
					case 5:
						param.setNumber(0.0d);
					case 1: {
						CellValue[] cmp = param.toArray(1, 3).row(0);
						cmp[0].setNumber(val.number);
						cmp[1].setNumber(0.0d);
						cmp[2].setNumber(0.0d);
						break;
					}
					case 2:
						if (!parseImaginary(ctx, val, param)) {
							op.setError((short) 6);
							return false;
						}
						break;
					case 4:
						op.setError((short) ((int) param.number));
						return false;
					default:
						break;
				}
				param = param.next();
				argc = i;
			} else {
				return true;
			}
		}
	}

	/** Parses text such as "3+4i", "-2j" or "i" into the complex triple of argVal. */
	static boolean parseImaginary(CalcContext ctx, CellValue val, Operand argVal) {
		boolean valid = true;
		ParseCursor cursor = ctx.parseCursor;
		TextBuffer tb = val.text;
		int len = tb.length();
		char last;
		if (len > 0) {
			last = tb.chars[len - 1];
		} else {
			last = '\u0000';
		}
		int suffix = last == 'i' ? 1 : last == 'j' ? 2 : 0;
		if (suffix > 0) {
			tb.removeLast();
		}
		cursor.setText(val.text);
		WeightedChar ds = ctx.engine.group.m_ctDecimalSeparator;
		cursor.skipSpaces();
		if (cursor.parseNumber(ds)) {
			CellValue[] cmp = argVal.toArray(1, 3).row(0);
			cmp[0].setNumber(cursor.number);
			if (cursor.atEnd()) {
				if (suffix > 0) {
					cmp[1].setNumber(cmp[0].number);
					cmp[0].number = 0.0d;
					cmp[2].setNumber((double) suffix);
					tb.appendChar(suffix == 1 ? 'i' : 'j');
					return true;
				}
				cmp[1].setNumber(0.0d);
				cmp[2].setNumber(0.0d);
				return true;
			}
			if (suffix > 0) {
				cursor.skipSpaces();
				char ch = cursor.nextChar();
				if (ch != '+' && ch != '-') {
					tb.appendChar(suffix == 1 ? 'i' : 'j');
				} else {
					if (cursor.atEnd()) {
						cmp[1].setNumber(ch == '+' ? 1.0d : -1.0d);
						cmp[2].setNumber((double) suffix);
						tb.appendChar(suffix == 1 ? 'i' : 'j');
						return true;
					}
					// step back over the sign so that the imaginary part is read with it
					cursor.back();
					if (cursor.parseNumber(ds)) {
						if (!cursor.atEnd()) {
							valid = false;
						}
						cmp[1].setNumber(cursor.number);
						cmp[2].setNumber((double) suffix);
						tb.appendChar(suffix == 1 ? 'i' : 'j');
						return valid;
					}
					tb.appendChar(suffix == 1 ? 'i' : 'j');
				}
			}
		} else if (suffix != 0) {
			char next = cursor.atEnd() ? '\u0000' : cursor.nextChar();
			if (next == '\u0000' || next == '+' || next == '-') {
				CellValue[] cmp = argVal.toArray(1, 3).row(0);
				cmp[1].setNumber(next == '-' ? -1.0d : 1.0d);
				cmp[0].setNumber(0.0d);
				cmp[2].setNumber((double) suffix);
				tb.appendChar(suffix == 1 ? 'i' : 'j');
				return true;
			}
			tb.appendChar(suffix == 1 ? 'i' : 'j');
		}
		return false;
	}

	double erfc(double x) {
		double y = Math.abs(x);
		if (y < 1.0d) {
			return 1.0d - erf(x);
		}
		double t = (-x) * x;
		if (t < -709.782712893384d) {
			if (x < 0.0d) {
				return 2.0d;
			}
			return 0.0d;
		}
		double e = Math.exp(t);
		double s;
		double b;
		if (y < 8.0d) {
			s = (((((((2.461969814735305e-10 * y + 0.5641895648310689) * y + 7.463210564422699) * y
					+ 48.63719709856814) * y + 196.5208329560771) * y + 526.4451949954773) * y
					+ 934.5285271719576) * y + 1027.5518868951572) * y + 557.5353353693994;
			b = (((((((y + 13.228195115474499) * y + 86.70721408859897) * y + 354.9377788878199) * y
					+ 975.7085017432055) * y + 1823.9091668790973) * y + 2246.3376081871097) * y
					+ 1656.6630919416134) * y + 557.5353408177277;
		} else {
			s = ((((0.5641895835477551 * y + 1.275366707599781) * y + 5.019050422511805) * y
					+ 6.160210979930536) * y + 7.4097426995044895) * y + 2.9788666537210022;
			b = (((((y + 2.2605286322011726) * y + 9.396035249380015) * y + 12.048953980809666) * y
					+ 17.08144507475659) * y + 9.608968090632859) * y + 3.369076451000815;
		}
		double result = e * s / b;
		if (x < 0.0d) {
			result = 2.0d - result;
		}
		if (result != 0.0d) {
			return result;
		}
		if (x < 0.0d) {
			return 2.0d;
		}
		return 0.0d;
	}

	double erf(double x) {
		if (Math.abs(x) > 1.0d) {
			return 1.0d - erfc(x);
		}
		double s = x * x;
		return x * ((((9.604973739870516 * s + 90.02601972038427) * s + 2232.005345946843) * s + 7003.325141128051)
				* s + 55592.30130103949) / (((((s + 33.56171416475031) * s + 521.3579497801527) * s
				+ 4594.323829709801) * s + 22629.000061389095) * s + 49267.39426086359);
	}

	double besselJ(CalcContext ctx, double nu, double x) {
		boolean nuIsInt = false;
		int sgn = 1;
		double n = Math.abs(nu);
		double p = Math.floor(n);
		if (p == n) {
			nuIsInt = true;
			int nMod = (int) (n - 16384.0d * Math.floor(n / 16384.0d));
			if (nu < 0.0d) {
				if ((nMod & 1) == 1) {
					sgn = -sgn;
				}
				nu = n;
			}
			if (x < 0.0d) {
				if ((nMod & 1) == 1) {
					sgn = -sgn;
				}
				x = -x;
			}
			if (nu == 0.0d) {
				return besselJ0(x);
			}
			if (nu == 1.0d) {
				return sgn * besselJ1(x);
			}
		}
		double res;
		if (x < 0.0d && p != n) {
			res = 0.0d;
		} else {
			double y = Math.abs(x);
			if (y < 1.1102230246251565E-16d) {
				res = 0.0d;
			} else {
				// first a bound on the order, later reused for the order reached by the continued fraction
				double xmax = 3.6d * Math.sqrt(y);
				if (y < 3.6d * Math.sqrt(n) && n > 21.0d) {
					return sgn * besselISeries(nu, x);
				}
				if (n < xmax && y > 21.0d) {
					return sgn * besselY(nu, x);
				}
				if (n < 500.0d) {
					if (nuIsInt) {
						ctx.orderPair[0] = nu;
						ctx.orderPair[1] = 0.0d;
						double x0 = continuedFraction(ctx.orderPair, x, true);
						xmax = ctx.orderPair[1];
						nu = ctx.orderPair[0];
						if (xmax == 0.0d) {
							res = besselJ0(x) / x0;
							return sgn * res;
						}
						if (xmax == 1.0d) {
							res = besselJ1(x) / x0;
							return sgn * res;
						}
					}
					if (!(n > 2.0d * y) && (!(nu >= 0.0d) || !(nu < 20.0d) || !(y > 6.0d) || !(y < 20.0d))) {
						if (xmax <= 30.0d) {
							xmax = 2.0d;
						} else if (xmax < 90.0d) {
							xmax = 3.0d * xmax / 4.0d;
						}
						double r2;
						double betaSgg;
						if (n > xmax + 3.0d) {
							if (nu < 0.0d) {
								xmax = -xmax;
							}
							double fracI = nu - Math.floor(nu);
							double Ival = Math.floor(xmax) + fracI;
							if (nu > 0.0d) {
								ctx.orderPair[0] = nu;
								ctx.orderPair[1] = Ival;
								r2 = continuedFraction(ctx.orderPair, x, true);
								betaSgg = ctx.orderPair[1];
								nu = ctx.orderPair[0];
							} else {
								ctx.orderPair[0] = Ival;
								ctx.orderPair[1] = nu;
								r2 = continuedFraction(ctx.orderPair, x, true);
								betaSgg = ctx.orderPair[0];
							}
							if (r2 == 0.0d) {
								res = 0.0d;
								return sgn * res;
							}
						} else {
							betaSgg = nu;
							r2 = 1.0d;
						}
						double y2 = Math.abs(betaSgg);
						double s;
						if (y2 < 26.0d) {
							s = (0.0083d * y2 + 0.09d) * y2 + 12.9d;
						} else {
							s = 0.9d * y2;
						}
						double f;
						if (x > s) {
							f = besselY(betaSgg, x);
						} else {
							f = besselISeries(betaSgg, x);
						}
						if (nu > 0.0d) {
							res = f / r2;
						} else {
							res = f * r2;
						}
					} else {
						double Ival = nu;
						double top = y + n + 1.0d;
						if (top < 30.0d) {
							top = 30.0d;
						}
						ctx.orderPair[0] = nu + Math.floor(top - nu);
						ctx.orderPair[1] = Ival;
						double r2 = continuedFraction(ctx.orderPair, x, false);
						res = besselISeries(ctx.orderPair[0], x) * r2;
					}
				} else if (nu < 0.0d) {
					res = 0.0d;
				} else if (x / nu / nu > 0.3d) {
					res = besselY(nu, x);
				} else {
					res = besselK(ctx, nu, x);
				}
			}
		}
		return sgn * res;
	}

	/** Continued fraction for the ratio of consecutive orders, followed by a downward recurrence to beta[1]. */
	double continuedFraction(double[] beta, double z, boolean flag_FullBessel) {
		int negative = beta[0] < 0.0d ? 1 : 0;
		while (true) {
			double xm2 = 0.0d;
			double am2 = 1.0d;
			double xm1 = z;
			double am1 = beta[0] + beta[0];
			double c = -z * z;
			double k = am1;
			double rho_old = 1.0d;
			int idx = 0;
			double rho;
			do {
				k += 2.0d;
				double x2 = xm1 * k + xm2 * c;
				double a2 = am1 * k + am2 * c;
				xm2 = xm1;
				xm1 = x2;
				am2 = am1;
				am1 = a2;
				double ratio = a2 != 0.0d ? x2 / a2 : 0.0d;
				if (ratio != 0.0d) {
					rho = Math.abs((rho_old - ratio) / ratio);
					rho_old = ratio;
				} else {
					rho = 1.0d;
				}
				if (++idx > 1000 || rho < 1.1102230246251565E-16d) {
					break;
				}
				if (Math.abs(x2) > 1.4411518807585587E17d) {
					xm2 /= 1.4411518807585587E17d;
					xm1 /= 1.4411518807585587E17d;
					am2 /= 1.4411518807585587E17d;
					am1 /= 1.4411518807585587E17d;
				}
			} while (rho > 1.1102230246251565E-16d);
			if (negative <= 0 || !(Math.abs(rho_old) < 0.125d)) {
				double beta_effective = beta[1];
				double prev = 1.0d;
				double recurrenceScale = 1.0d / rho_old;
				double order = beta[0] - 1.0d;
				double twice = 2.0d * order;
				double next;
				do {
					next = (recurrenceScale * twice - prev * z) / z;
					prev = recurrenceScale;
					recurrenceScale = next;
					twice -= 2.0d;
					order -= 1.0d;
				} while (order > beta_effective + 0.5d);
				if (flag_FullBessel && beta_effective >= 0.0d && Math.abs(prev) > Math.abs(recurrenceScale)) {
					order += 1.0d;
					next = prev;
				}
				beta[1] = order;
				return next;
			}
			negative = -1;
			beta[0] -= 1.0d;
		}
	}

	double besselISeries(double nu, double x) {
		int sign = 1;
		double aa = -x * x / 4.0d;
		double an = 1.0d;
		double s = an;
		double n = 1.0d;
		double delta = 1.0d;
		while (delta > 1.1102230246251565E-16d) {
			an *= aa / (n * (nu + n));
			s += an;
			n += 1.0d;
			if (s != 0.0d) {
				delta = Math.abs(an / s);
			}
		}
		double a0 = 1.4426950408889634d * Math.log(delta);
		int a0l = (int) Math.floor(a0);
		double a0r = a0 - a0l;
		double a0rsq = a0r * a0r;
		int scaled = (int) (a0l * nu);
		double res;
		if (scaled > -1023 && scaled < 1023 && nu > 0.0d && nu < 170.6243769563027d) {
			res = s * (Math.pow(0.5d * x, nu) / DistributionFuncs.gamma(nu + 1.0d));
		} else {
			double logs = nu * Math.log(0.5d * x) - DistributionFuncs.gammaln(nu + 1.0d);
			if (s < 0.0d) {
				sign = -sign;
				s = -s;
			}
			double total = logs + Math.log(s);
			if (total < -709.782712893384d) {
				return 0.0d;
			}
			if (total > 709.782712893384d) {
				return 1.7976931348623153E308d;
			}
			res = sign * Math.exp(total);
		}
		return res;
	}

	double besselY(double nu, double x) {
		double x2 = 4.0d * nu * nu;
		double q = 1.0d;
		double aa = 8.0d * x;
		double r_xp = 1.0d;
		double p = 1.0d;
		double term = (x2 - 1.0d) / aa;
		double s = term;
		double sign = 1.0d;
		double rho_old = 1.0d;
		int good = 0;
		double rho = 1.0d;
		double dx_best = 1E38d;
		double x_best = 1E38d;
		while (rho > 1.1102230246251565E-16d) {
			double odd = r_xp + 2.0d;
			double qq = q + 1.0d;
			sign = -sign;
			double f = term * ((x2 - odd * odd) / (qq * aa));
			p += sign * f;
			r_xp = odd + 2.0d;
			q = qq + 1.0d;
			term = f * ((x2 - r_xp * r_xp) / (q * aa));
			s += sign * term;
			rho = Math.abs(term / p);
			if (rho < rho_old) {
				rho_old = rho;
				x_best = s;
				dx_best = p;
				good = 1;
			}
			if (good != 0 && rho > rho_old) {
				break;
			}
		}
		double b = x - (0.5d * nu + 0.25d) * 3.141592653589793d;
		return Math.sqrt(2.0d / (3.141592653589793d * x)) * (dx_best * Math.cos(b) - x_best * Math.sin(b));
	}

	double besselK(CalcContext ctx, double nu, double x) {
		if (Math.abs((x - nu) / cubeRoot(nu)) <= 0.7d) {
			return besselJSmall(ctx, nu, x);
		}
		double ratio = x / nu;
		double u = 1.0d - ratio * ratio;
		if (u == 0.0d) {
			return 0.0d;
		}
		double d2s;
		double beta;
		double beta2;
		int sgn;
		if (u > 0.0d) {
			d2s = Math.sqrt(u);
			beta = 1.5d * (Math.log((1.0d + d2s) / ratio) - d2s);
			beta2 = cubeRoot(beta * beta);
			sgn = 1;
		} else {
			d2s = Math.sqrt(-u);
			beta = 1.5d * (d2s - Math.acos(1.0d / ratio));
			beta2 = -cubeRoot(beta * beta);
			sgn = -1;
		}
		double q2 = Math.abs(1.0d / beta);
		double q1 = cubeRoot(beta);
		double bq2 = cubeRoot(nu * nu);
		airyFunction(ctx, bq2 * beta2);
		ctx.uniformCoeffs[0] = 1.0d;
		double p_2 = 1.0d / u;
		ctx.uniformCoeffs[1] = (-0.20833333333333334 * p_2 + 0.125) / d2s;
		ctx.uniformCoeffs[2] = ((0.3342013888888889 * p_2 - 0.4010416666666667) * p_2 + 0.0703125) / u;
		ctx.uniformCoeffs[3] = (((-1.0258125964506173 * p_2 + 1.8464626736111112) * p_2 - 0.8912109375) * p_2 + 0.0732421875)
				/ (d2s * u);
		double u4 = u * u;
		ctx.uniformCoeffs[4] = ((((4.669584423426247 * p_2 - 11.207002616222994) * p_2 + 8.78912353515625) * p_2
				- 2.3640869140625) * p_2 + 0.112152099609375) / u4;
		ctx.uniformCoeffs[5] = (((((-28.212072558200244 * p_2 + 84.63621767460073) * p_2 - 91.81824154324002) * p_2
				+ 42.53499874538846) * p_2 - 7.368794359479632) * p_2 + 0.22710800170898438) / (u4 * d2s);
		double u6 = u4 * u;
		ctx.uniformCoeffs[6] = ((((((212.57013003921713 * p_2 - 765.2524681411817) * p_2 + 1059.9904525279999) * p_2
				- 699.5796273761325) * p_2 + 218.1905117442116) * p_2 - 26.491430486951554) * p_2 + 0.5725014209747314)
				/ u6;
		ctx.uniformCoeffs[7] = (((((((-1919.457662318407 * p_2 + 8061.722181737309) * p_2 - 13586.550006434138) * p_2
				+ 11655.393336864534) * p_2 - 5305.646978613403) * p_2 + 1200.9029132163525) * p_2 - 108.09091978839466)
				* p_2 + 1.7277275025844574) / (u6 * d2s);
		double pSum = 0.0d;
		double qSum = 0.0d;
		double qd = 1.0d;
		double pChk = 1.0d;
		double qChk = 1.0d;
		double p_need = 1.7976931348623153E308d;
		double q_need = 1.7976931348623153E308d;
		for (int i = 0; i <= 3; i++) {
			int ix2 = 2 * i;
			int ix2p1 = ix2 + 1;
			double p_rat = 1.0d;
			double pTerm = 0.0d;
			double qTerm = 0.0d;
			for (int j = 0; j <= ix2; j++) {
				if (pChk != 0.0d) {
					pTerm += ((j & 3) > 1 ? sgn : 1) * coeffC[j] * p_rat * ctx.uniformCoeffs[ix2 - j];
				}
				if (qChk != 0.0d) {
					int k = ix2p1 - j;
					qTerm += (((k + 1) & 3) > 1 ? sgn : 1) * coeffB[j] * p_rat * ctx.uniformCoeffs[k];
				}
				p_rat *= q2;
			}
			if (pChk != 0.0d) {
				double pd = pTerm * qd;
				double r2Chk = Math.abs(pd);
				if (r2Chk < p_need) {
					p_need = r2Chk;
					pSum += pd;
				} else {
					pChk = 0.0d;
				}
			}
			if (qChk != 0.0d) {
				double pd = (qTerm + coeffB[ix2p1] * p_rat * ctx.uniformCoeffs[0]) * (-qd / q1);
				double q2Chk = Math.abs(pd);
				if (q2Chk < q_need) {
					q_need = q2Chk;
					qSum += pd;
				} else {
					qChk = 0.0d;
				}
			}
			if (qd < 1.1102230246251565E-16d) {
				break;
			}
			qd /= nu * nu;
		}
		return Math.sqrt(Math.sqrt(4.0d * beta2 / u)) * (ctx.airyAi * pSum / cubeRoot(nu) + ctx.airyAiPrime * qSum / (bq2 * nu));
	}

	double besselJSmall(CalcContext ctx, double nu, double x) {
		double q1 = cubeRoot(nu);
		double beta = (x - nu) / q1;
		double beta2 = cubeRoot(2.0d);
		airyFunction(ctx, -beta2 * beta);
		double beta3 = beta * beta;
		double bpow = beta3 * beta;
		ctx.transitionP[0] = 1.0d;
		ctx.transitionP[1] = -beta / 5.0d;
		ctx.transitionP[2] = (-0.09 * bpow + 0.08571428571428572) * beta3;
		ctx.transitionP[3] = (0.1367142857142857 * bpow - 0.05492063492063492) * bpow - 0.0044444444444444444;
		ctx.transitionP[4] = (((0.00135 * bpow - 0.16036054421768708) * bpow + 0.04259018759018759) * bpow + 0.002733044733044733)
				* beta;
		ctx.transitionQ[0] = 0.3 * beta3;
		ctx.transitionQ[1] = -0.24285714285714285 * bpow + 0.014285714285714285;
		ctx.transitionQ[2] = ((-0.009 * bpow + 0.19396825396825396) * bpow - 0.011746031746031746) * beta;
		ctx.transitionQ[3] = ((0.019607142857142858 * bpow - 0.15983694083694083) * bpow + 0.006383838383838384) * beta3;
		double pSum = 0.0d;
		double qSum = 0.0d;
		double pd = 1.0d;
		double th = cubeRoot(nu * nu);
		for (int i = 0; i <= 4; i++) {
			pSum += ctx.transitionP[i] * pd;
			if (i != 4) {
				qSum += ctx.transitionQ[i] * pd;
			}
			pd /= th;
		}
		return beta2 * ctx.airyAi * pSum / q1 + cubeRoot(4.0d) * ctx.airyAiPrime * qSum / nu;
	}

	static double cubeRoot(double x) {
		return Math.pow(x, 0.3333333333333333d);
	}

	/** Computes Ai, Ai', Bi and Bi' at beta into the context; returns -1 when beta is too large. */
	int airyFunction(CalcContext ctx, double beta) {
		int area = 0;
		if (beta > 103.892d) {
			ctx.airyAi = 0.0d;
			ctx.airyAiPrime = 0.0d;
			ctx.airyBi = 1.7976931348623153E308d;
			ctx.airyBiPrime = 1.7976931348623153E308d;
			return -1;
		}
		if (beta < -2.09d) {
			int allFlags = 15;
			double abx = Math.sqrt(-beta);
			double zeta = -2.0d * beta * abx / 3.0d;
			double root4 = Math.sqrt(abx);
			double amp = 0.5641895835477563 / root4;
			double inv = 1.0d / zeta;
			double inv2 = inv * inv;
			double f = 1.0 + inv2 * ((((((((-0.1316963234183318 * inv2 - 0.6264565444319123) * inv2 - 0.6931580360369335)
					* inv2 - 0.2797799815451191) * inv2 - 0.04919001326095003) * inv2 - 0.004062659235948854) * inv2
					- 0.0001592764962392621) * inv2 - 2.776491081552329e-06) * inv2 - 1.6778769848911465e-08) / (((((((((inv2
					+ 13.356042070655324) * inv2 + 32.682503279522464) * inv2 + 26.736704094149957) * inv2 + 9.187074029072596)
					* inv2 + 1.4752914677166642) * inv2 + 0.11568717379518804) * inv2 + 0.004402916416152112) * inv2
					+ 7.547203482874142e-05) * inv2 + 4.5185009297058035e-07);
			double g = inv * ((((((((((0.01973399320916857 * inv2 + 0.39110302961568827) * inv2 + 1.0657989759959559) * inv2
					+ 0.9391692298166502) * inv2 + 0.35146565610554764) * inv2 + 0.06338889196289255) * inv2
					+ 0.005858041130483885) * inv2 + 0.000282851600836737) * inv2 + 6.98793669997261e-06) * inv2
					+ 8.117892395543892e-08) * inv2 + 3.415517847659236e-10) / ((((((((((inv2 + 9.30892908077442) * inv2
					+ 19.835292871831214) * inv2 + 15.564662893286462) * inv2 + 5.476860694229755) * inv2 + 0.9542936116189619)
					* inv2 + 0.08645808263523921) * inv2 + 0.004126565238242226) * inv2 + 0.00010125908511650914) * inv2
					+ 1.1716673321441352e-06) * inv2 + 4.9183457006293e-09);
			double arg = zeta + 0.7853981633974483;
			double sin = Math.sin(arg);
			double cos = Math.cos(arg);
			ctx.airyAi = amp * (sin * f - cos * g);
			ctx.airyBi = amp * (cos * f + sin * g);
			double fp = 1.0 + inv2 * ((((((((0.18536562402253556 * inv2 + 0.8867121880525841) * inv2 + 0.9873919817473985)
					* inv2 + 0.40124108231800376) * inv2 + 0.07103049262896312) * inv2 + 0.005906186579956618) * inv2
					+ 0.0002330514094017768) * inv2 + 4.087187782890355e-06) * inv2 + 2.4837993290044246e-08) / (((((((((inv2
					+ 14.734585468750254) * inv2 + 37.54239334354896) * inv2 + 31.46577512030464) * inv2 + 10.996912520729877)
					* inv2 + 1.788850547669994) * inv2 + 0.14173327575366262) * inv2 + 0.00544066067017226) * inv2
					+ 9.394212906545112e-05) * inv2 + 5.65978713036027e-07);
			double gp = inv * ((((((((((-0.03556154290330823 * inv2 - 0.6373115181294355) * inv2 - 1.7085673888431236) * inv2
					- 1.5022187211731663) * inv2 - 0.5636066658221027) * inv2 - 0.10210103112021689) * inv2
					- 0.009483966959614452) * inv2 - 0.00046032530748678097) * inv2 - 1.1430083648451737e-05) * inv2
					- 1.3341551868554742e-07) * inv2 - 5.638038339588935e-10) / ((((((((((inv2 + 9.858658016961304) * inv2
					+ 21.640186735658595) * inv2 + 17.31307763897494) * inv2 + 6.178721752808288) * inv2 + 1.088486943963215)
					* inv2 + 0.09950055434408885) * inv2 + 0.0047846819968388665) * inv2 + 0.00011815963332283862) * inv2
					+ 1.3748067355421944e-06) * inv2 + 5.799125149291476e-09);
			double ampPrime = 0.5641895835477563 * root4;
			ctx.airyAiPrime = -ampPrime * (cos * fp + sin * gp);
			ctx.airyBiPrime = ampPrime * (sin * fp - cos * gp);
			return 0;
		}
		if (beta >= 2.09d) {
			// Ai and Ai' are taken from the asymptotic forms; the series below only fills Bi and Bi'
			area = 5;
			double abx = Math.sqrt(beta);
			double zeta = 2.0d * beta * abx / 3.0d;
			double expZeta = Math.exp(zeta);
			double root4 = Math.sqrt(abx);
			double scale = 2.0 * root4 * expZeta;
			double inv = 1.0d / zeta;
			ctx.airyAi = 0.5641895835477563 * ((((((((0.346538101525629 * inv + 12.007595273964581) * inv + 76.27960536152345)
					* inv + 168.08922493463058) * inv + 159.75639135016442) * inv + 70.53609068404442) * inv
					+ 14.026469116338967) * inv + 1.0) / (((((((0.5675945326387702 * inv + 14.75625625848472) * inv
					+ 84.51389701414746) * inv + 177.31808814540045) * inv + 164.2346928715297) * inv + 71.47784008255756)
					* inv + 14.095913560783403) * inv + 1.0)) / scale;
			ctx.airyAiPrime = (((((((0.6137591848140358 * inv + 14.745467078775532) * inv + 82.0584123476061) * inv
					+ 171.1847813609764) * inv + 159.3178471371418) * inv + 69.97785993301031) * inv + 13.947085698048157)
					* inv + 1.0) / (((((((0.33420367774973697 * inv + 11.181029730615816) * inv + 71.172735214786) * inv
					+ 158.77808437283832) * inv + 153.20642747580922) * inv + 68.67523045927804) * inv + 13.849863475825945)
					* inv + 1.0) * (-0.28209479177387814 * root4 / expZeta);
			if (beta > 8.3203353) {
				double corr = inv * ((((-0.25324079586936415 * inv + 0.5752851673324674) * inv - 0.32990703687322537) * inv
						+ 0.06444040689482) * inv - 0.0038251954664133675) / (((((inv - 7.156850950540353) * inv
						+ 10.603958071566469) * inv - 5.232466364712515) * inv + 0.9573958643783839) * inv
						- 0.05508281471635496);
				double ampBi = 0.5641895835477563 * expZeta;
				ctx.airyBi = ampBi * (1.0 + corr) / root4;
				ctx.airyBiPrime = ampBi * root4 * (1.0 + inv * ((((0.4654611627746516 * inv - 1.0899217380049393) * inv
						+ 0.638800117371828) * inv - 0.12684434955310292) * inv + 0.007624878443421098) / (((((inv
						- 8.70622787633159) * inv + 13.899316270455321) * inv - 7.141161446164312) * inv
						+ 1.340085959606805) * inv - 0.0784273211323342));
				return 0;
			}
		}
		// power series; each bit of area skips one of Ai, Bi, Ai', Bi'
		double s1 = 1.0;
		double s2 = beta;
		double termF = 1.0;
		double termG = beta;
		double k = 1.0;
		double cube = beta * beta * beta;
		for (double eps = 1.0; eps > 1.1102230246251565e-16; eps = Math.abs(termF / s1)) {
			double scaledF = termF * cube;
			double k1 = k + 1.0;
			double partF = scaledF / k1;
			double scaledG = termG * cube;
			double k2 = k1 + 1.0;
			double partG = scaledG / k2;
			termF = partF / k2;
			s1 += termF;
			k = k2 + 1.0;
			termG = partG / k;
			s2 += termG;
		}
		double c1f = 0.3550280538878172 * s1;
		double c2g = 0.2588194037928068 * s2;
		if ((area & 1) == 0) {
			ctx.airyAi = c1f - c2g;
		}
		if ((area & 2) == 0) {
			ctx.airyBi = 1.7320508075688772 * (c1f + c2g);
		}
		double kd = 4.0;
		double halfSquare = beta * beta / 2.0;
		double termGp = cube / 3.0;
		double fp = halfSquare;
		double gp = 1.0 + termGp;
		double termFp = halfSquare / 3.0;
		for (double eps = 1.0; eps > 1.1102230246251565e-16; eps = Math.abs(termGp / gp)) {
			double scaledF = termFp * cube;
			double partG = termGp / kd;
			double k1 = kd + 1.0;
			double scaledG = partG * cube;
			double partF = scaledF / k1;
			fp += partF;
			double k2 = k1 + 1.0;
			termGp = scaledG / k2;
			termFp = partF / k2;
			gp += termGp;
			kd = k2 + 1.0;
		}
		double c1fp = 0.3550280538878172 * fp;
		double c2gp = 0.2588194037928068 * gp;
		if ((area & 4) == 0) {
			ctx.airyAiPrime = c1fp - c2gp;
		}
		if ((area & 8) == 0) {
			ctx.airyBiPrime = 1.7320508075688772 * (c1fp + c2gp);
		}
		return 0;
	}

	double besselJ0(double x) {
		double q = 0.0d;
		if (x < 0.0d) {
			x = -x;
		}
		if (x <= 5.0d) {
			double x2 = x * x;
			if (x < 1.0E-5d) {
				return 1.0d - (x2 / 4.0d);
			}
			return (x2 - 5.783185962946784) * (x2 - 30.471262343662087) * (((-4.794432209782018E09 * x2
					+ 1.9561749194655657E12) * x2 - 2.4924834436096772E14) * x2 + 9.708622510473064E15) / ((((((((x2
					+ 499.563147152651) * x2 + 173785.4016763747) * x2 + 4.844096583399621E07) * x2
					+ 1.1185553704535683E10) * x2 + 2.112775201154892E12) * x2 + 3.1051822985742256E14) * x2
					+ 3.1812195594320496E16) * x2 + 1.7108629408104315E18);
		}
		double q2 = 5.0d / x;
		double w = 25.0d / (x * x);
		double p = ((((((0.0007969367292973471 * w + 0.08283523921074408) * w + 1.239533716464143) * w
				+ 5.447250030587687) * w + 8.74716500199817) * w + 5.303240382353949) * w + 1.0)
				/ ((((((0.0009244088105588637 * w + 0.08562884743544745) * w + 1.2535274390105895) * w
				+ 5.470977403304171) * w + 8.761908832370695) * w + 5.306052882353947) * w + 1.0);
		double qq = (((((((-0.011366383889846916 * w - 1.2825271867050931) * w - 19.553954425773597) * w
				- 93.20601521237683) * w - 177.68116798048806) * w - 147.07750515495118) * w - 51.41053267665993)
				* w - 6.050143506007285) / (((((((w + 64.3178256118178) * w + 856.4300259769806) * w
				+ 3882.4018360540163) * w + 7240.467741956525) * w + 5930.727011873169) * w + 2062.0933166032783)
				* w + 242.0057402402914);
		double q5 = x - 0.7853981633974483d;
		return (p * Math.cos(q5) - q2 * qq * Math.sin(q5)) * 0.7978845608028654 / Math.sqrt(x);
	}

	double besselY0(double x) {
		if (x <= 5.0d) {
			if (x <= 0.0d) {
				return -1.7976931348623153E308d;
			}
			double x2 = x * x;
			return (((((((15592.436785523574 * x2 - 1.466392959039716E07) * x2 + 5.435264770518765E09) * x2
					- 9.821360657179115E11) * x2 + 8.75906394395367E13) * x2 - 3.466283033847297E15) * x2
					+ 4.4273326857256984E16) * x2 - 1.8495080043698668E16) / (((((((x2 + 1041.2835366425984) * x2
					+ 626107.330137135) * x2 + 2.6891963339381415E08) * x2 + 8.64002487103935E10) * x2
					+ 2.0297961275010555E13) * x2 + 3.1715775284297505E15) * x2 + 2.5059625617265306E17)
					+ 0.6366197723675814 * Math.log(x) * besselJ0(x);
		}
		double q2 = 5.0d / x;
		double w = 25.0d / (x * x);
		double p = ((((((0.0007969367292973471 * w + 0.08283523921074408) * w + 1.239533716464143) * w
				+ 5.447250030587687) * w + 8.74716500199817) * w + 5.303240382353949) * w + 1.0)
				/ ((((((0.0009244088105588637 * w + 0.08562884743544745) * w + 1.2535274390105895) * w
				+ 5.470977403304171) * w + 8.761908832370695) * w + 5.306052882353947) * w + 1.0);
		double q = (((((((-0.011366383889846916 * w - 1.2825271867050931) * w - 19.553954425773597) * w
				- 93.20601521237683) * w - 177.68116798048806) * w - 147.07750515495118) * w - 51.41053267665993)
				* w - 6.050143506007285) / (((((((w + 64.3178256118178) * w + 856.4300259769806) * w
				+ 3882.4018360540163) * w + 7240.467741956525) * w + 5930.727011873169) * w + 2062.0933166032783)
				* w + 242.0057402402914);
		double q5 = x - 0.7853981633974483d;
		return (p * Math.sin(q5) + q2 * q * Math.cos(q5)) * 0.7978845608028654 / Math.sqrt(x);
	}

	double besselJ1(double x) {
		double ax = x;
		if (x < 0.0d) {
			ax = -x;
		}
		if (ax <= 5.0d) {
			double x2 = x * x;
			return (((-8.999712257055594E08 * x2 + 4.5222829799819403E11) * x2 - 7.274942452218183E13) * x2
					+ 3.682957328638529E15) / ((((((((x2 + 620.8364781180543) * x2 + 256987.25675774884) * x2
					+ 8.351467914319493E07) * x2 + 2.215115954797925E10) * x2 + 4.749141220799914E12) * x2
					+ 7.843696078762359E14) * x2 + 8.952223361846274E16) * x2 + 5.322786203326801E18) * x
					* (x2 - 14.681970642123893) * (x2 - 49.2184563216946);
		}
		double q5 = 5.0d / x;
		double q52 = q5 * q5;
		double p = ((((((0.0007621256162081731 * q52 + 0.07313970569409176) * q52 + 1.1271960812968493) * q52
				+ 5.112079511468076) * q52 + 8.424045901417724) * q52 + 5.214515986823615) * q52 + 1.0)
				/ ((((((0.0005713231280725487 * q52 + 0.06884559087544954) * q52 + 1.105142326340617) * q52
				+ 5.073863861286015) * q52 + 8.399855543276042) * q52 + 5.209828486823619) * q52 + 1.0);
		double q = (((((((0.05108625947501766 * q52 + 4.982138729512334) * q52 + 75.82382841325453) * q52
				+ 366.7796093601508) * q52 + 710.8563049989261) * q52 + 597.4896124006136) * q52 + 211.68875710057213) * q52
				+ 25.207020585802372) / (((((((q52 + 74.23732770356752) * q52 + 1056.4488603826283) * q52
				+ 4986.410583376536) * q52 + 9562.318924047562) * q52 + 7997.041604473507) * q52 + 2826.1927851763908) * q52
				+ 336.0936078106983);
		double xj = x - 2.356194490192345d;
		return (p * Math.cos(xj) - q5 * q * Math.sin(xj)) * 0.7978845608028654 / Math.sqrt(x);
	}

	double besselY1(double x) {
		if (x <= 5.0d) {
			if (x <= 0.0d) {
				return -1.7976931348623153E308d;
			}
			double x2 = x * x;
			return x * (((((1.2632047479017804E09 * x2 - 6.473558763791603E11) * x2 + 1.1450951154182373E14) * x2
					- 8.127702555013251E15) * x2 + 2.024394757135949E17) * x2 - 7.788771962659501E17) / ((((((((x2
					+ 594.3015923461282) * x2 + 235564.09294306856) * x2 + 7.348119444597217E07) * x2
					+ 1.8760131610870617E10) * x2 + 3.8823127749623857E12) * x2 + 6.205577271469538E14) * x2
					+ 6.871410873553005E16) * x2 + 3.9727060811656064E18)
					+ 0.6366197723675814 * (besselJ1(x) * Math.log(x) - 1.0 / x);
		}
		double q1 = 5.0d / x;
		double q12 = q1 * q1;
		double p = ((((((0.0007621256162081731 * q12 + 0.07313970569409176) * q12 + 1.1271960812968493) * q12
				+ 5.112079511468076) * q12 + 8.424045901417724) * q12 + 5.214515986823615) * q12 + 1.0)
				/ ((((((0.0005713231280725487 * q12 + 0.06884559087544954) * q12 + 1.105142326340617) * q12
				+ 5.073863861286015) * q12 + 8.399855543276042) * q12 + 5.209828486823619) * q12 + 1.0);
		double q = (((((((0.05108625947501766 * q12 + 4.982138729512334) * q12 + 75.82382841325453) * q12
				+ 366.7796093601508) * q12 + 710.8563049989261) * q12 + 597.4896124006136) * q12 + 211.68875710057213) * q12
				+ 25.207020585802372) / (((((((q12 + 74.23732770356752) * q12 + 1056.4488603826283) * q12
				+ 4986.410583376536) * q12 + 9562.318924047562) * q12 + 7997.041604473507) * q12 + 2826.1927851763908) * q12
				+ 336.0936078106983);
		double x1s = x - 2.356194490192345d;
		return (p * Math.sin(x1s) + q1 * q * Math.cos(x1s)) * 0.7978845608028654 / Math.sqrt(x);
	}

	double besselIFull(CalcContext ctx, double nu, double x) {
		double p = Math.floor(nu);
		if (nu < 0.0d && p == nu) {
			nu = -nu;
			p = -p;
		}
		int negNu = 1;
		if (x < 0.0d) {
			if (p != nu) {
				return 0.0d;
			}
			if (nu != 2.0d * Math.floor(nu / 2.0d)) {
				negNu = -1;
			}
		}
		if (x == 0.0d) {
			if (nu == 0.0d) {
				return 1.0d;
			}
			if (nu < 0.0d) {
				return 1.7976931348623153E308d;
			}
			return 0.0d;
		}
		double c = negNu * Math.exp(nu * Math.log(0.5d * Math.abs(x)) - x) / DistributionFuncs.gamma(nu + 1.0d);
		double a = nu + 0.5d;
		return c * hypergeometricSum(ctx, a, 2.0d * a, 2.0d * x);
	}

	double hypergeometricSum(CalcContext ctx, double a, double b, double z) {
		double f_asymp;
		double res = hypergeometricSeries(a, b, z, ctx.errorEstimate);
		double err = ctx.errorEstimate[0];
		if (err >= 1.0E-15d) {
			f_asymp = hypergeometricAsymptotic(a, b, z, ctx.errorEstimate);
			double err_asymp = ctx.errorEstimate[0];
			if (err_asymp < err) {
				err = err_asymp;
				res = f_asymp;
			}
		}
		return res;
	}

	double hypergeometricSeries(double a, double b, double z, double[] err) {
		double ta = a;
		double tb = b;
		double ak = 1.0d;
		double res = 1.0d;
		double tc = 1.0d;
		double rho = 1.0d;
		double aterm = 0.0d;
		double errValue;
		while (true) {
			if (rho > 1.1102230246251565E-16d) {
				if (tb == 0.0d) {
					return 1.7976931348623153E308d;
				}
				if (ta == 0.0d) {
					return res;
				}
				if (!(tc > 200.0d)) {
					double r = z * (ta / (tb * tc));
					double arho = Math.abs(r);
					if (arho > 1.0d && aterm > 1.7976931348623153E308d / arho) {
						errValue = 1.0d;
						break;
					}
					ak *= r;
					res += ak;
					rho = Math.abs(ak);
					if (rho > aterm) {
						aterm = rho;
					}
					ta += 1.0d;
					tb += 1.0d;
					tc += 1.0d;
					continue;
				}
			}
			if (res != 0.0d) {
				aterm /= Math.abs(res);
			}
			errValue = Math.abs(1.1102230246251565E-16d * tc + aterm * 1.1102230246251565E-16d);
			break;
		}
		err[0] = errValue;
		return res;
	}

	double hypergeometricAsymptotic(double a, double b, double z, double[] err) {
		double errValue;
		double res;
		if (z == 0.0d) {
			errValue = 1.0d;
			res = 1.7976931348623153E308d;
		} else {
			double lnz = Math.log(Math.abs(z));
			double logs1 = z + lnz * (a - b);
			double logs0 = -lnz * a;
			if (b > 0.0d) {
				double lng = DistributionFuncs.gammaln(b);
				logs1 += lng;
				logs0 += lng;
			}
			double f1 = incompleteSeries(a, a - b + 1.0d, -1.0d / z, 1, err);
			double err1 = err[0];
			double s1 = Math.exp(logs0) / DistributionFuncs.gamma(b - a);
			double f1e = f1 * s1;
			double err1e = err1 * s1;
			double f0 = incompleteSeries(b - a, 1.0d - a, 1.0d / z, 2, err);
			double err0 = err[0];
			double s0;
			if (a < 0.0d) {
				s0 = Math.exp(logs1) / DistributionFuncs.gamma(a);
			} else {
				s0 = Math.exp(logs1 - DistributionFuncs.gammaln(a));
			}
			double f0e = f0 * s0;
			double err0e = err0 * s0;
			res = z < 0.0d ? f1e : f0e;
			double errSum = Math.abs(err1e) + Math.abs(err0e);
			if (b < 0.0d) {
				double gamma = DistributionFuncs.gamma(b);
				res *= gamma;
				errSum *= Math.abs(gamma);
			}
			if (res != 0.0d) {
				errSum /= Math.abs(res);
			}
			errValue = errSum * 30.0d;
		}
		err[0] = errValue;
		return res;
	}

	double incompleteSeries(double alpha, double gamma_arg, double x, int flg, double[] err_est) {
		double ga = alpha;
		double gb = gamma_arg;
		double t1 = 1.0d;
		double last = 1.0d;
		double sum = 0.0d;
		double gc = 1.0d;
		double one = 1.0d;
		double lns_max = 1.0E9d;
		double eps = 0.0d;
		while (ga != 0.0d && gb != 0.0d) {
			double astep = ga * (gb * x / gc);
			double absStep = Math.abs(astep);
			if (absStep > 1.0d && eps > 1.7976931348623153E308d / absStep) {
				err_est[0] = 1.7976931348623153E308d;
				return sum;
			}
			t1 *= astep;
			double abst1 = Math.abs(t1);
			if (!(abst1 > lns_max)) {
				lns_max = abst1;
				sum += last;
				last = t1;
				if (!(gc > 200.0d)) {
					ga += 1.0d;
					gb += 1.0d;
					gc += 1.0d;
					if (abst1 > eps) {
						eps = abst1;
					}
					if (!(abst1 > 1.1102230246251565E-16d)) {
						break;
					}
					continue;
				}
			}
			// the series started to diverge: apply a correction to the last term
			double n = gc - 1.0d;
			double i_over_x = 1.0d / x;
			switch (flg) {
				case 1:
					last *= 0.5d + (0.125d + 0.25d * gamma_arg - 0.5d * alpha + 0.25d * i_over_x - 0.25d * n) / i_over_x;
					break;
				case 2:
					last *= 0.6666666666666666d - gamma_arg + 2.0d * alpha + i_over_x - n;
					break;
				default:
					break;
			}
			err_est[0] = 1.1102230246251565E-16d * (n + eps) + Math.abs(t1);
			return sum + last;
		}
		err_est[0] = Math.abs(1.1102230246251565E-16d * (gc + eps));
		last = t1;
		return sum + last;
	}

	double besselYn(int n, double x) {
		int r = 1;
		if (n < 0) {
			n = -n;
			if ((n & 1) == 1) {
				r = -1;
			}
		}
		if (n == 0) {
			return r * besselY0(x);
		}
		if (n == 1) {
			return r * besselY1(x);
		}
		if (x <= 0.0d) {
			return -1.7976931348623153E308d;
		}
		double yn_2 = besselY0(x);
		double yn_1 = besselY1(x);
		int j = 1;
		double a = 2 * j;
		double yn;
		do {
			yn = a * yn_1 / x - yn_2;
			yn_2 = yn_1;
			yn_1 = yn;
			a += 2.0d;
		} while (++j < n);
		return r * yn;
	}

	double besselKn(int n, double x) {
		int an = n < 0 ? -n : n;
		if (!(an > 31.0d)) {
			if (x <= 0.0d) {
				return 1.7976931348623153E308d;
			}
			if (x > 9.55d) {
				if (x > 709.782712893384d) {
					return 0.0d;
				}
				double mu = an;
				double mu2 = 4.0d * mu * mu;
				double q = 1.0d;
				double aa = 8.0d * x;
				double dm = 1.0d;
				double p = 1.0d;
				double sum = p;
				double l0 = 1.7976931348623153E308d;
				int linc = 0;
				while (true) {
					p = p * (mu2 - q * q) / (dm * aa);
					double h0 = Math.abs(p);
					if (linc < an || !(h0 > l0)) {
						l0 = h0;
						sum += p;
						dm += 1.0d;
						q += 2.0d;
						linc++;
						if (Math.abs(p / sum) > 1.1102230246251565E-16d) {
							continue;
						}
					}
					return Math.exp(-x) * Math.sqrt(3.141592653589793d / (2.0d * x)) * sum;
				}
			}
			double gam = 0.0d;
			double u = 0.25d * x * x;
			double fac = 1.0d;
			double h_eps = 0.0d;
			double l0 = 1.0d;
			double nu = 2.0d / x;
			if (an > 0) {
				h_eps = -0.5772156649015329d;
				double a = 1.0d;
				for (int i = 1; i < an; i++) {
					h_eps += 1.0d / a;
					a += 1.0d;
					fac *= a;
				}
				l0 = nu;
				if (an == 1) {
					gam = 1.0d / x;
				} else {
					double b0 = fac / an;
					double a02 = 1.0d;
					double sum0 = b0;
					double u2 = -u;
					double b03 = 1.0d;
					for (int i = 1; i < an; i++) {
						b0 /= (double) (an - i);
						a02 *= (double) i;
						b03 *= u2;
						double dh0 = b0 * b03 / a02;
						sum0 += dh0;
						if (1.7976931348623153E308d - Math.abs(dh0) < Math.abs(sum0)
								|| nu > 1.0d && 1.7976931348623153E308d / nu < l0) {
							return 1.7976931348623153E308d;
						}
						l0 *= nu;
					}
					double half = sum0 * 0.5d;
					double absHalf = Math.abs(half);
					if (l0 > 1.0d && 1.7976931348623153E308d / l0 < absHalf
							|| absHalf > 1.0d && 1.7976931348623153E308d / absHalf < l0) {
						return 1.7976931348623153E308d;
					}
					gam = half * l0;
				}
			}
			double logHalf = 2.0d * Math.log(0.5d * x);
			double psi1 = -0.5772156649015329d;
			double psi2;
			double dm;
			if (an == 0) {
				psi2 = psi1;
				dm = 1.0d;
			} else {
				psi2 = h_eps + 1.0d / an;
				dm = 1.0d / fac;
			}
			double s = (psi1 + psi2 - logHalf) * dm;
			double b = 1.0d;
			do {
				dm *= u / (b * (b + an));
				psi1 += 1.0d / b;
				psi2 += 1.0d / (b + an);
				s += (psi1 + psi2 - logHalf) * dm;
				b += 1.0d;
			} while (Math.abs(dm / s) > 1.1102230246251565E-16d);
			double second = 0.5d * s / l0;
			if ((an & 1) != 0) {
				second = -second;
			}
			return gam + second;
		}
		return 1.7976931348623153E308d;
	}
}
