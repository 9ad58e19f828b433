/*
 * Evaluates spreadsheet statistical functions. The no-argument constructor makes one instance per
 * function id, and each instance holds a kind that picks a case in invokeRange. For scalar
 * functions, invokeRange turns every argument into a number, passes the array to compute, and maps
 * a NaN or infinite result to error 6. Kinds 30 to 33 read whole arrays through cellsOf and
 * numbers and compute a test statistic. Everything rests on gammaln: the incomplete gamma and beta
 * functions and the combinatorial helpers are built on it. The distribution functions are small
 * transforms of gammaQ and betaI, and inverses with no closed form bisect the matching
 * distribution function through inverse.
 */
package com.f1j.calc;

import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;

/**
 * The statistical distribution functions, loaded as an add-in the first time a formula uses one
 * (FormulaFunction.addinClassNames). Each instance binds one function id to the case that
 * computes it; the arguments are the slots from base and the result replaces the first.
 * Out-of-range arguments give #NUM!, arguments that are not numbers #VALUE!.
 *
 * The numerics: the log gamma function by the Lanczos approximation, the regularized incomplete
 * gamma function by its series or continued fraction, the regularized incomplete beta function
 * by its continued fraction, the normal inverse by a rational approximation refined by a Halley
 * step, and the other inverses by bisection on the distribution function.
 */
public class DistributionFuncs extends FormulaFunction {
   /** n! for n from 0 to 100. */
   public static final double[] factorials = new double[101];

   static {
      // Each entry is built from the one before, so factorials[n] holds n!. gamma reads
      // factorials[n - 1] for Gamma(n), and the largest entry, 100!, is about 9.3e157, well inside
      // double range.
      factorials[0] = 1.0;
      for (int i = 1; i < factorials.length; i++) {
         factorials[i] = factorials[i - 1] * i;
      }
   }

   /**
    * A relative tolerance. It stops the gamma series, both continued fractions and the bisection
    * in inverse; it also caps how close to 1 a continued-fraction step must be.
    */
   private static final double EPSILON = 1.0E-15;
   /**
    * Used in place of any denominator or intermediate that falls below it in the
    * continued-fraction loops, so no step ever divides by zero.
    */
   private static final double TINY = 1.0E-300;
   /**
    * Lanczos coefficients used with the shift 7.5 in gammaln: entry 0 is the constant term, and
    * entries 1 to 8 are each divided by x + i.
    */
   private static final double[] LANCZOS = {
      0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
      -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716E-6,
      1.5056327351493116E-7
   };

   /**
    * The position of this instance's id in the constructor's ids array; invokeRange and compute
    * switch on it, so it alone decides which function an instance computes.
    */
   private byte kind;

   DistributionFuncs() {
      // Order matters: an id's index becomes its kind. For example, 293 at index 0 runs compute
      // case 0 (NORMDIST) and 277 at index 29 runs case 29. The last four ids, indexes 30 to 33,
      // go to the array tests, so inserting or moving an id here shifts every later function.
      int[] ids = {293, 294, 295, 296, 290, 291, 297, 301, 332, 274, 275, 281, 282, 270, 272, 273, 278, 292, 289, 300,
         280, 286, 287, 271, 302, 283, 284, 276, 299, 277, 306, 310, 316, 324};
      for (int i = 0; i < ids.length; i++) {
         // The objects made here are not stored in this class; each gets the same macroFlags value
         // right after construction.
         FormulaFunction function = new DistributionFuncs((short)ids[i], (byte)i);
         function.macroFlags = 4128;
      }
   }

   DistributionFuncs(short id, byte kind) {
      super(id);
      this.kind = kind;
   }

   // ---- special functions ----

   /** ln |Gamma(x)|. */
   public static double gammaln(double x) {
      // For x below 0.5, the reflection formula moves the work to 1 - x, which is above 0.5, so
      // the recursion happens at most once. At a non-positive integer, sin(pi x) is zero or nearly
      // so, and the result is infinite or very large.
      if (x < 0.5) {
         // reflection: Gamma(x) Gamma(1 - x) = pi / sin(pi x)
         return Math.log(Math.PI / Math.abs(Math.sin(Math.PI * x))) - gammaln(1.0 - x);
      }
      // The series approximates Gamma(x + 1), so x is shifted down first. For x = 1 the shifted
      // value is 0, and the result is ln Gamma(1), which is about 0.
      x -= 1.0;
      double a = LANCZOS[0];
      double t = x + 7.5;
      for (int i = 1; i < 9; i++) {
         a += LANCZOS[i] / (x + i);
      }
      // Everything is kept in logs, so large x does not overflow the way Gamma(x) itself would.
      return 0.5 * Math.log(2 * Math.PI) + (x + 0.5) * Math.log(t) - t + Math.log(a);
   }

   public static double gamma(double x) {
      // Zero and the negative integers are poles, so they give NaN.
      if (x == Math.floor(x) && x <= 0.0) {
         return Double.NaN;
      }
      // Integers from 1 to 101 come exactly from the table: gamma(5) reads factorials[4], which is
      // 24.
      if (x == Math.floor(x) && x <= 101.0) {
         return factorials[(int)x - 1];
      }
      // Non-integers below 0.5 use the reflection formula with one recursive call on 1 - x.
      if (x < 0.5) {
         return Math.PI / (Math.sin(Math.PI * x) * gamma(1.0 - x));
      }
      // Past about 171 the exponential overflows to infinity.
      return Math.exp(gammaln(x));
   }

