/*
 * Computes a family of spreadsheet statistical and matrix functions; each instance carries a kind
 * byte that selects one case of a switch. The no-argument constructor builds one instance per
 * function id. invokeRange serves calls that pass an argument count and invokeAt serves calls that
 * don't, and the same kind number means a different case in each. Most cases read their operands
 * from arg1 starting at baseIdx and write the result or an error back into an operand, usually the
 * first. Many cases hand the work to helper objects created on first use and cached on the
 * CalcContext, and several share the context's SeriesBuffer, whose collected values are then read
 * from row 0 of an operand's grid. The trend case reshapes its arguments and calls invokeRange
 * again with kind switched to a regression case.
 */
package com.f1j.calc;

import com.f1j.math.MathUtil;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;

public class StatFunction extends FormulaFunction
{
	byte opcode;

	/**
	 * dummy only holds each new instance long enough to set its flags before the next assignment
	 * replaces it.
	 */
	StatFunction()
	{
		FormulaFunction dummy;

		// register each function id with the operation code handled below
		dummy=new StatFunction((short)49,(byte)0);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)311,(byte)0);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)315,(byte)1);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)309,(byte)2);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)314,(byte)3);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)307,(byte)4);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)308,(byte)5);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)312,(byte)6);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)313,(byte)7);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)325,(byte)8);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)326,(byte)9);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)331,(byte)10);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)328,(byte)11);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)329,(byte)21);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)327,(byte)12);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)252,(byte)13);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)50,(byte)1);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)51,(byte)2);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)52,(byte)3);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)216,(byte)4);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)317,(byte)5);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)330,(byte)6);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)319,(byte)7);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)320,(byte)8);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)322,(byte)9);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)323,(byte)10);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)227,(byte)11);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)362,(byte)12);
		// The seven ids given macroFlags 4144 are the only ones that also get extraFlags 16; every
		// other id gets 4128 and no extraFlags assignment.
		dummy.macroFlags=4144;
		dummy.extraFlags=16;
		dummy=new StatFunction((short)363,(byte)13);
		dummy.macroFlags=4144;
		dummy.extraFlags=16;
		dummy=new StatFunction((short)269,(byte)14);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)318,(byte)15);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)361,(byte)16);
		dummy.macroFlags=4144;
		dummy.extraFlags=16;
		dummy=new StatFunction((short)364,(byte)17);
		dummy.macroFlags=4144;
		dummy.extraFlags=16;
		dummy=new StatFunction((short)366,(byte)18);
		dummy.macroFlags=4144;
		dummy.extraFlags=16;
		dummy=new StatFunction((short)365,(byte)19);
		dummy.macroFlags=4144;
		dummy.extraFlags=16;
		dummy=new StatFunction((short)367,(byte)20);
		dummy.macroFlags=4144;
		dummy.extraFlags=16;
		// Id 83 gets kind 14, like id 269 above. Because invokeRange and invokeAt both switch on
		// kind, one kind number selects different computations depending on which of the two
		// methods runs.
		dummy=new StatFunction((short)83,(byte)14);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)163,(byte)15);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)164,(byte)16);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)165,(byte)17);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)303,(byte)20);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)304,(byte)19);
		dummy.macroFlags=4128;
		dummy=new StatFunction((short)305,(byte)18);
		dummy.macroFlags=4128;
	}

	/**
	 * funTab is the function id passed to the base class. stat selects the case in invokeRange or
	 * invokeAt.
	 */
	// The case of invokeRange or invokeAt this instance computes
	byte kind;

	public StatFunction(short funTab,byte stat)
	{
		super(funTab);
		kind=stat;
	}

	public void invokeRange(CalcContext context,Operand[] arg1,int baseIdx,int nArg)
	{
		// Nonzero only for kinds 2 and 3, which set it and then fall through into the linear code,
		// so one body serves both the plain and the logarithmic form.
		int logScale=0;

		switch (kind)
		{
		// The fit is made on ln y and the coefficients are exponentiated at the end. ln y = c +
		// Σa·x therefore becomes y = b·m1^x1·m2^x2…, with b = e^c and each m = e^a.
		case 2:	// regression on the logarithms of y
			logScale=1;
		case 0:	// linear regression
		{
			// All four slots are read before nArg is checked, so arg1 must hold four operands from
			// baseIdx even when fewer arguments were passed.
			Operand y=arg1[baseIdx];
			Operand x=arg1[baseIdx+1];
			Operand b=arg1[baseIdx+2];
			Operand stat=arg1[baseIdx+3];

			if (!y.toArray()) {
				setError(y,3);
				return;
			}

			// Each optional argument (the constant flag, then the statistics flag) is accepted
			// when either of the two coerce attempts succeeds; an omitted one is not examined.
			if ((nArg<3 || b.coerce(context,true,true) || b.coerce(context,false,false))
				&& (nArg<4 || stat.coerce(context,true,true) || stat.coerce(context,false,false)))
			{
				ArrayGrid y_Grid=y.array;
				int y_Rows=y_Grid.rows();
				int y_Cols=y_Grid.columns();
				// Row 0 will hold all y values in a single row and row 2 a working copy; each row
				// is as long as the total count of y values.
				y_Grid.resize(3,y_Cols*y_Rows);

				int n;
				if (y_Rows>1) {
					n=y_Rows;
					y_Grid.resize(3,y_Cols*n);

					// flatten the y values into the first row
					CellValue[] cells=y_Grid.row(0);
					// Copies in row-major order: cell (j,i) goes to index i+j·y_Cols, so a 2×2 y
					// of a b / c d leaves a b c d in row 0.
					for (int i=0; i<y_Cols; i++)
						for (int j=0; j<n; j++)
							cells[i+j*y_Cols].copyFrom(y_Grid.cell(j,i));
				}
				else
					n=y_Cols;

				// keep a copy of the y values in the third row
				CellValue[] n_xm0=y_Grid.cells[0];
				CellValue[] x0=y_Grid.cells[2];
				int v=y_Cols*y_Rows;
				for(;v-->0;) x0[v].copyFrom(n_xm0[v]);

				ArrayGrid x_Grid;
				int x_Cols;

				if ((nArg<2) || x.isEmpty()) {
					// default x values 1, 2, 3, ...
					x_Cols=1;
					// Builds a single column numbered from 1 at the top; the later resize to n
					// rows trims any extra rows.
					x_Grid=x.allocArray(n*y_Cols,1);
					CellValue[][] twodim=x_Grid.cells;
					v=n*y_Cols;
					for (; v>0; v--) twodim[v-1][0].setNumber((double)v);
				}
				else
				{
					if (!x.toArray()) {
						setError(y,3);
						return;
					}
					x_Grid=x.array;

					int curx_M=x_Grid.rows();
					x_Cols=x_Grid.columns();

					// The three shapes of y need different agreement: a matrix y needs an x with
					// the same cell count, a column y the same row count, and a row y the same
					// column count. A single-cell y passes the last two tests only when x is also
					// one cell. Any mismatch gives error code 4.
					if (y_Cols>1 && y_Rows>1 && x_Cols*curx_M!=y_Cols*y_Rows
						|| y_Cols==1 && y_Rows!=curx_M
						|| y_Rows==1 && y_Cols!=x_Cols)
					{
						setError(y,4);
						return;
					}

					// x becomes one column when y is a matrix and x has several columns, or when y
					// is a row and x is a single row, so that each x value pairs with one y value.
					if (y_Cols>1 && y_Rows>1 && x_Cols>1 || y_Cols>1 && y_Rows==1 && curx_M==1) {
						// flatten x into a single column
						x_Grid.resize(curx_M*x_Cols,1);
						// Reading from the last cell back matters because the target row
						// i·x_Cols+j is never below the source row i. Each target is therefore
						// written only after any cell it could overlay has been read.
						for (int i=curx_M-1; i>=0; i--)
							for (int j=x_Cols-1; j>=0; j--)
								x_Grid.cell(j+i*x_Cols,0).copyFrom(x_Grid.cell(i,j));
						x_Cols=1;
					}
				}

				// n becomes the total count of observations; for a row y, n already equals its
				// column count.
				if (y_Rows>1)
					n*=y_Cols;

				// Only an exact 1.0 turns an option on. An omitted constant flag means a constant
				// is fitted, an omitted statistics flag means only coefficients are returned, and
				// any other number, 2 included, counts as off.
				int k=(nArg<3)?1:(b.number==1.0)?1:0;
				int stat_i=(nArg<4)?0:(stat.number==1.0)?1:0;

				if (k!=0) {
					// append a column of ones for the constant term
					x_Grid.resize(n,x_Cols+1);
					for (int i=0; i<n; i++)
						x_Grid.cell(i,x_Cols).setNumber(1.0);
					// The constant's column is last, so its coefficient comes out last in row 0
					// and stays there after the slope reversal below.
					x_Cols++;
				}

				// Rows past the n design rows have fixed roles. Row n is read as the factors after
				// computeEigen, rows n+1 onward as the matrix used for the covariance (vBase), and
				// rows vOffset to vOffset+n−1 hold an untouched copy of the design for the fitted
				// values. For n = 5 and x_Cols = 2 the copy sits in rows 9 to 13.
				int vOffset=n+x_Cols+2;
				x_Grid.resize(vOffset+n,x_Cols);
				x_Grid.resize(n,x_Cols);
				for (int i=0; i<n; i++) {
					// Row 2 holds the kept y values. In log mode each is replaced in place by its
					// logarithm, so the residual sums below also work on ln y.
					CellValue y_Num=y_Grid.cell(2,i);
					if (!y_Num.isNumber()) {
						setError(y,3);
						return;
					}
					if (logScale!=0) {
						// A zero or negative y has no logarithm and gives error code 6.
						if (y_Num.number<=0.0) {
							setError(y,6);
							return;
						}
						y_Num.number=Math.log(y_Num.number);
					}
					CellValue[] x_KTemp=x_Grid.row(i);
					CellValue[] x_Copy=x_Grid.row(i+vOffset);
					for (int j=0; j<x_Cols; j++) {
						if (!x_KTemp[j].isNumber()) {
							setError(y,3);
							return;
						}
						x_Copy[j].copyFrom(x_KTemp[j]);
					}
				}

				// A nonzero return reports failure and gives error code 6.
				if (MathUtil.computeEigen(x_Grid)!=0) {
					setError(y,6);
					return;
				}

				// zero out diagonal factors that are negligible relative to the largest one
				double maxFactor=0.0;
				CellValue[] factors=x_Grid.row(n);
				for (int i=0; i<x_Cols; i++) {
					double abs=Math.abs(factors[i].number);
					if (abs>maxFactor)
						maxFactor=abs;
				}
				// Uses a relative cutoff: with a largest factor of 4.0, any factor under 4e-12
				// becomes 0. The covariance loop then skips that term instead of dividing by a
				// tiny square.
				double limit=maxFactor*1e-12;
				for (int i=0; i<x_Cols; i++) {
					if (Math.abs(factors[i].number)<limit)
						factors[i].number=0.0;
				}

				// Afterwards, row 0 of y_Grid is read as one coefficient per design column, in the
				// design's column order.
				MathUtil.transposeMultiply(x_Grid,y_Grid);

				if (stat_i==0) {
					// Without a constant, a 0 is appended in the constant's place so the output
					// still ends with it.
					if (k==0)
						x_Cols++;
					y_Grid.resize(1,x_Cols);
					if (k==0)
						y_Grid.cell(0,x_Cols-1).setNumber(0.0);

					// reverse the slope coefficients; the constant stays last
					CellValue[] coef=y_Grid.row(0);
					// Reverses every entry except the last: a1 a2 a3 c becomes a3 a2 a1 c, so the
					// slope for the last x column comes first.
					for (int lo=0, hi=x_Cols-2; lo<hi; hi--, lo++) {
						CellValue tmp=coef[hi];
						coef[hi]=coef[lo];
						coef[lo]=tmp;
					}
					// The constant is exponentiated too; the 0 appended when k is 0 becomes exp(0)
					// = 1, a neutral multiplier.
					if (logScale!=0) {
						for (int i=0; i<x_Cols; i++) {
							CellValue c=y_Grid.cell(0,i);
							c.number=Math.exp(c.number);
						}
					}
					return;
				}

				double sumYFit=0.0;
				double sumFit=0.0;
				double sumY=0.0;
				double sumY2=0.0;
				double sumFit2=0.0;
				double ssResid=0.0;
				CellValue[] y_Values=y_Grid.row(2);
				CellValue[] coef=y_Grid.row(0);
				// Each fitted value is the dot product of a design row from the saved copy with
				// the coefficients. The coefficients are still in design order here because their
				// reversal happens later.
				for (int i=0; i<n; i++) {
					double fit=0.0;
					double yv=y_Values[i].number;
					CellValue[] x_Row=x_Grid.row(vOffset+i);
					for (int j=0; j<x_Cols; j++)
						fit+=x_Row[j].number*coef[j].number;
					sumYFit+=yv*fit;
					sumY+=yv;
					sumY2+=yv*yv;
					sumFit+=fit;
					sumFit2+=fit*fit;
					double resid=yv-fit;
					ssResid+=resid*resid;
				}

				// The statistics output has five rows: coefficients, their standard errors, then
				// r² with the standard error of y, the F value with the degrees of freedom, and
				// the regression and residual sums of squares.
				y_Grid.resize(5,x_Cols);

				// covariance matrix of the coefficients
				int vBase=n+1;
				// Entry (i,j) is Σ V(i,m)·V(j,m)/f(m)² over the nonzero factors, which is the
				// inverse of the normal matrix when f and V come from a singular value
				// decomposition. The result is symmetric, so only j ≤ i is summed, and each sum is
				// written to both cells at the top of x_Grid.
				for (int i=0; i<x_Cols; i++) {
					for (int j=0; j<=i; j++) {
						double sum=0.0;
						for (int m=0; m<x_Cols; m++) {
							if (factors[m].number!=0.0)
								sum+=x_Grid.cell(vBase+i,m).number*x_Grid.cell(vBase+j,m).number
									/(factors[m].number*factors[m].number);
						}
						CellValue c=x_Grid.cell(i,j);
						x_Grid.cell(j,i).number=sum;
						c.number=sum;
					}
				}

				// Column 1 carries the second statistic of each row, so a single-column fit still
				// needs two columns.
				if (x_Cols<2)
					y_Grid.resize(5,2);

				// The degrees of freedom count the constant column: ten observations with one x
				// and a constant give x_Cols = 2 and 8 degrees of freedom.
				double stdErr=Math.sqrt(ssResid/(n-x_Cols));
				y_Grid.cell(2,1).setNumber(stdErr);
				for (int i=0; i<x_Cols; i++)
					y_Grid.cell(1,i).setNumber(Math.sqrt(x_Grid.cell(i,i).number)*stdErr);
				y_Grid.cell(3,1).setInteger(n-x_Cols);

				// Total sum of squares about the mean; the regression sum is whatever the
				// residuals leave of it.
				double ssTotal=sumY2-sumY*sumY/n;
				y_Grid.cell(4,0).setNumber(ssTotal-ssResid);
				y_Grid.cell(4,1).setNumber(ssResid);

				// When all y are equal, ssTotal is 0 and the ratio is not finite, so r² is
				// reported as 1.
				double rSquared=1.0-ssResid/ssTotal;
				if (Double.isInfinite(rSquared) || Double.isNaN(rSquared))
					rSquared=1.0;
				y_Grid.cell(2,0).setNumber(rSquared);

				// F divides r² by the regression degrees of freedom (x_Cols less the constant
				// column) and 1−r² by the residual ones. r² = 0.9 with one x, a constant and ten
				// values gives (0.9/1)/(0.1/8) = 72. An r² within 1e-12 of 1 would divide by
				// almost zero, so it gets error code 6 instead.
				if (Math.abs(1.0-rSquared)>1e-12)
					y_Grid.cell(3,0).setNumber(rSquared/(x_Cols-(k!=0?1:0))/((1.0-rSquared)/(n-x_Cols)));
				else
					y_Grid.cell(3,0).setError((short)6);

				// The appended zero constant has no standard error, so that cell gets error code
				// 7.
				if (k==0) {
					x_Cols++;
					y_Grid.resize(5,x_Cols);
					y_Grid.cell(0,x_Cols-1).setNumber(0.0);
					y_Grid.cell(1,x_Cols-1).setError((short)7);
				}

				CellValue[] coefRow=y_Grid.row(0);
				CellValue[] errRow=y_Grid.row(1);
				// Applies the same reversal to both rows so each standard error stays under its
				// coefficient.
				for (int lo=0, hi=x_Cols-2; lo<hi; hi--, lo++) {
					CellValue tmp=coefRow[hi];
					coefRow[hi]=coefRow[lo];
					coefRow[lo]=tmp;
					CellValue tmpErr=errRow[hi];
					errRow[hi]=errRow[lo];
					errRow[lo]=tmpErr;
				}

				// Only the coefficients are exponentiated; their standard errors stay on the log
				// scale.
				if (logScale!=0) {
					for (int i=0; i<x_Cols; i++) {
						CellValue c=y_Grid.cell(0,i);
						c.number=Math.exp(c.number);
					}
				}

				// Rows 2 to 4 carry values in columns 0 and 1 only, so every further column is
				// filled with error code 7.
				for (int i=2; i<x_Cols; i++) {
					y_Grid.cell(2,i).setError((short)7);
					y_Grid.cell(3,i).setError((short)7);
					y_Grid.cell(4,i).setError((short)7);
				}
			}
		} break;

		case 3:	// exponential trend
			logScale=1;
		case 1:	// linear trend: fit, then evaluate at the new x values
		{
			Operand y=arg1[baseIdx];
			Operand x=arg1[baseIdx+1];
			// The third slot holds the new x values for now; later it passes the constant flag to
			// the regression.
			Operand newX=arg1[baseIdx+2];
			Operand constArg=arg1[baseIdx+3];

			// The fit runs only when y becomes an array and the optional constant flag coerces;
			// otherwise the case ends at the break.
			if (y.toArray() && (nArg<4 || constArg.coerce(context,true,true) || constArg.coerce(context,false,false)))
			{
				ArrayGrid y_Grid=y.array;
				int y_Rows=y_Grid.rows();
				int y_Cols=y_Grid.columns();

				int x_Rows=0;
				int x_Cols=0;
				// An omitted or empty x leaves x_Rows at 0, which selects the default below.
				if (nArg>=2 && !x.isEmpty()) {
					if (!x.toArray()) {
						setError(y,3);
						return;
					}
					x_Rows=x.array.rows();
					x_Cols=x.array.columns();
				}

				ArrayGrid x_Grid=x.array;
				if (x_Rows==0) {
					// default x values 1, 2, 3, ...
					x_Grid=x.allocArray(y_Rows,y_Cols);
					// Default x has y's shape, numbered in row-major order: a 2×3 y gets 1 2 3 / 4
					// 5 6.
					for (int i=0; i<y_Rows; i++) {
						CellValue[] cells=x_Grid.row(i);
						for (int j=0; j<y_Cols; j++)
							cells[j].setNumber((double)(i*y_Cols+j+1));
					}
					x_Rows=y_Rows;
					x_Cols=y_Cols;
				}

				int new_Rows=0;
				int new_Cols=0;
				if (nArg>=3 && !newX.isEmpty()) {
					if (!newX.toArray()) {
						setError(y,3);
						return;
					}
					new_Rows=newX.array.rows();
					new_Cols=newX.array.columns();
				}

				if (new_Rows==0) {
					// the new x values default to the known x values
					ArrayGrid grid=newX.allocArray(x_Rows,x_Cols);
					for (int i=0; i<x_Rows; i++) {
						CellValue[] dst=grid.row(i);
						CellValue[] src=x_Grid.row(i);
						for (int j=0; j<x_Cols; j++)
							dst[j].copyFrom(src[j]);
					}
					new_Rows=x_Rows;
					new_Cols=x_Cols;
				}

				ArrayGrid new_Grid=newX.array;

				// Uses the regression's agreement rules, extended to the new x. For a row y the
				// new x needs x's row count, for a column y x's column count, and a matrix y only
				// needs an x with as many cells as y. Any mismatch gives error code 4.
				if (y_Rows==1 && (new_Rows!=x_Rows || x_Cols!=y_Cols)
					|| y_Cols==1 && (new_Cols!=x_Cols || x_Rows!=y_Rows)
					|| y_Rows>1 && y_Cols>1 && y_Cols*y_Rows!=x_Cols*x_Rows)
				{
					setError(y,4);
					return;
				}

				// Every new x value must be a number, else error code 6.
				for (int i=0; i<new_Rows; i++) {
					CellValue[] cells=new_Grid.row(i);
					for (int j=0; j<new_Cols; j++) {
						if (!cells[j].isNumber()) {
							setError(y,6);
							return;
						}
					}
				}

				// the third argument now carries the constant flag for the fit
				newX.array=null;
				newX.clear();
				// The regression reads its constant flag from slot baseIdx+2 only when nArg is at
				// least 3. So four arguments become three, with the flag as a boolean, and three
				// become two, which makes the fit use its default constant. With nArg at most 3
				// the statistics slot is never read, so only coefficients come back.
				if (nArg==4) {
					newX.setBoolean(constArg.number!=0.0);
					nArg=3;
				}
				else if (nArg==3)
					nArg=2;

				// kind is an instance field, so it is switched to the regression case (2 for the
				// log form, 0 otherwise) for the recursive call. It is then put back so later
				// calls on this instance reach the trend case again.
				byte savedOpcode=kind;
				kind=(logScale!=0)?(byte)2:(byte)0;
				invokeRange(context,arg1,baseIdx,nArg);
				kind=savedOpcode;

				// The regression reports failure either on y itself or as a 1×1 array whose cell
				// is an error (see setError). Either form skips the prediction and leaves that
				// error as the result.
				if (!y.isError() && (!y.hasArrayValue() || !y.getArrayValue().cell(0,0).isError()))
				{
					// coefGrid keeps the coefficients while y takes over x's old grid, so y no
					// longer holds the coefficient grid when it allocates the result.
					ArrayGrid coefGrid=y.array;
					y.array=x.array;
					x.array=coefGrid;

					// A row y yields a row of predictions and a column y a column, one per new
					// observation; a matrix y yields the new x's shape.
					int out_Rows=(y_Rows==1)?1:new_Rows;
					int out_Cols=(y_Cols==1)?1:new_Cols;
					ArrayGrid result=y.allocArray(out_Rows,out_Cols);
					// A matrix y was fitted against one flattened x column, so coef[0] is the
					// single slope and coef[1] the constant.
					int singleX=(y_Rows>1 && y_Cols>1)?1:0;
					CellValue[] coef=coefGrid.row(0);
					// last indexes the constant. Because the slopes were reversed,
					// coef[last−(m+1)] is the slope for x variable m: with coefficients a3 a2 a1
					// c, last = 3 and m = 0 reads coef[2] = a1.
					int last=coefGrid.columns()-1;

					for (int i=0; i<out_Rows; i++) {
						for (int j=0; j<out_Cols; j++) {
							double sum=0.0;
							double value;
							// The log form multiplies powers: with base 2.0, constant 3.0 and new
							// x 4, the single-x branch gives 2^4·3 = 48.
							if (logScale!=0) {
								double product=1.0;
								if (singleX!=0)
									value=Math.pow(coef[0].number,new_Grid.cell(i,j).number)*coef[1].number;
								else {
									// For a column y, each new observation is a row of the new x
									// with its variables across the columns; otherwise
									// observations run across columns and variables down rows.
									if (y_Cols==1) {
										for (int m=0; m<last; m++)
											product*=Math.pow(coef[last-(m+1)].number,new_Grid.cell(i,m).number);
									}
									else {
										for (int m=0; m<last; m++)
											product*=Math.pow(coef[last-(m+1)].number,new_Grid.cell(m,j).number);
									}
									value=product*coef[last].number;
								}
							}
							else if (singleX!=0)
								value=coef[0].number*new_Grid.cell(i,j).number+coef[1].number;
							else {
								if (y_Cols==1) {
									for (int m=0; m<last; m++)
										sum+=coef[last-(m+1)].number*new_Grid.cell(i,m).number;
								}
								else {
									for (int m=0; m<last; m++)
										sum+=coef[last-(m+1)].number*new_Grid.cell(m,j).number;
								}
								value=sum+coef[last].number;
							}
							result.cell(i,j).setNumber(value);
						}
					}
				}
			}
		} break;

		case 4:	// rank of a value, or of each value in an array, within a reference
		{
			// The series buffer lives on the context and is shared with the other cases that
			// collect values, so it is created once and reused.
			if (context.seriesBuffer==null) context.seriesBuffer=new SeriesBuffer();

			Operand num=arg1[baseIdx];
			Operand ref=arg1[baseIdx+1];
			Operand order=arg1[baseIdx+2];
			int ascending=0;

			// A nonzero order sets ascending to 1, which passes false to the sorter below; a zero
			// or omitted order passes true.
			if (nArg==3)
			{
				if (!order.toNumber(context))
				{
					context.rejectArgs(nArg);
					return;
				}
				ascending=(order.number!=0.0)?1:0;
			}

			ref.resetArray();
			// A range or array in the first argument asks for the rank of each of its cells;
			// otherwise a single number is ranked.
			int numeric=(num.isRange() || num.isArray())?1:0;
			ArrayGrid statlist=null;

			if (numeric==0 && !num.toNumber(context))
			{
				if (!num.toNumber(context))
				{
					context.rejectArgs(nArg);
					return;
				}
			}
			else if (numeric!=0)
			{
				// A range gets a grid of its own, made fresh when array is missing or is the
				// source itself, so copyFrom never copies a grid onto itself. The ranks below are
				// written into num.array.
				if (num.isRange())
				{
					if (num.source == num.array || num.array == null)
					{
						num.array = new ArrayGrid();
					}
					num.array.copyFrom(num.source);
				}
				statlist = num.array;
				// Every cell must pass tryParse with the book's group; one failure turns the whole
				// result into error code 6.
				for (int i = 0; i < statlist.rows(); i++)
				{
					for (int j = 0; j < statlist.columns(); j++)
					{
						if (!statlist.cell(i, j).tryParse(context.sheet.getBook().getGroup()))
						{
							num.setError((short)6);
							return;
						}
					}
				}
				num.type=10;
			}
			else if (!num.isNumber())
			{
				num.setError((short)7);
				return;
			}

			((SeriesBuffer)context.seriesBuffer).collect(context,arg1,baseIdx + 1,1);

			// An error in the reference becomes num's error, using its stored number as the code.
			if (ref.isError())
			{
				num.setError((short)(int)ref.number);
				return;
			}

			int nVals=((SeriesBuffer)context.seriesBuffer).count;

			if (nVals>0)
			{
				CellValue[] currentArray=ref.array.row(0);
				// Ranks are positions in this sorted order, so tied values share the rank of their
				// first position: with values sorted as 9 7 7 3, both 7s rank 2.
				Sorter.shellSort(currentArray,nVals,ascending==0);

				// With a single number, the loop conditions are always true and the body returns
				// after the first pass. With an array, every cell of statlist is ranked and
				// overwritten.
				for (int i=0; numeric==0 || i<statlist.rows(); i++)
				{
					for (int j=0; numeric==0 || j<statlist.columns(); j++)
					{
						CellValue tmpStatRef=(numeric!=0)?statlist.cell(i,j):num;
						double kValue=tmpStatRef.number;
						int index;
						// Matches exactly only: a value absent from the reference gets error code
						// 7.
						for (index=0; index<nVals && currentArray[index].number!=kValue; index++) {}

						if (index>=nVals)
						{
							tmpStatRef.setError((short)7);
							if (numeric==0)
								return;
						}
						else
						{
							tmpStatRef.setNumber((double)(index+1));
							if (numeric==0)
								return;
						}
					}
				}
				return;
			}

			// Reached only when the reference yielded no values; an error there is passed on,
			// otherwise the result is error code 3.
			if (ref.isError())
			{
				num.setError((short)(int)ref.number);
				return;
			}
			num.setError((short)3);

			} break;

		case 5:	// probability that values fall between the lower and upper limits
		{
			Operand xRange=arg1[baseIdx];
			Operand probRange=arg1[baseIdx+1];
			Operand lower=arg1[baseIdx+2];
			Operand upper=arg1[baseIdx+3];

			// Both ranges must become arrays and the lower limit a number; the upper limit is
			// needed only when four arguments are passed.
			if (xRange.toArray() && probRange.toArray() && lower.toNumber(context) && (nArg<4 || upper.toNumber(context)))
			{
				ArrayGrid x_Grid=xRange.array;
				ArrayGrid p_Grid=probRange.array;
				int x_Rows=x_Grid.rows();
				int p_Rows=p_Grid.rows();
				int x_Cols=x_Grid.columns();
				int p_Cols=p_Grid.columns();

				// The shapes may differ as long as the counts match: a 2×3 value range pairs with
				// a 3×2 probability range cell by cell in row-major order.
				if (x_Rows*x_Cols!=p_Rows*p_Cols)
				{
					xRange.setError((short)7);
					return;
				}

				double low=lower.number;
				// Without an upper limit, the range shrinks to the single value lower, so only
				// values equal to it count.
				double high=(nArg==4)?upper.number:lower.number;
				int xi=0;
				int xj=0;
				int pi=0;
				int pj=0;
				double total=0.0;
				double inRange=0.0;

				while (true)
				{
					CellValue xv=x_Grid.cell(xi,xj);
					CellValue pv=p_Grid.cell(pi,pj);
					// Any non-numeric cell, or a probability outside (0, 1], stops the walk and
					// yields error code 6.
					if (!xv.isNumber() || !pv.isNumber() || pv.number<=0.0 || pv.number>1.0)
						break;

					double p=p_Grid.cell(pi,pj).number;
					total+=p;
					double value=xv.number;
					if (value>=low && value<=high)
						inRange+=p;

					// The two grids are walked with separate indexes. The walk ends when the value
					// grid is exhausted, which with equal counts is also the end of the
					// probability grid.
					if (++xj>=x_Cols)
					{
						xj=0;
						if (++xi>=x_Rows)
						{
							// the probabilities must add up to 1
							if (!(total<0.99999999999999) && !(total>1.00000000000001))
							{
								// Accepted only when the probabilities total 1 within about 1e-14
								// either way: 0.2, 0.3 and 0.5 pass, while 0.2, 0.3 and 0.4 give
								// error code 6.
								xRange.setNumber(inRange);
								return;
							}
							xRange.setError((short)6);
							return;
						}
					}
					if (++pj>=p_Cols)
					{
						pj=0;
						pi++;
					}
				}
				xRange.setError((short)6);
				return;
			}
			// Reached only when a conversion above failed; the rejection covers nArg arguments
			// from baseIdx.
			context.rejectArgs(nArg,baseIdx);

			} break;

		case 6:	// mode
		{
			if (context.median==null)
				context.median=new Median();

			Operand x = arg1[baseIdx];
			Operand max = arg1[baseIdx + 1];

			((Median)context.median).evaluate(context,arg1,baseIdx,nArg);

			if (x.isError())
			{
				return;
			}

			// After the helper cached as context.median has run on the arguments, row 0 of x's
			// grid is read as the values, with the column count as their number.
			int nVals = x.array.columns();
			if (nVals > 0)
			{
				// The sort runs in the second operand's grid, filled from x's grid; x's grid is
				// read below for the order in which the values were given.
				max.ensureArray().copyFrom(x.array);
				CellValue[] currentArray = max.array.row(0);
				Sorter.shellSort(currentArray, nVals, false);

				// curCount is the length of the current run of equal values, retSize the longest
				// run so far, and nout how many runs have that length. A run that grows past
				// retSize first bumps nout when it equals retSize, then resets nout to 1. Sorted 1
				// 2 2 3 3 3 ends with retSize 3, nout 1 and mode 3.
				int nout = 0;
				int curCount = 0;
				int retSize = 1;
				double modeValue = 0.0d;
				for (int i = 0; i < nVals; i++)
				{
					if ((i != 0) && (currentArray[i].number == currentArray[i - 1].number))
					{
						if (++curCount == retSize)
						{
							nout++;
						}
						else if (curCount > retSize)
						{
							retSize = curCount;
							nout = 1;
							modeValue = currentArray[i].number;
						}
					}
					else
					{
						curCount = 1;
					}
				}

				// A longest run of 1 means no value repeats, which falls through to error code 7.
				if (retSize > 1)
				{
					if (nout == 1)
					{
						x.setNumber(modeValue);
						return;
					}

					// several values share the highest count: take the one that comes first
					CellValue[] original = x.array.row(0);
					// The first element always takes the else branch, restarting the run count
					// left over from the first pass. For input 5 3 5 3 the sorted runs 3 3 and 5 5
					// tie; 5 first appears at position 0 and 3 at position 1, so tmpCount ends at
					// 0 and 5 is returned.
					int tmpCount = nVals - 1;
					for (int i = 0; i < nVals; i++)
					{
						if ((i != 0) && (currentArray[i].number == modeValue))
						{
							if (++curCount == retSize)
							{
								for (int j = 0; j < nVals; j++)
								{
									if (original[j].number == modeValue)
									{
										if (j < tmpCount)
										{
											tmpCount = j;
										}
										break;
									}
								}
							}
						}
						else
						{
							modeValue = currentArray[i].number;
							curCount = 1;
						}
					}

					x.setNumber(x.array.cell(0,tmpCount).number);
					return;
				}
			}

			x.setError((short)7);

			} break;

		// Cases 7 to 10 and 12 to 20 pass all arguments to a helper created on first use and
		// cached on the context, so later calls reuse the same helper object.
		case 7:
		{
			if (context.geometricMean == null)
			{
				context.geometricMean = new GeometricMean();
			}
			((GeometricMean)context.geometricMean).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 8:
		{
			if (context.harmonicMean == null)
			{
				context.harmonicMean = new HarmonicMean();
			}
			((HarmonicMean)context.harmonicMean).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 9:
		{
			if (context.kurtosis == null)
			{
				context.kurtosis = new Kurtosis();
			}
			((Kurtosis)context.kurtosis).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 10:
		{
			if (context.skewness == null)
			{
				context.skewness = new Skewness();
			}
			((Skewness)context.skewness).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 11:	// median
		{
			if (context.seriesBuffer==null)
				context.seriesBuffer=new SeriesBuffer();

			Operand x = arg1[baseIdx];

			((SeriesBuffer)context.seriesBuffer).collect(context,arg1,baseIdx,nArg);

			// Errors from collecting stay on x as the result.
			if (x.isError())
			{
				return;
			}

			int nVals = x.array.columns();
			if (nVals > 0)
			{
				Sorter.shellSort(x.array.row(0),nVals,false);
				// An odd count takes the middle value and an even count averages the two middle
				// ones: 1 3 5 9 gives m = 2 and (5 + 3)/2 = 4.
				if ((nVals & 1)==1)
				{
					x.setNumber(x.array.cell(0,nVals/2).number);
					return;
				}
				int m = nVals/2;
				x.setNumber((x.array.cell(0,m).number + x.array.cell(0,m-1).number)/2.0);
				return;
			}

			// No values collected gives error code 6.
			if (!x.isError())
			{
				x.setError((short)6);
			}

			} break;

		case 12:
		{
			if (context.max == null)
			{
				context.max = new Max();
			}
			((Max)context.max).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 13:
		{
			if (context.min == null)
			{
				context.min = new Min();
			}
			((Min)context.min).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 14:
		{
			if (context.aveDev == null)
			{
				context.aveDev = new AveDev();
			}
			((AveDev)context.aveDev).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 15:
		{
			if (context.devSq == null)
			{
				context.devSq = new DevSq();
			}
			((DevSq)context.devSq).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 16:
		{
			if (context.averageA == null)
			{
				context.averageA = new AverageA();
			}
			((AverageA)context.averageA).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 17:
		{
			if (context.stdevPA == null)
			{
				context.stdevPA = new StdevPA();
			}
			((StdevPA)context.stdevPA).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 18:
		{
			if (context.stdevA == null)
			{
				context.stdevA = new StdevA();
			}
			((StdevA)context.stdevA).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 19:
		{
			if (context.varPA == null)
			{
				context.varPA = new VarPA();
			}
			((VarPA)context.varPA).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 20:
		{
			if (context.varA == null)
			{
				context.varA = new VarA();
			}
			((VarA)context.varA).evaluate(context,arg1,baseIdx,nArg);

			} break;

		case 21:	// percent rank
		{

			if (context.seriesBuffer == null)
			{
				context.seriesBuffer = new SeriesBuffer();
			}

			Operand x = arg1[baseIdx];
			Operand k = arg1[baseIdx + 1];
			Operand sig = arg1[baseIdx + 2];
			// Significant digits default to 3, and an empty third argument keeps that default.
			int digits = 3;

			if (nArg == 3)
			{
				sig.evaluate(context);
				if (!sig.isEmpty())
				{
					if (!sig.toNumber(context))
					{
						x.setError((short)3);
						return;
					}
					digits = ((int)sig.number);
				}
			}

			// an array constant holds the values to rank, so only a reference has its grid reset
			if (!x.isArray()) x.resetArray();
			// A range or array k asks for the percent rank of each of its cells.
			int numeric = (k.isRange() || k.isArray()) ? 1 : 0;
			if (numeric == 0 && !k.toNumber(context))
			{
				x.setError((short)3);
				return;
			}
			ArrayGrid mat = null;

			if (numeric != 0)
			{
				// As in the rank case, a range gets its own grid filled from the source, and every
				// cell must parse or the result is error code 6.
				if (k.isRange())
				{
					if (k.source == k.array || k.array == null)
					{
						k.array = new ArrayGrid();
					}
					k.array.copyFrom(k.source);
				}
				mat = k.array;
				for (int i = 0; i < mat.rows(); i++)
				{
					for (int j = 0; j < mat.columns(); j++)
					{
						if (!mat.cell(i, j).tryParse(context.sheet.getBook().getGroup()))
						{
							x.setError((short)6);
							return;
						}
					}
				}

			}
			((SeriesBuffer)context.seriesBuffer).collect(context,arg1,baseIdx,1);

			if (x.isError())
			{
				return;
			}

			int nVals = x.array.columns();

			if (nVals > 0)
			{
				CellValue[] currentArray = x.array.row(0);

				Sorter.shellSort(currentArray,nVals,false);

				for (int i = 0; numeric == 0 || i < mat.rows(); i++)
				{
					int j = 0;
					while (numeric == 0 || j < mat.columns())
					{
						CellValue tmpStatRef = (numeric != 0 ? mat.cell(i, j) : k);
						double kValue = tmpStatRef.number;
						int index;
						// index stops at the first sorted value that is not below k.
						for (index = 0; index < nVals && !(currentArray[index].number >= kValue); index++) {}

						// k must lie between the first and last sorted values. Running past the
						// end, or falling below the first value, gives error code 7, and for an
						// array k one such cell makes the whole result that error.
						if (index < nVals && (index != 0 || !(currentArray[index].number > kValue)))
						{
							// interpolate between the neighbouring values
							double out = index;
							// Interpolates a fractional position between index−1 and index. Values
							// 1 2 4 5 with k = 3 stop at index 2, so out = 2 − (3−4)/(2−4) = 1.5
							// and rank = 1.5/3 = 0.5.
							if (currentArray[index].number != kValue)
							{
								out = index - (kValue - currentArray[index].number)/
									   (currentArray[index - 1].number - currentArray[index].number);
							}
							double rank;
							// A single value has no spread, so a k equal to it ranks 1.
							if (nVals == 1)
							{
								rank = 1.0;
							}
							else
							{
								rank = out / (nVals - 1);
							}
							// digits is checked only once a match is found: 0 or less gives error
							// code 6, 309 or more gives error code 2, and anything above 15 is cut
							// to 15.
							if (digits <= 0)
							{
								x.setError((short)6);
								return;
							}
							if (digits >= 309)
							{
								x.setError((short)2);
								return;
							}

							if (digits > 15)
							{
								digits = 15;
							}

							double precfactor = Math.pow(10.0,digits);

							// Math.rint rounds halves to the even neighbour; with 3 digits,
							// 0.12345 gives rint(123.45) = 123, so 0.123.
							double rounded = Math.rint(rank * precfactor) / precfactor;

							if (numeric != 0)
							{
								tmpStatRef.setNumber(rounded);
								j++;
								continue;
							}
							x.setNumber(rounded);
							return;
						}
						x.setError((short)7);
						return;
					}
				}
				// Every cell of mat was ranked in place, and x's grid is filled from mat as the
				// array result.
				x.ensureArray();
				x.array.copyFrom(mat);
				return;
			}

			// Reached when no values were collected, giving error code 3.
			if (!x.isError())
			{
				x.setError((short)3);
			}

			} break;

		default:
			break;
		}
	}

	/**
	 * Runs the case for kind with a fixed argument list from baseIdx; the kind numbers pick
	 * different computations from those in invokeRange. Most cases delegate to helpers cached on
	 * the context. The rest compute a trimmed mean, percentiles and quartiles, and an in-place
	 * transpose, determinant, inverse and matrix product, writing into the first operand.
	 */
	public void invokeAt(CalcContext context,Operand[] arg1,int baseIdx)
	{
		switch (kind)
		{
		case 0: {
			if (context.linearIntercept==null)
				context.linearIntercept=new LinearIntercept();

			((LinearIntercept)context.linearIntercept).evaluate(context,arg1,baseIdx);

			} break;

		case 1: {
			if (context.argFunction==null)
				context.argFunction=new ArgFunction();

			((ArgFunction)context.argFunction).evaluate(context,arg1,baseIdx);

			} break;

		case 2: {
			if (context.statOp2==null)
				context.statOp2=new StatOp2();

			((StatOp2)context.statOp2).evaluate(context,arg1,baseIdx);

			} break;

		case 3: {
			if (context.stdErrRegressionStat==null)
				context.stdErrRegressionStat=new StdErrRegressionStat();

			((StdErrRegressionStat)context.stdErrRegressionStat).evaluate(context,arg1,baseIdx);

			} break;

		// Kinds 4 and 6 share one helper and one evaluation.
		case 4:
		case 6: {
			if (context.regressionSums==null)
				context.regressionSums=new RegressionSums();

			((RegressionSums)context.regressionSums).evaluate(context,arg1,baseIdx);

			} break;

		case 5: {
			if (context.interceptStat == null)
			{
				context.interceptStat = new InterceptStat();
			}
			((InterceptStat)context.interceptStat).evaluate(context,arg1,baseIdx);

			} break;

		case 7: {
			if (context.squaredSumStat == null)
			{
				context.squaredSumStat = new SquaredSumStat();
			}
			((SquaredSumStat)context.squaredSumStat).evaluate(context,arg1,baseIdx);

			} break;

		case 8: {
			if (context.largeStat == null)
			{
				context.largeStat = new LargeFunction();
			}
			((LargeFunction)context.largeStat).evaluate(context,arg1,baseIdx);

			} break;

		case 9: {
			if (context.smallStat == null)
			{
				context.smallStat = new SmallFunction();
			}
			((SmallFunction)context.smallStat).evaluate(context,arg1,baseIdx);

			} break;

		case 10:	// trimmed mean
		{
			if (context.seriesBuffer == null)
			{
				context.seriesBuffer = new SeriesBuffer();
			}

			Operand x = arg1[baseIdx];
			Operand p  = arg1[baseIdx + 1];

			((SeriesBuffer)context.seriesBuffer).collect(context,arg1,baseIdx,1);
			if (!x.isError())
			{
				if (p.toNumber(context))
				{
					double fraction = p.number;
					int nVals = x.array.columns();

					if (!(fraction < 0.0d) && !(fraction > 1.0d))
					{
						if (nVals > 0)
						{
							Sorter.shellSort(x.array.row(0),nVals,false);
							// k values are dropped from each end: ten values with fraction 0.25
							// give k = (int)1.25 = 1, so the eight middle values are averaged.
							int k = (int)(fraction / 2.0 * nVals);
							int end = nVals - k;
							double sum = 0.0;
							CellValue[] currentArray = x.array.row(0);
							for (int i = k; i < end; i++)
							{
								sum += currentArray[i].number;
							}
							int count = end - k;
							// A fraction of 1 removes everything (ten values give k = 5 and none
							// left), which gives error code 2, as does an empty list below.
							if (count <= 0)
							{
								x.setError((short)2);
								return;
							}

							x.setNumber(sum/count);

							return;
						}
						x.setError((short)2);
						return;
					}
					// A fraction outside 0 to 1 gives error code 6.
					x.setError((short)6);
					return;
				}
				// A p that does not convert to a number rejects both arguments.
				context.rejectArgs(2,baseIdx);
				return;
			}

			if (!x.isError())
			{
				x.setError((short)6);
			}

			} break;

		case 11:
		{
			if (context.seriesBuffer == null)
			{
				context.seriesBuffer = new SeriesBuffer();
			}
			// percentile collects through the shared buffer, so the buffer must exist before the
			// call.
			percentile(context,arg1,baseIdx);
			} break;

		case 12:	// quartile: percentile at a quarter step
		{
			if (context.seriesBuffer == null)
			{
				context.seriesBuffer = new SeriesBuffer();
			}

			Operand x = arg1[baseIdx+1];

			if (x.toNumber(context))
			{
				// The quart is floored and scaled to a fraction, so 0 to 4 map to 0, 0.25, 0.5,
				// 0.75 and 1, and 2.7 becomes 2 and then 0.5. Values above 4 or below 0 fall
				// outside 0 to 1, which percentile reports as error code 6.
				x.number = Math.floor(x.number)*0.25;
				percentile(context,arg1,baseIdx);

			}
			else
			{
				context.rejectArgs(2,baseIdx);

			}

			} break;

		case 13: {
			if (context.frequencyStat == null)
			{
				context.frequencyStat = new Frequency();
			}

			((Frequency)context.frequencyStat).invokeAt(context,arg1,baseIdx);

			} break;

		case 14:	// transpose
		{
			Operand x = arg1[baseIdx];
			if (x.toArray())
			{
				ArrayGrid arr = x.array;
				int rows = arr.rows();
				int cols = arr.columns();
				// Works in place: after resizing to the transposed shape, each pair of cells
				// mirrored across the diagonal of the larger square is swapped. A 2×3 grid a b c /
				// d e f ends as a d / b e / c f in the visible 3×2 part.
				arr.resize(cols, rows);
				int larger = cols > rows ? cols : rows;
				int smaller = cols > rows ? rows : cols;
				for (int i = 0; i < smaller; i++)
				{
					CellValue[] row = arr.row(i);
					for (int j = i + 1; j < larger; j++)
					{
						CellValue tmp = row[j];
						CellValue[] other = arr.row(j);
						row[j] = other[i];
						other[i] = tmp;
					}
				}
			}

			} break;

		case 15:	// determinant
			{
				Operand result = arg1[baseIdx];
				ArrayGrid resArr = null;

				if (result.toArray())
				{
					int x_N = result.array.columns();
					int x_M = result.array.rows();

					// Only square matrices are accepted; any other shape gives error code 3.
					if (x_M != x_N)
					{
						result.setError((short)3);
						return;
					}

					// A non-numeric cell passes on its own error code, or error code 3 when it is
					// not an error.
					for (int i = 0; i < x_M; i++)
					{
						CellValue[] cells = result.array.row(i);
						for (int j = 0; j < x_N; j++)
						{
							if (!(cells[j]).isNumber())
							{
								if ((cells[j]).isError())
								{
									result.setError((short)(int)cells[j].number);
									return;
								}
								result.setError((short)3);
								return;
							}
						}
					}

					// Mode −2 with a zero threshold returns the determinant, which is 0 for an
					// exactly singular matrix; mat_out is not used in this mode.
					result.setNumber(invertMatrix(context,result.array, resArr, 0.0d, -2));
				}
			} break;

		case 16:	// inverse
			{
				Operand result = arg1[baseIdx];
				ArrayGrid resArr = null;

				if (result.toArray())
				{
					int x_N = result.array.columns();
					int x_M = result.array.rows();

					if (x_M != x_N)
					{
						result.setError((short)3);
						return;
					}

					for (int i = 0; i < x_M; i++)
					{
						CellValue[] cells = result.array.row(i);
						for (int j = 0; j < x_N; j++)
						{
							if (!(cells[j]).isNumber())
							{
								if ((cells[j]).isError())
								{
									setError(result, (short)(int)cells[j].number);
									return;
								}
								setError(result, 3);
								return;
							}
						}
					}

					// Mode −1 inverts in place. A pivot not above 1e-307 makes invertMatrix return
					// 0, which is reported as error code 6.
					if (invertMatrix(context,result.array, resArr, 1.e-307, -1) == 0.0d)
					{
						setError(result, 6);
					}
				}

			} break;

		case 17:	// matrix product
		{
			Operand x = arg1[baseIdx];
			Operand m1 = arg1[baseIdx + 1];
			if (x.toArray() && m1.toArray())
			{
				ArrayGrid arr1 = x.array;
				int rows1 = arr1.rows();
				int cols1 = arr1.columns();
				ArrayGrid arr2 = m1.array;
				// The product needs x's column count to equal m1's row count; otherwise the result
				// is error code 3.
				if (cols1 != arr2.rows())
				{
					setError(x, 3);
					return;
				}
				int cols2 = arr2.columns();

				// the row after the last one serves as scratch space for each product row
				arr1.resize(rows1 + 1, cols2);
				arr1.resize(rows1, cols2);
				CellValue[] scratch = arr1.row(rows1);
				for (int i = 0; i < cols2; i++)
				{
					scratch[i].setNumber(0.0);
				}

				// All of m1 is checked first; its first non-numeric cell gives its own error code,
				// or error code 3.
				for (int i = 0; i < cols1; i++)
				{
					CellValue[] xCells2 = arr2.row(i);
					for (int j = 0; j < cols2; j++)
					{
						if (!xCells2[j].isNumber())
						{
							if (xCells2[j].isError())
							{
								setError(x, (short)(int)xCells2[j].number);
								return;
							}
							setError(x, 3);
							return;
						}
					}
				}

				// Rows of x are validated one at a time as they are multiplied, so a bad cell can
				// stop the loop after earlier rows were already replaced; the error still becomes
				// the result.
				for (int i = 0; i < rows1; i++)
				{
					CellValue[] xCells1 = arr1.row(i);
					for (int j = 0; j < cols1; j++)
					{
						if (!xCells1[j].isNumber())
						{
							if (xCells1[j].isError())
							{
								setError(x, (short)(int)xCells1[j].number);
								return;
							}
							setError(x, 3);
							return;
						}
					}
					// Each product row is built in scratch before any of its cells is replaced,
					// because every entry reads the whole original row; writing entry 0 directly
					// would corrupt the sum for entry 1.
					for (int j = 0; j < cols2; j++)
					{
						double tot = 0.0d;
						for (int m = 0; m < cols1; m++)
						{
							tot += xCells1[m].number * arr2.cell(m, j).number;
						}
						scratch[j].number = tot;
					}
					for (int j = 0; j < cols2; j++)
					{
						xCells1[j].setNumber(scratch[j].number);
					}
				}
				return;
			}
			context.rejectArgs(2,baseIdx);

			} break;

		case 18: {
			if (context.sumX2PlusY2 == null)
			{
				context.sumX2PlusY2 = new SumX2PlusY2();
			}
			((SumX2PlusY2)context.sumX2PlusY2).evaluate(context,arg1,baseIdx);

			} break;

		case 19: {
			if (context.sumX2MinusY2 == null)
			{
				context.sumX2MinusY2 = new SumX2MinusY2();
			}
			((SumX2MinusY2)context.sumX2MinusY2).evaluate(context,arg1,baseIdx);

			} break;

		case 20: {
			if (context.sumXMinusYSquared == null)
			{
				context.sumXMinusYSquared = new SumXMinusYSquared();
			}
			((SumXMinusYSquared)context.sumXMinusYSquared).evaluate(context,arg1,baseIdx);

			} break;

		default:
			break;
		}
	}

	/**
	 * Reports an error as a 1×1 array in the operand rather than as a scalar error; the trend case
	 * checks for exactly this form after its recursive regression call.
	 */
	private static void setError(Operand result,int code)
	{
		result.allocArray(1,1).cell(0,0).setErrorCode(code);
	}

	/**
	 * Computes the percentile of x's values for k, which may be one number or a range or array of
	 * fractions between 0 and 1. Values come through the shared series buffer, so the caller must
	 * have created it; an array k yields an array result with each cell replaced.
	 */
	private static void percentile(CalcContext context,Operand[] arg1,int baseIdx)
	{
		Operand x = arg1[baseIdx];
		// an array constant holds the values, so only a reference has its grid reset
		if (!x.isArray()) x.resetArray();

		Operand k = arg1[baseIdx + 1];

		int arg2numeric=(k.isRange() || k.isArray())?1:0;
		ArrayGrid statlist=null;

		if (arg2numeric==0 && !k.toNumber(context))
		{
			context.rejectArgs(2,baseIdx);
			return;
		}

		if (arg2numeric!=0)
		{
			// A range gets its own grid filled from the source, as in the rank case; a cell that
			// fails to parse makes its number the error code.
			if (k.isRange())
			{
				if (k.source == k.array || k.array == null)
				{
					k.array = new ArrayGrid();
				}
				k.array.copyFrom(k.source);
			}
			statlist = k.array;
			for (int i = 0; i < statlist.rows(); i++)
			{
				for (int j = 0; j < statlist.columns(); j++)
				{
					CellValue tmpStatValue = statlist.cell(i, j);
					if (!tmpStatValue.tryParse(context.sheet.getBook().getGroup()))
					{
						x.setError((short)(int)tmpStatValue.number);
						return;
					}

					// Every fraction is checked before any value is collected; one out-of-range
					// fraction makes the result error code 6.
					if ((tmpStatValue.number < 0.0d) || (tmpStatValue.number > 1.0d))
					{
						x.setError((short)6);
						return;
					}
				}
			}

		}
		else
		{
			if ((k.number < 0.0d) || (k.number > 1.0d))
			{
				x.setError((short)6);
				return;
			}
		}

		((SeriesBuffer)context.seriesBuffer).collect(context,arg1,baseIdx,1);

		if (x.isError())
		{
			return;
		}

		int nvals = x.array.columns();
		if (nvals > 0)
		{
			CellValue[] currentArray = x.array.row(0);
			Sorter.shellSort(currentArray,nvals,false);

			for (int i = 0; arg2numeric==0 || i < statlist.rows(); i++)
			{
				for (int j = 0; arg2numeric==0 || j < statlist.columns(); j++)
				{
					CellValue tmpStatRef = (arg2numeric!=0 ? statlist.cell(i, j) : k);
					// The position y = k·(n−1) in the sorted values is interpolated linearly: 1 2
					// 4 5 with k = 0.5 gives y = 1.5 and 2 + 0.5·(4 − 2) = 3. With k = 1 the
					// fraction is 0, so the element after the last is never read.
					double y = tmpStatRef.number * (nvals - 1);
					int inta = (int)y;
					double _inta = y - inta;
					if (arg2numeric==0)
					{
						x.setNumber( (currentArray[inta].number + (_inta > 0.0d ? _inta * (currentArray[inta + 1].number - currentArray[inta].number) : 0.0d)));
						return;
					}
					tmpStatRef.setNumber( (currentArray[inta].number + (_inta > 0.0d ? _inta * (currentArray[inta + 1].number - currentArray[inta].number) : 0.0d)));
				}
			}
			// The array result is statlist with every cell replaced by its percentile.
			x.ensureArray();
			x.array.copyFrom(statlist);
			return;
		}

		// No values collected gives error code 6.
		x.setError((short)6);
	}

	// Gauss-Jordan elimination with full pivoting; returns the determinant, or 0 when singular.
	// modus 0 solves into mat_out, 1 solves into the first row, -1 inverts in place, -2 only computes the determinant.
	private static double invertMatrix(CalcContext context,ArrayGrid mat_in,ArrayGrid mat_out,double accuragen,int modus)
	{
		int M;
		int N;

		int x;
		int y;
		int z;
		int bigx;
		int bigy;

		int parity;

		CellValue[][] matr;
		double pivot;
		double big;
		double factor;

		M = mat_in.rows();
		N = mat_in.columns();

		// Modes 0 and 1 need an augmented M×(M+1) grid whose last column is the right-hand side,
		// while modes −1 and −2 need a square one; any other shape returns 0.
		if ( ((modus >= 0)&&(N != M+1)) || ((modus < 0)&&(N != M)))
		{
			return 0.0d;
		}

		// The pivot bookkeeping lives on the context and grows only when a larger matrix arrives,
		// so calls through one context share these arrays; each call writes the entries it later
		// reads.
		if (M > context.pivotCapacity)
		{
			context.pivotRows = new int[M];
			context.pivotCols = new int[M];
			context.pivotOrder = new int[M];
			context.pivotCapacity = M;
		}

		if (modus == 0)
		{
			mat_out.resize(1, M);
		}

		matr = mat_in.cells;
		// big accumulates the product of the pivots, which becomes the determinant once the sign
		// of the pivot permutation is applied.
		big = 1.0d;

		for (x = 0; x < M; x++)
		{
			pivot = 0.0d;

			// Full pivoting: finds the element of largest magnitude among rows and columns not yet
			// used, and on a tie keeps the first one found.
			for (bigx = 0; bigx < M; bigx++)
			{
				GETNEXTY:
				for (bigy = 0; bigy < M; bigy++)
				{
					// skip rows and columns already used as pivots
					if (x != 0)
					{
						for (y = 0; y < x; y++)
						{
							for (z = 0; z < x; z++)
							{
								if ((bigx == context.pivotRows[y]) || (bigy == context.pivotCols[z]))
								{
									continue GETNEXTY;
								}
							}
						}
					}

					if (Math.abs(matr[bigx][bigy].number) > Math.abs(pivot))
					{
						pivot = matr[bigx][bigy].number;
						context.pivotRows[x] = bigx;
						context.pivotCols[x] = bigy;
					}
				}
			}

			big *= pivot;

			// A pivot not above the threshold, or a pivot product that reaches 0, ends the
			// elimination with 0. With threshold 0, only an exactly zero pivot or an underflowed
			// product stops it.
			if ((Math.abs(pivot) <= accuragen) || (big == 0.0d))
			{
				return 0.0d;
			}

			bigx = context.pivotRows[x];
			bigy = context.pivotCols[x];

			// In-place elimination step: the pivot row is divided by the pivot, the pivot cell
			// becomes its reciprocal, and each other row's pivot-column cell becomes
			// −factor/pivot. The inverse thus builds up where the matrix was, with rows and
			// columns permuted by the pivot choices.
			for (y = 0; y < N; y++)
			{
				matr[bigx][y].number /= pivot;
			}

			matr[bigx][bigy].number = 1.0d/pivot;

			for (y = 0; y < M; y++)
			{
				factor = matr[y][bigy].number;

				if (y != bigx)
				{
					matr[y][bigy].number = -factor/pivot;
					for (z = 0; z < N; z++)
					{
						if (z != bigy)
						{
							matr[y][z].number -= factor * matr[bigx][z].number;
						}
					}
				}
			}
		}

		// pivotOrder maps each pivot row to its pivot column. In modes 0 and 1, the solution for
		// unknown pivotCols[x] is read from the right-hand column of row pivotRows[x].
		for (x = 0; x < M; x++)
		{
			context.pivotOrder[context.pivotRows[x]] = context.pivotCols[x];

			if (modus == 0)
			{
				mat_out.cell(0, context.pivotCols[x]).number = matr[context.pivotRows[x]][N-1].number;
			}
			else if (modus == 1)
			{
				matr[0][context.pivotCols[x]].number = matr[context.pivotRows[x]][N-1].number;
			}
		}

		// the sign of the determinant follows the parity of the pivot permutation
		parity = 0;

		// Exchange-sorts pivotOrder while counting swaps; each swap is one transposition, so an
		// odd count means an odd permutation and flips the sign. For [[0,1],[1,0]] the pivots are
		// (0,1) then (1,0), pivotOrder is 1 0, one swap is made, and the determinant 1 becomes −1.
		for (x = 0; x < M-1; x++)
		{
			for (y = x+1; y < M; y++)
			{
				if (context.pivotOrder[y] < context.pivotOrder[x])
				{
					z = context.pivotOrder[y];
					context.pivotOrder[y] = context.pivotOrder[x];
					context.pivotOrder[x] = z;
					parity++;
				}
			}
		}

		if ((parity & 1) == 1)
		{
			big *= -1.0d;
		}

		// The in-place result has its rows and columns permuted, and two passes undo this. Column
		// M, added by the resize, holds each column and then each row while it is rearranged, and
		// the final resize drops it again. Mode −2 skips this step, leaving mat_in in its
		// eliminated state.
		if ((modus == 0) || (modus == -1))
		{
			// undo the row and column permutations, using column M as scratch space
			mat_in.resize(M, M + 1);

			for (x = 0; x < M; x++)
			{
				for (y = 0; y < M; y++)
				{
					matr[context.pivotCols[y]][M].number = matr[context.pivotRows[y]][x].number;
				}

				for (y = 0; y < M; y++)
				{
					matr[y][x].number = matr[y][M].number;
				}
			}

			for (x = 0; x < M; x++)
			{
				for (y = 0; y < M; y++)
				{
					matr[context.pivotRows[y]][M].number = matr[x][context.pivotCols[y]].number;
				}

				for (y = 0; y < M; y++)
				{
					matr[x][y].number = matr[y][M].number;
				}
			}

			mat_in.resize(M, M);
			return big;
		}

		// Modes 1 and −2 return the signed determinant without undoing the permutation.
		return big;
	}

}