   /** The regularized lower incomplete gamma function P(a, x). */
   static double gammaP(double a, double x) {
      // At x = 0 and below the lower integral is empty, so the value is 0 without computing the
      // logs of x.
      if (x <= 0.0) {
         return 0.0;
      }
      // The series converges quickly for x < a + 1; above that, the continued fraction for Q is
      // used and subtracted from 1.
      if (x < a + 1.0) {
         // The terms are x^n / (a (a+1) ... (a+n)), starting from 1/a. Each is made from the
         // previous by multiplying by x / (a + n).
         double term = 1.0 / a;
         double sum = term;
         for (int n = 1; n < 1000; n++) {
            term *= x / (a + n);
            sum += term;
            // Stops once a term is under 1e-15 of the running sum, or after 999 terms.
            if (Math.abs(term) < Math.abs(sum) * EPSILON) {
               break;
            }
         }
         // Multiplies by x^a e^-x / Gamma(a), formed as the exponential of a sum of logs so the
         // factors cannot overflow separately.
         return sum * Math.exp(-x + a * Math.log(x) - gammaln(a));
      }
      return 1.0 - gammaQContinued(a, x);
   }

   /** The regularized upper incomplete gamma function Q(a, x) = 1 - P(a, x). */
   static double gammaQ(double a, double x) {
      if (x <= 0.0) {
         return 1.0;
      }
      // Uses the same split as gammaP, so each side is computed by the form that converges well
      // there.
      if (x < a + 1.0) {
         return 1.0 - gammaP(a, x);
      }
      return gammaQContinued(a, x);
   }

   /**
    * Evaluates the continued fraction for Q(a, x) by the modified Lentz method; callers use it
    * only when x >= a + 1. h collects the product of the d * c factors, with d and c the running
    * ratios.
    */
   private static double gammaQContinued(double a, double x) {
      double b = x + 1.0 - a;
      double c = 1.0 / TINY;
      double d = 1.0 / b;
      double h = d;
      for (int i = 1; i < 1000; i++) {
         // The partial numerator is -i (i - a), and the partial denominator b grows by 2 on each
         // step.
         double an = -i * (i - a);
         b += 2.0;
         d = an * d + b;
         if (Math.abs(d) < TINY) {
            d = TINY;
         }
         c = b + an / c;
         if (Math.abs(c) < TINY) {
            c = TINY;
         }
         d = 1.0 / d;
         double delta = d * c;
         h *= delta;
         // Converged when a step's factor is within 1e-15 of 1, or after 999 steps.
         if (Math.abs(delta - 1.0) < EPSILON) {
            break;
         }
      }
      // The same prefactor as in gammaP: x^a e^-x / Gamma(a).
      return Math.exp(-x + a * Math.log(x) - gammaln(a)) * h;
   }

   /** The regularized incomplete beta function I_x(a, b). */
   static double betaI(double x, double a, double b) {
      // The two ends are fixed values, and returning them early also keeps log(x) and log(1 - x)
      // off zero.
      if (x <= 0.0) {
         return 0.0;
      }
      if (x >= 1.0) {
         return 1.0;
      }
      // x^a (1 - x)^b / B(a, b), computed in logs through gammaln.
      double front = Math.exp(gammaln(a + b) - gammaln(a) - gammaln(b) + a * Math.log(x) + b * Math.log(1.0 - x));
      // The continued fraction converges fast below (a + 1) / (a + b + 2). Above it, the symmetry
      // I_x(a, b) = 1 - I_{1-x}(b, a) is used. With a = b = 1 the split point is 0.5, so x = 0.3
      // takes the direct branch.
      if (x < (a + 1.0) / (a + b + 2.0)) {
         return front * betaContinued(x, a, b) / a;
      }
      return 1.0 - front * betaContinued(1.0 - x, b, a) / b;
   }

   /**
    * Modified Lentz evaluation of the incomplete beta continued fraction. Each loop pass applies
    * one even-numbered coefficient and then one odd-numbered one, and only the odd step's factor
    * is tested for convergence.
    */
   private static double betaContinued(double x, double a, double b) {
      double qab = a + b;
      double qap = a + 1.0;
      double qam = a - 1.0;
      double c = 1.0;
      double d = 1.0 - qab * x / qap;
      if (Math.abs(d) < TINY) {
         d = TINY;
      }
      d = 1.0 / d;
      double h = d;
      for (int m = 1; m < 1000; m++) {
         int m2 = 2 * m;
         // The even coefficient: m (b - m) x / ((a - 1 + 2m)(a + 2m)).
         double aa = m * (b - m) * x / ((qam + m2) * (a + m2));
         d = 1.0 + aa * d;
         if (Math.abs(d) < TINY) {
            d = TINY;
         }
         c = 1.0 + aa / c;
         if (Math.abs(c) < TINY) {
            c = TINY;
         }
         d = 1.0 / d;
         h *= d * c;
         // The odd coefficient: -(a + m)(a + b + m) x / ((a + 2m)(a + 1 + 2m)).
         aa = -(a + m) * (qab + m) * x / ((a + m2) * (qap + m2));
         d = 1.0 + aa * d;
         if (Math.abs(d) < TINY) {
            d = TINY;
         }
         c = 1.0 + aa / c;
         if (Math.abs(c) < TINY) {
            c = TINY;
         }
         d = 1.0 / d;
         double delta = d * c;
         h *= delta;
         if (Math.abs(delta - 1.0) < EPSILON) {
            break;
         }
      }
      return h;
   }

   /** The standard normal distribution function. */
   public static double normsdist(double z) {
      // Q(1/2, z^2/2) is the two-tailed mass beyond |z|, so half of it is one tail. At z = 0, Q is
      // 1 and half is 0.5, so the result is 0.5 on either branch.
      double half = 0.5 * gammaQ(0.5, 0.5 * z * z);
      return z >= 0.0 ? 1.0 - half : half;
   }

   static double normalDensity(double z) {
      return Math.exp(-0.5 * z * z) / Math.sqrt(2 * Math.PI);
   }

   /** The inverse of normsdist for p strictly between 0 and 1. */
   static double normsinv(double p) {
      final double[] a = {-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02, 1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00};
      final double[] b = {-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02, 6.680131188771972e+01, -1.328068155288572e+01};
      final double[] c = {-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00, -2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00};
      final double[] d = {7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00, 3.754408661907416e+00};
      double x;
      // Three regions split at 0.02425 and its mirror. The tails use q = sqrt(-2 ln p), and the
      // centre uses a rational function of (p - 0.5)^2. p must lie strictly between 0 and 1, or
      // the logs fail; every caller in compute checks this.
      if (p < 0.02425) {
         double q = Math.sqrt(-2 * Math.log(p));
         x = (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5]) / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
      } else if (p <= 1 - 0.02425) {
         double q = p - 0.5;
         double r = q * q;
         x = (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q / (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
      } else {
         // The upper tail mirrors the lower: it uses 1 - p and flips the sign.
         double q = Math.sqrt(-2 * Math.log(1 - p));
         x = -(((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5]) / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
      }
      // one Halley step on the exact distribution function
      double e = normsdist(x) - p;
      // u is the error in probability divided by the normal density at x, that is, a Newton step.
      // The next line bends it into a Halley step.
      double u = e * Math.sqrt(2 * Math.PI) * Math.exp(x * x / 2);
      return x - u / (1 + x * u / 2);
   }

   /** Two-tailed probability of Student's t at x (x not negative) with df degrees of freedom. */
   static double tdist2(double x, double df) {
      // The result is a probability that falls as x grows. At x = 0 the argument of betaI is 1,
      // giving 1, so the whole distribution counts as beyond zero.
      return betaI(df / (df + x * x), df / 2.0, 0.5);
   }

   /** Right tail of the F distribution. */
   static double fdist(double x, double df1, double df2) {
      // At x = 0 this is betaI(1, ...) = 1, and the value decreases toward 0 as x grows.
      return betaI(df2 / (df2 + df1 * x), df2 / 2.0, df1 / 2.0);
   }

   /** Right tail of the chi-squared distribution. */
   static double chidist(double x, double df) {
      // Chi-squared with df degrees of freedom is a gamma with shape df/2 and scale 2, so the
      // right tail is Q(df/2, x/2).
      return gammaQ(df / 2.0, x / 2.0);
   }

   static double combin(double n, double k) {
      // The logs of the factorials make the quotient inexact, so it is rounded to the nearest
      // integer. combin(5, 2) is exp(ln 120 - ln 2 - ln 6), which rounds to 10.
      return Math.floor(0.5 + Math.exp(gammaln(n + 1) - gammaln(k + 1) - gammaln(n - k + 1)));
   }

   private static double lnCombin(double n, double k) {
      // The same quotient left in logs and unrounded, for the probability functions that add
      // powers of p to it.
      return gammaln(n + 1) - gammaln(k + 1) - gammaln(n - k + 1);
   }

   /** A decreasing or increasing function of x, as seen by inverse. */
   private interface Cdf {
      double at(double x);
   }

   /**
    * The x in [low, high] where f(x) = p, by bisection; f must be monotone there. The interval is
    * widened upward while needed. NaN when no such x exists.
    */
   private static double inverse(Cdf f, double p, double low, double high, boolean increasing) {
      // Doubles high until f(high) lies on the far side of p, at most 200 times. If high overflows
      // to infinity, no bracket exists and the result is NaN.
      for (int i = 0; i < 200 && (increasing ? f.at(high) < p : f.at(high) > p); i++) {
         high *= 2.0;
         if (Double.isInfinite(high)) {
            return Double.NaN;
         }
      }
      // The loop keeps the root between low and high. For a falling f, a value above p means the
      // root lies to the right, so low moves up.
      for (int i = 0; i < 200; i++) {
         double mid = 0.5 * (low + high);
         double value = f.at(mid);
         if (increasing ? value < p : value > p) {
            low = mid;
         } else {
            high = mid;
         }
         // The tolerance is relative for large roots and an absolute 1e-15 for roots near zero,
         // since it uses max(1, |mid|).
         if (high - low <= EPSILON * Math.max(1.0, Math.abs(mid))) {
            break;
         }
      }
      return 0.5 * (low + high);
   }

   // ---- the functions ----

   public void invokeRange(CalcContext context, Operand[] stack, int base, int count) {
      // The first argument's slot receives the result, so every argument must be read before it is
      // set.
      Operand result = stack[base];
      double value;
      // The array tests read their own arguments, which may be ranges, and set or reject the
      // result themselves.
      switch (this.kind) {
      case 30:
         chiTest(context, stack, base);
         return;
      case 31:
         fTest(context, stack, base);
         return;
      case 32:
         tTest(context, stack, base);
         return;
      case 33:
         zTest(context, stack, base, count);
         return;
      default:
         break;
      }
      double[] a = new double[count];
      for (int i = 0; i < count; i++) {
         Operand arg = stack[base + i];
         // Optional bounds of BETADIST and BETAINV may be left out.
         if (arg.isEmpty() && (this.kind == 13 || this.kind == 14) && i >= 3) {
            a[i] = i == 3 ? 0.0 : 1.0;
            continue;
         }
         // A single non-numeric argument hands the whole call to context.rejectArgs, and compute
         // is never run.
         if (!arg.resolveNumber(context)) {
            context.rejectArgs(count, base);
            return;
         }
         a[i] = arg.number;
      }
      value = compute(a, count);
      // NaN is how compute marks out-of-range arguments. An overflow to infinity gives the same
      // error 6.
      if (Double.isNaN(value) || Double.isInfinite(value)) {
         result.setError((short)6);
      } else {
         result.setNumber(value);
      }
   }

   /** The function's value for the numeric arguments, or NaN for arguments out of range. */
   double compute(double[] a, int count) {
      // Each case returns NaN for arguments out of range and otherwise reads a[0] onward in the
      // function's argument order.
      final double NUM = Double.NaN;
      switch (this.kind) {
      case 0: { // NORMDIST(x, mean, sd, cumulative)
         if (a[2] <= 0) {
            return NUM;
         }
         double z = (a[0] - a[1]) / a[2];
         // A nonzero fourth argument means cumulative. The density is divided by sd to rescale
         // from z to x: NORMDIST(0, 0, 1, 0) is about 0.3989.
         return a[3] != 0 ? normsdist(z) : normalDensity(z) / a[2];
      }
      case 1: // NORMSDIST(z)
         return normsdist(a[0]);
      case 2: // NORMINV(p, mean, sd)
         if (a[0] <= 0 || a[0] >= 1 || a[2] <= 0) {
            return NUM;
         }
         return a[1] + a[2] * normsinv(a[0]);
      case 3: // NORMSINV(p)
         if (a[0] <= 0 || a[0] >= 1) {
            return NUM;
         }
         return normsinv(a[0]);
      case 4: // LOGNORMDIST(x, mean, sd)
         if (a[0] <= 0 || a[2] <= 0) {
            return NUM;
         }
         // Always the cumulative lognormal; the fourth argument of NORMDIST has no counterpart
         // here.
         return normsdist((Math.log(a[0]) - a[1]) / a[2]);
      case 5: // LOGINV(p, mean, sd)
         if (a[0] <= 0 || a[0] >= 1 || a[2] <= 0) {
            return NUM;
         }
         return Math.exp(a[1] + a[2] * normsinv(a[0]));
      case 6: // STANDARDIZE(x, mean, sd)
         if (a[2] <= 0) {
            return NUM;
         }
         return (a[0] - a[1]) / a[2];
      case 7: { // TDIST(x, df, tails)
         // Degrees of freedom and tails are truncated, so 2.9 counts as 2.
         double df = Math.floor(a[1]);
         int tails = (int)Math.floor(a[2]);
         if (a[0] < 0 || df < 1 || (tails != 1 && tails != 2)) {
            return NUM;
         }
         // The one-tailed value is half the two-tailed one: TDIST(0, df, 1) is 0.5 and TDIST(0,
         // df, 2) is 1.
         return tails * 0.5 * tdist2(a[0], df);
      }
      case 8: { // TINV(p, df), two-tailed
         final double df = Math.floor(a[1]);
         if (a[0] <= 0 || a[0] > 1 || df < 1) {
            return NUM;
         }
         // tdist2 falls from 1 at x = 0, so the search is for a falling function, starting on [0,
         // 1] and widening as needed. p = 1 gives 0.
         return inverse(new Cdf() {
            public double at(double x) {
               return tdist2(x, df);
            }
         }, a[0], 0.0, 1.0, false);
      }
      case 9: { // CHIDIST(x, df)
         double df = Math.floor(a[1]);
         if (a[0] < 0 || df < 1 || df > 1.0E10) {
            return NUM;
         }
         return chidist(a[0], df);
      }
      case 10: { // CHIINV(p, df)
         final double df = Math.floor(a[1]);
         if (a[0] <= 0 || a[0] > 1 || df < 1 || df > 1.0E10) {
            return NUM;
         }
         // The first bracket is [0, df + 1], a little above the distribution's mean df; inverse
         // widens it if needed.
         return inverse(new Cdf() {
            public double at(double x) {
               return chidist(x, df);
            }
         }, a[0], 0.0, df + 1.0, false);
      }
      case 11: { // FDIST(x, df1, df2)
         double df1 = Math.floor(a[1]);
         double df2 = Math.floor(a[2]);
         if (a[0] < 0 || df1 < 1 || df2 < 1 || df1 >= 1.0E10 || df2 >= 1.0E10) {
            return NUM;
         }
         return fdist(a[0], df1, df2);
      }
      case 12: { // FINV(p, df1, df2)
         final double df1 = Math.floor(a[1]);
         final double df2 = Math.floor(a[2]);
         if (a[0] <= 0 || a[0] > 1 || df1 < 1 || df2 < 1 || df1 >= 1.0E10 || df2 >= 1.0E10) {
            return NUM;
         }
         return inverse(new Cdf() {
            public double at(double x) {
               return fdist(x, df1, df2);
            }
         }, a[0], 0.0, 2.0, false);
      }
      case 13: { // BETADIST(x, alpha, beta, [A], [B])
         double low = count > 3 ? a[3] : 0.0;
         double high = count > 4 ? a[4] : 1.0;
         if (a[1] <= 0 || a[2] <= 0 || a[0] < low || a[0] > high || low == high) {
            return NUM;
         }
         // x is mapped onto [0, 1] before the beta function is applied. With A = 2 and B = 4, x =
         // 3 becomes 0.5.
         return betaI((a[0] - low) / (high - low), a[1], a[2]);
      }
      case 14: { // BETAINV(p, alpha, beta, [A], [B])
         double low = count > 3 ? a[3] : 0.0;
         double high = count > 4 ? a[4] : 1.0;
         final double alpha = a[1];
         final double beta = a[2];
         if (a[0] <= 0 || a[0] > 1 || alpha <= 0 || beta <= 0 || low >= high) {
            return NUM;
         }
         // betaI rises on [0, 1], so no widening is needed. The result is then mapped back onto
         // [A, B], and p = 1 gives B.
         double x = inverse(new Cdf() {
            public double at(double x) {
               return betaI(x, alpha, beta);
            }
         }, a[0], 0.0, 1.0, true);
         return low + x * (high - low);
      }
      case 15: { // BINOMDIST(successes, trials, p, cumulative)
         double k = Math.floor(a[0]);
         double n = Math.floor(a[1]);
         double p = a[2];
         if (k < 0 || k > n || p < 0 || p > 1) {
            return NUM;
         }
         if (a[3] == 0) {
            return binomial(k, n, p);
         }
         double sum = 0.0;
         // The cumulative value adds the k + 1 point probabilities one by one. Rounding can push
         // the sum just past 1, so it is capped.
         for (double i = 0; i <= k; i++) {
            sum += binomial(i, n, p);
         }
         return Math.min(sum, 1.0);
      }
      case 16: { // CRITBINOM(trials, p, alpha)
         double n = Math.floor(a[0]);
         double p = a[1];
         double alpha = a[2];
         if (n < 0 || p < 0 || p > 1 || alpha <= 0 || alpha >= 1) {
            return NUM;
         }
         double sum = 0.0;
         // Returns the smallest k whose cumulative probability reaches alpha, with a 1e-14 slack
         // for rounding. For n = 1, p = 0.5 and alpha = 0.5, k = 0 already gives 0.5, so the
         // result is 0.
         for (double k = 0; k <= n; k++) {
            sum += binomial(k, n, p);
            if (sum >= alpha - 1.0E-14) {
               return k;
            }
         }
         return n;
      }
      case 17: { // NEGBINOMDIST(failures, successes, p)
         double f = Math.floor(a[0]);
         double s = Math.floor(a[1]);
         double p = a[2];
         if (f < 0 || s < 1 || p < 0 || p > 1) {
            return NUM;
         }
         // At p of 0 or 1 the logs below would be infinite. With p = 1 the only outcome is no
         // failures.
         if (p == 0.0 || p == 1.0) {
            return p == 1.0 && f == 0 ? 1.0 : 0.0;
         }
         return Math.exp(lnCombin(f + s - 1, s - 1) + s * Math.log(p) + f * Math.log(1 - p));
      }
      case 18: { // HYPGEOMDIST(sample successes, sample size, population successes, population)
         double x = Math.floor(a[0]);
         double n = Math.floor(a[1]);
         double m = Math.floor(a[2]);
         double pop = Math.floor(a[3]);
         if (x < 0 || x > n || x > m || n > pop || m > pop || n - x > pop - m || x < n - pop + m || n <= 0 || m <= 0) {
            return NUM;
         }
         // C(m, x) C(pop - m, n - x) / C(pop, n), with the three terms combined in logs before
         // exponentiating.
         return Math.exp(lnCombin(m, x) + lnCombin(pop - m, n - x) - lnCombin(pop, n));
      }
      case 19: { // POISSON(x, mean, cumulative)
         double x = Math.floor(a[0]);
         double mean = a[1];
         if (x < 0 || mean < 0) {
            return NUM;
         }
         if (a[2] != 0) {
            // The Poisson cumulative P(X <= x) equals Q(x + 1, mean). A zero mean puts all the
            // mass at 0.
            return mean == 0.0 ? 1.0 : gammaQ(x + 1, mean);
         }
         if (mean == 0.0) {
            return x == 0 ? 1.0 : 0.0;
         }
         return Math.exp(x * Math.log(mean) - mean - gammaln(x + 1));
      }
      case 20: // EXPONDIST(x, lambda, cumulative)
         if (a[0] < 0 || a[1] <= 0) {
            return NUM;
         }
         return a[2] != 0 ? 1.0 - Math.exp(-a[1] * a[0]) : a[1] * Math.exp(-a[1] * a[0]);
      case 21: { // GAMMADIST(x, alpha, beta, cumulative)
         double x = a[0];
         double alpha = a[1];
         double beta = a[2];
         if (x < 0 || alpha <= 0 || beta <= 0) {
            return NUM;
         }
         if (a[3] != 0) {
            // x is divided by beta so the unit-scale gamma function can be used.
            return gammaP(alpha, x / beta);
         }
         if (x == 0.0) {
            // At x = 0 the density is 1/beta for alpha = 1, infinite (hence NaN) for alpha below
            // 1, and 0 above.
            return alpha == 1.0 ? 1.0 / beta : alpha < 1.0 ? NUM : 0.0;
         }
         return Math.exp((alpha - 1) * Math.log(x) - x / beta - alpha * Math.log(beta) - gammaln(alpha));
      }
      case 22: { // GAMMAINV(p, alpha, beta)
         final double alpha = a[1];
         double beta = a[2];
         if (a[0] < 0 || a[0] >= 1 || alpha <= 0 || beta <= 0) {
            return NUM;
         }
         // p = 0 is answered directly; the bisection would not return exactly 0.
         if (a[0] == 0.0) {
            return 0.0;
         }
         // Inverts the unit-scale gammaP starting from the bracket [0, alpha + 1], then scales the
         // root by beta.
         return beta * inverse(new Cdf() {
            public double at(double x) {
               return gammaP(alpha, x);
            }
         }, a[0], 0.0, alpha + 1.0, true);
      }
      case 23: // GAMMALN(x)
         if (a[0] <= 0) {
            return NUM;
         }
         return gammaln(a[0]);
      case 24: { // WEIBULL(x, alpha, beta, cumulative)
         double x = a[0];
         double alpha = a[1];
         double beta = a[2];
         if (x < 0 || alpha <= 0 || beta <= 0) {
            return NUM;
         }
         double e = Math.exp(-Math.pow(x / beta, alpha));
         return a[3] != 0 ? 1.0 - e : alpha / Math.pow(beta, alpha) * Math.pow(x, alpha - 1) * e;
      }
      case 25: // FISHER(x)
         if (a[0] <= -1 || a[0] >= 1) {
            return NUM;
         }
         return 0.5 * Math.log((1 + a[0]) / (1 - a[0]));
      case 26: { // FISHERINV(y)
         // No range check is made here. For large |y| the quotient becomes infinity over infinity,
         // which is NaN and ends as error 6.
         double e = Math.exp(2 * a[0]);
         return (e - 1) / (e + 1);
      }
      case 27: { // COMBIN(n, k)
         double n = Math.floor(a[0]);
         double k = Math.floor(a[1]);
         if (n < 0 || k < 0 || n < k) {
            return NUM;
         }
         return combin(n, k);
      }
      case 28: { // PERMUT(n, k)
         double n = Math.floor(a[0]);
         double k = Math.floor(a[1]);
         // Unlike COMBIN, n = 0 is rejected here.
         if (n <= 0 || k < 0 || n < k) {
            return NUM;
         }
         return Math.floor(0.5 + Math.exp(gammaln(n + 1) - gammaln(n - k + 1)));
      }
      case 29: // CONFIDENCE(alpha, sd, size)
         if (a[0] <= 0 || a[0] >= 1 || a[1] <= 0 || Math.floor(a[2]) < 1) {
            return NUM;
         }
         // The z value at 1 - alpha/2 times the standard error sd / sqrt(size), with size
         // truncated.
         return normsinv(1 - a[0] / 2) * a[1] / Math.sqrt(Math.floor(a[2]));
      default:
         return NUM;
      }
   }

   static double binomial(double k, double n, double p) {
      // p of 0 or 1 would make a log infinite and the product with a zero power NaN, so these
      // cases are settled directly.
      if (p == 0.0) {
         return k == 0 ? 1.0 : 0.0;
      }
      if (p == 1.0) {
         return k == n ? 1.0 : 0.0;
      }
      return Math.exp(lnCombin(n, k) + k * Math.log(p) + (n - k) * Math.log(1 - p));
   }

   // ---- the tests over arrays ----

   /**
    * The cells of an argument in row order, null when it holds an error (left in result).
    * Non-numeric cells are null entries.
    */
   private static CellValue[] cellsOf(CalcContext context, Operand arg, Operand result, int[] shape) {
      // Arguments that are neither a reference nor an array are evaluated first. An error value
      // puts its code into result, and null tells the caller to stop.
      if (!arg.isCellRef() && !arg.isArray()) {
         arg.evaluate(context);
         if (arg.isError()) {
            result.setError(arg.getShortNumber());
            return null;
         }
         // A plain value is run through toArray before the common conversion below.
         if (!arg.isArray() && arg.kind == Operand.VALUE) {
            arg.toArray();
         }
      }
      // If conversion fails, the argument's own code becomes the error.
      if (!arg.toArray()) {
         result.setError(arg.getShortNumber());
         return null;
      }
      ArrayGrid grid = arg.array;
      shape[0] = grid.getRows();
      shape[1] = grid.getCols();
      // Row-major order: cell (r, c) sits at r * cols + c. In a 2-by-3 grid, (1, 2) is index 5.
      // The tests pair the cells of two arguments by this index.
      CellValue[] cells = new CellValue[shape[0] * shape[1]];
      for (int r = 0; r < shape[0]; r++) {
         for (int c = 0; c < shape[1]; c++) {
            // Each cell is copied into a new CellValue.
            CellValue value = new CellValue();
            value.copyFrom(grid.getCell(r, c));
            cells[r * shape[1] + c] = value;
         }
      }
      return cells;
   }

   private static double[] numbers(CellValue[] cells) {
      // Two passes, one to count and one to fill, so the array has exactly the numeric cells, in
      // cell order.
      int n = 0;
      for (int i = 0; i < cells.length; i++) {
         if (cells[i].isNumber()) {
            n++;
         }
      }
      double[] values = new double[n];
      n = 0;
      for (int i = 0; i < cells.length; i++) {
         if (cells[i].isNumber()) {
            values[n++] = cells[i].number;
         }
      }
      return values;
   }

   private static double mean(double[] x) {
      double sum = 0.0;
      for (int i = 0; i < x.length; i++) {
         sum += x[i];
      }
      // An empty array gives 0/0, which is NaN; callers check lengths first.
      return sum / x.length;
   }

   private static double variance(double[] x) {
      double m = mean(x);
      double sum = 0.0;
      for (int i = 0; i < x.length; i++) {
         sum += (x[i] - m) * (x[i] - m);
      }
      // The sample variance, dividing by n - 1, so it needs at least two values.
      return sum / (x.length - 1);
   }

   /** CHITEST(actual, expected). */
   private void chiTest(CalcContext context, Operand[] stack, int base) {
      Operand result = stack[base];
      int[] shapeA = new int[2];
      int[] shapeE = new int[2];
      CellValue[] actual = cellsOf(context, stack[base], result, shapeA);
      if (actual == null) {
         return;
      }
      CellValue[] expected = cellsOf(context, stack[base + 1], result, shapeE);
      if (expected == null) {
         return;
      }
      // The two ranges must have the same rows and columns, or the cell pairing by index would be
      // wrong.
      if (shapeA[0] != shapeE[0] || shapeA[1] != shapeE[1]) {
         result.setError((short)7);
         return;
      }
      double chi = 0.0;
      for (int i = 0; i < actual.length; i++) {
         // Only pairs where both cells are numbers count. A zero expected value stops the whole
         // test with error 2.
         if (actual[i].isNumber() && expected[i].isNumber()) {
            if (expected[i].number == 0.0) {
               result.setError((short)2);
               return;
            }
            double d = actual[i].number - expected[i].number;
            chi += d * d / expected[i].number;
         }
      }
      int rows = shapeA[0];
      int cols = shapeA[1];
      // A table with more than one row and column uses (rows - 1)(cols - 1); a single row or
      // column uses n - 1. A 2-by-3 range gives 2 and a 1-by-5 range gives 4.
      double df = rows > 1 && cols > 1 ? (rows - 1) * (cols - 1) : rows * cols - 1;
      // A 1-by-1 range gives 0 degrees of freedom and is rejected.
      if (df < 1) {
         result.setError((short)7);
         return;
      }
      result.setNumber(chidist(chi, df));
   }

   /** FTEST(array1, array2), two-tailed. */
   private void fTest(CalcContext context, Operand[] stack, int base) {
      Operand result = stack[base];
      int[] shape = new int[2];
      CellValue[] c1 = cellsOf(context, stack[base], result, shape);
      if (c1 == null) {
         return;
      }
      // Both calls write the same shape array; the two shapes are never compared.
      CellValue[] c2 = cellsOf(context, stack[base + 1], result, shape);
      if (c2 == null) {
         return;
      }
      double[] x = numbers(c1);
      double[] y = numbers(c2);
      if (x.length < 2 || y.length < 2) {
         result.setError((short)2);
         return;
      }
      double vx = variance(x);
      double vy = variance(y);
      if (vx == 0.0 || vy == 0.0) {
         result.setError((short)2);
         return;
      }
      double p = fdist(vx / vy, x.length - 1, y.length - 1);
      // F = vx / vy has n - 1 degrees of freedom on each side. The two-tailed value is twice the
      // smaller tail, so a right tail of 0.8 gives 0.4.
      result.setNumber(2.0 * Math.min(p, 1.0 - p));
   }

   /** TTEST(array1, array2, tails, type): 1 paired, 2 equal variances, 3 unequal variances. */
   private void tTest(CalcContext context, Operand[] stack, int base) {
      Operand result = stack[base];
      Operand tailsArg = stack[base + 2];
      Operand typeArg = stack[base + 3];
      // Tails and type are read before the arrays; if either is not a number, all four arguments
      // are rejected.
      if (!tailsArg.resolveNumber(context) || !typeArg.resolveNumber(context)) {
         context.rejectArgs(4, base);
         return;
      }
      int tails = (int)Math.floor(tailsArg.number);
      int type = (int)Math.floor(typeArg.number);
      int[] shape1 = new int[2];
      int[] shape2 = new int[2];
      CellValue[] c1 = cellsOf(context, stack[base], result, shape1);
      if (c1 == null) {
         return;
      }
      CellValue[] c2 = cellsOf(context, stack[base + 1], result, shape2);
      if (c2 == null) {
         return;
      }
      // Checked after the arrays are read, so an error inside an array takes precedence over a bad
      // tails or type.
      if ((tails != 1 && tails != 2) || type < 1 || type > 3) {
         result.setError((short)6);
         return;
      }
      double t;
      double df;
      if (type == 1) {
         // Paired data needs the same number of cells. Only positions where both cells are numbers
         // form a difference.
         if (c1.length != c2.length) {
            result.setError((short)7);
            return;
         }
         int n = 0;
         for (int i = 0; i < c1.length; i++) {
            if (c1[i].isNumber() && c2[i].isNumber()) {
               n++;
            }
         }
         double[] d = new double[n];
         n = 0;
         for (int i = 0; i < c1.length; i++) {
            if (c1[i].isNumber() && c2[i].isNumber()) {
               d[n++] = c1[i].number - c2[i].number;
            }
         }
         if (n < 2) {
            result.setError((short)2);
            return;
         }
         double v = variance(d);
         if (v == 0.0) {
            result.setError((short)2);
            return;
         }
         // t = mean difference / sqrt(variance / n), with n - 1 degrees of freedom.
         t = mean(d) / Math.sqrt(v / n);
         df = n - 1;
      } else {
         double[] x = numbers(c1);
         double[] y = numbers(c2);
         if (x.length < 2 || y.length < 2) {
            result.setError((short)2);
            return;
         }
         double vx = variance(x);
         double vy = variance(y);
         if (type == 2) {
            df = x.length + y.length - 2;
            // The pooled variance weights each sample variance by its n - 1.
            double pooled = ((x.length - 1) * vx + (y.length - 1) * vy) / df;
            double se = Math.sqrt(pooled * (1.0 / x.length + 1.0 / y.length));
            if (se == 0.0) {
               result.setError((short)2);
               return;
            }
            t = (mean(x) - mean(y)) / se;
         } else {
            double sx = vx / x.length;
            double sy = vy / y.length;
            if (sx + sy == 0.0) {
               result.setError((short)2);
               return;
            }
            t = (mean(x) - mean(y)) / Math.sqrt(sx + sy);
            // These degrees of freedom are usually not an integer. tdist2 takes them as they are,
            // since betaI works with fractional parameters.
            df = (sx + sy) * (sx + sy) / (sx * sx / (x.length - 1) + sy * sy / (y.length - 1));
         }
      }
      // The test uses |t|, so the sign of the difference does not matter; one tail is half of the
      // two-tailed value.
      result.setNumber(tails * 0.5 * tdist2(Math.abs(t), df));
   }

   /** ZTEST(array, x, [sigma]): the one-tailed probability of a mean above the sample's. */
   private void zTest(CalcContext context, Operand[] stack, int base, int count) {
      Operand result = stack[base];
      Operand xArg = stack[base + 1];
      if (!xArg.resolveNumber(context)) {
         context.rejectArgs(count, base);
         return;
      }
      double sigma = Double.NaN;
      // Sigma is optional. When it is absent or empty, NaN marks it, and the sample standard
      // deviation is used further down.
      if (count > 2 && !stack[base + 2].isEmpty()) {
         if (!stack[base + 2].resolveNumber(context)) {
            context.rejectArgs(count, base);
            return;
         }
         sigma = stack[base + 2].number;
      }
      int[] shape = new int[2];
      CellValue[] cells = cellsOf(context, stack[base], result, shape);
      if (cells == null) {
         return;
      }
      double[] values = numbers(cells);
      if (values.length == 0) {
         result.setError((short)7);
         return;
      }
      if (Double.isNaN(sigma)) {
         if (values.length < 2) {
            result.setError((short)2);
            return;
         }
         sigma = Math.sqrt(variance(values));
      }
      if (sigma <= 0.0) {
         result.setError((short)2);
         return;
      }
      // 1 - Phi((mean - x) / (sigma / sqrt(n))). When the sample mean equals x the result is 0.5,
      // and it shrinks as the mean rises above x.
      result.setNumber(1.0 - normsdist((mean(values) - xArg.number) / (sigma / Math.sqrt(values.length))));
   }
}
