package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.expressions.DbsExpression;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.DbsSubQueryExpression;
import com.syretec.javusql.expressions.ExpArgExpression;
import com.syretec.javusql.expressions.ExpBetween;
import com.syretec.javusql.expressions.ExpComparison;
import com.syretec.javusql.expressions.ExpComparisonIs;
import com.syretec.javusql.expressions.ExpConcatenation;
import com.syretec.javusql.expressions.ExpLike;
import com.syretec.javusql.expressions.ExpLiteral;
import com.syretec.javusql.expressions.ExpLogicalAND;
import com.syretec.javusql.expressions.ExpLogicalNOT;
import com.syretec.javusql.expressions.ExpLogicalOR;
import com.syretec.javusql.expressions.ExpMathOperator;
import com.syretec.javusql.expressions.ExpParameter;
import com.syretec.javusql.expressions.ExpScalarIn;
import com.syretec.javusql.expressions.ExpUnaryMinus;
import com.syretec.javusql.expressions.ExpValueExpression;
import com.syretec.javusql.expressions.FuncAggregate;
import com.syretec.javusql.expressions.FuncCase;
import com.syretec.javusql.expressions.FuncCast;
import com.syretec.javusql.expressions.FuncDateTime;
import com.syretec.javusql.expressions.FuncGroupNum;
import com.syretec.javusql.expressions.FuncMath;
import com.syretec.javusql.expressions.FuncRound;
import com.syretec.javusql.expressions.FuncSequence;
import com.syretec.javusql.expressions.FuncSysCols;
import com.syretec.javusql.expressions.FuncText;
import com.syretec.javusql.expressions.FuncTimeCols;
import com.syretec.javusql.query.DbsTopLevelQuery;

import java.util.Vector;

/**
 * Expression parsing uses two stacks: operands in arg, pending operator ids in ops.
 */
public abstract class SqlDMLExpressions extends SqlDDL {
	protected abstract DbsTopLevelQuery getSelectQuery() throws DbsException;

	/**
	 * In mode 1 a bare or table-qualified 41201 is accepted, but only as the whole expression.
	 */
	protected DbsExpression getExpression(int mode) throws DbsException {

		Vector arg = new Vector();
		Vector ops = new Vector();

		// token mask used wherever an operand is expected
		int operandMask = -65;
		int token = operandMask;
		int ptoken = 0;

		for (;;) {
			t.getToken(token);
			if (token == operandMask && t.id == 41201 && mode == 1) {
				if (arg.size() > 0 || ops.size() > 0)
					t.throwSyntaxError(12600, 1001);
				return new ExpParameter(null, "*");
			}
			token = operandMask | 0x40;

			if (t.id == 2020) {
				String tbl = t.token.toString();
				t.getToken(64);
				if (t.id == 3080) {
					t.getToken();
					if (t.id == 2020)
						arg.addElement(new ExpParameter(tbl, t.token.toString()));
					else if (t.id == 41201 && mode == 1) {
						if (arg.size() > 0 || ops.size() > 0)
							t.throwSyntaxError(12600, 1002);
						return new ExpParameter(tbl, "*");
					} else if (t.typeOf(2048))
						arg.addElement(new FuncSysCols(t.id, tbl));
					else
						t.throwSyntaxError(12600, 1003);
				} else if (t.id == 3010) {
					arg.addElement(getFunction(tbl, mode));
				} else {
					t.ungetToken();
					arg.addElement(new ExpParameter(null, tbl));
				}
				continue;
			} else if (t.typeOf(32)) {
				arg.addElement(new ExpLiteral(getLiteral()));
				continue;
			} else if (t.typeOf(2048)) {
				arg.addElement(getFlatFunc(t.id));
				continue;
			} else if (t.id == 1063) {
				arg.addElement(getCaseExpression(mode));
				continue;
			} else if (t.id == 41601 || t.id == 41602
					|| t.id == 41603) {
				arg.addElement(createExp(t.id, ops, arg));
				continue;
			} else if (t.typeOf(448)) {
				if (t.id == 3010) {
					if (t.getToken() == 1370) {
						DbsTopLevelQuery q = getSelectQuery();
						if (q.result.size() != 1)
							t.throwSyntaxError(12600, 1005);
						if (t.getToken() != 3020)
							t.throwSyntaxError(12600, 1006);
						arg.addElement(new DbsSubQueryExpression(q, false, 0, null));
						continue;
					}
					t.ungetToken();
					ops.addElement(new Integer(3010));
					token = operandMask;
					ptoken++;
					continue;
				}

				if (t.id == 3020) {
					// With no open parenthesis left, the closing token belongs to an enclosing
					// call and ends this expression.
					if (ptoken != 0) {
						ptoken--;

						// reduce operators back to the matching open parenthesis
						for (;;) {
							if (ops.size() == 0)
								break;

							Integer i = (Integer)ops.lastElement();
							// A null entry maps to 49999, which createExp rejects with a syntax
							// error.
							int op = i != null ? i.intValue() : 49999;

							ops.setSize(ops.size() - 1);
							if (op == 3010)
								break;
							arg.addElement(createExp(op, ops, arg));
						}
						continue;
					}
				} else if (t.typeOf(192)) {
					// After 40101, and after 41604 that is built at once from its list, the full mask
					// stays, so an operator may follow.
					if (t.id != 40101 && t.id != 41604)
						token = operandMask;

					// reduce pending operators of higher or equal priority
					while (ops.size() != 0) {
						int op = ((Integer)ops.lastElement()).intValue();
						// The hundreds group is the priority, and a lower group is reduced first.
						// With 41001 pending and 44801 incoming, 410 > 448 is false, so 41001 is
						// reduced.
						if (op == 3010 || (op / 100 > t.id / 100))
							break;

						// Consecutive 44701 operators are not reduced here, so they stack and
						// apply right to left.
						if (op == 44701 && op == t.id)
							break;

						ops.setSize(ops.size() - 1);

						// the pending operator turns into its three-operand form
						if (op == 42401 || op == 42403) {
							if (t.id != 44801)
								t.throwSyntaxError(12600, 1007);
							t.id = op + 1;
							break;
						}

						// Likewise 42601 after 42501/42503 becomes 42502/42504, taking three
						// operands.
						if (t.id == 42601
								&& (op == 42501 || op == 42503)) {
							t.id = op + 1;
							break;
						}

						arg.addElement(createExp(op, ops, arg));
					}

					// 41604 is built at once from the operand already on arg rather than being
					// pushed.
					if (t.id == 41604) {
						arg.addElement(createExp(t.id, ops, arg));
					} else
						ops.addElement(new Integer(t.id));
					continue;
				}

			}

			// Any other token ends the expression. An unmatched 3010 reaches createExp and raises
			// 1023.
			while (ops.size() > 0) {
				int op = ((Integer)ops.lastElement()).intValue();
				ops.setSize(ops.size() - 1);
				arg.addElement(createExp(op, ops, arg));
			}

			if (arg.size() != 1)
				t.throwSyntaxError(12600, 1008);

			// The terminating token is pushed back for the caller.
			t.ungetToken();
			return (DbsExpression)arg.firstElement();
		}
	}

	private DbsExpression getFlatFunc(int id) {
		if (id >= 20010 && id <= 20080)
			return new FuncSysCols(t.id, null);
		return new FuncTimeCols(t.id);
	}

	private DbsExpression getFunction(String name,int mode) throws DbsException {
		ExpValueExpression f = null;
		DbsExpression e1 = null, e2 = null, e3 = null;

		DbsTokenizer.Keyword k = t.function(name);
		int func_id = 2040;
		int argcount = 0;

		if (k != null) {
			func_id = k.id;
			// The low four bits of the keyword type give the minimum argument count. An unknown
			// name keeps 2040 and fails with 1010 after its arguments are parsed.
			argcount = k.type & 15;
		}

		if (func_id >= 23010
				&& func_id <= 23070) {
			boolean distinct = false;
			boolean star = false;

			t.getToken();
			// A star argument is allowed only for 23020. A leading 41603 is consumed and ignored.
			if (func_id == 23020 && t.id == 41201)
				star = true;
			else if (t.id == 1140)
				distinct = true;
			else if (t.id != 41603)
				t.ungetToken();

			if (!star)
				e1 = getExpression(mode);

			f = new FuncAggregate(func_id, e1, distinct, star);

		}
		else if (func_id == 30090) {

			if (t.getToken() != 2020)
				t.throwSyntaxError(12600, 1028);

			DbsTokenizer.Keyword type = t.function(t.token.toString());
			if (type == null || type.id < 30010
					|| type.id > 30080)
				t.throwSyntaxError(12600, 1029);

			if (t.getToken() != 1180)
				t.throwSyntaxError(12600, 1030);

			e1 = getExpression(mode);
			f = new FuncDateTime(type.id, e1);

		}
		else if (func_id == 30410) {
			e1 = getExpression(mode);
			if (t.getToken() != 1035)
				t.throwSyntaxError(12600, 1031);

			DbsType type = getType(null);
			t.ungetToken();
			f = new FuncCast(func_id, e1, type);

		} else {
			DbsExpressionVector call = new DbsExpressionVector();

			if (t.getToken() != 3020) {
				t.ungetToken();
				for (;;) {
					call.addElement(getExpression(mode));
					if (t.getToken() != 3070)
						break;
				}
			}

			if (call.size() < argcount)
				t.throwSyntaxError(12600, 1025);
			// The token after the arguments is pushed back so the shared check below reads it
			// again.
			t.ungetToken();

			if (call.size() > 0)
				e1 = call.elementAt(0);
			if (call.size() > 1)
				e2 = call.elementAt(1);
			if (call.size() > 2)
				e3 = call.elementAt(2);

			if (func_id >= 26010
					&& func_id <= 26350)
				f = new FuncMath(func_id, e1, e2);
			else if (func_id == 27010
					|| func_id == 27020)
				f = new FuncRound(func_id, e1, e2);
			else if (func_id >= 28010
					&& func_id <= 28150)
				f = new FuncText(func_id, e1, e2, e3);
			else if (func_id >= 29010
					&& func_id <= 29050)
				f = new FuncCase(func_id, call);
			else if (func_id == 29110
					|| func_id == 29120)
				f = new FuncGroupNum(func_id, e1);
			else if (func_id >= 30010
					&& func_id <= 30100)
				f = new FuncDateTime(func_id, e1);
			else if (func_id >= 30420
					&& func_id <= 30450)
				f = new FuncCast(func_id, e1, null);
			else if (func_id >= 30610
					&& func_id <= 30630)
				f = new FuncSequence(func_id, e1, e2, e3);
			else
				t.throwSyntaxError(12600, 1010);
		}
		if (t.getToken() != 3020)
			t.throwSyntaxError(12600, 1011);
		return f;
	}

	private DbsExpression getCaseExpression(int mode) throws DbsException {
		DbsExpressionVector a = new DbsExpressionVector();
		int type;

		// A leading 1475 selects form 29010. Otherwise a selector expression comes first and the
		// form is 29020.
		if (t.getToken() == 1475)
			type = 29010;
		else {
			type = 29020;
			t.ungetToken();
			a.addElement(getExpression(mode));
			t.getToken();
		}

		// Each 1475 adds a pair of expressions, condition then result.
		for (;t.id == 1475;) {
			a.addElement(getExpression(mode));
			if (t.getToken() != 1405)
				t.throwSyntaxError(12600, 1026);
			a.addElement(getExpression(mode));

			t.getToken();
		}

		// The optional 1160 branch adds one last element.
		if (t.id == 1160) {
			a.addElement(getExpression(mode));
			t.getToken();
		}

		if (t.id != 1165)
			t.throwSyntaxError(12600, 1027);

		return new FuncCase(type, a);
	}

	private DbsExpression getSubQueryFunction(int op, Vector ops,Vector arg) throws DbsException {
		ExpArgExpression f = null;

		int oper = 43601;
		DbsExpression e1 = null;

		// 41602/41603 take the comparison operator pushed just before them. It must be within
		// 43601..43606.
		if (op == 41602 || op == 41603) {
			if (ops.size() == 0)
				t.throwSyntaxError(12600, 1012);

			oper = ((Integer)ops.lastElement()).intValue();
			ops.setSize(ops.size() - 1);
			if (oper < 43601 || oper > 43606)
				t.throwSyntaxError(12600, 1013);
		}

		if (op == 41602 || op == 41603 || op == 41604) {
			if (arg.size() < 1)
				t.throwSyntaxError(12600, 1014);
			e1 = (DbsExpression)arg.lastElement();
			arg.setSize(arg.size() - 1);
		}

		if (t.getToken() != 3010)
			t.throwSyntaxError(12600, 1015);

		int id = t.getToken();
		if (id != 1370) {
			if (op == 41604)
				return createScalarIn(e1);
			t.throwSyntaxError(12600, 1016);
		}

		DbsTopLevelQuery q = getSelectQuery();

		if (t.getToken() != 3020)
			t.throwSyntaxError(12600, 1017);

		// inverted comparison, the result is negated below
		if (op == 41603)
			oper = -oper+87207;

		f = new DbsSubQueryExpression(q, true, oper, e1);

		// Forms that compare against a left operand need a subquery with exactly one result
		// column.
		if ((op == 41602 || op == 41603 || op == 41604)
				&& q.result.size() != 1)
			t.throwSyntaxError(12600, 1018);

		if (op == 41603)
			f = new ExpLogicalNOT(f);

		return f;
	}

	DbsExpression createScalarIn(DbsExpression e1) throws DbsException {
		DbsExpressionVector vec = new DbsExpressionVector();
		vec.addElement(e1);

		// The token after the parenthesis was not 1370, so it is pushed back as the first list
		// item. The left operand is element 0.
		for (t.ungetToken();;) {
			DbsExpression in = getExpression(3);
			vec.addElement(in);
			if (t.getToken() != 3070)
				break;
		}

		if (t.id != 3020)
			t.throwSyntaxError(12600, 1019);

		return new ExpScalarIn(vec);

	}

	DbsExpression createExp(int op, Vector ops,Vector arg) throws DbsException {
		// The current token is checked too, so a quantifier token just read routes here whatever
		// op is.
		if (op == 41604 || t.id==41601 || t.id==41602 || t.id==41603)
			return getSubQueryFunction(op, ops, arg);

		int args = 0;
		DbsExpression e1 = null, e2 = null, e3 = null;

		if (op == 44701 || op == 40101
				|| op == 40201 || op == 40202)
			args = 1;
		else if (op == 41401
				|| (op >= 43601 && op <= 43606)
				|| op == 44801 || op == 44901
				|| (op >= 41001 && op <= 41302)
				|| op == 42501 || op == 42503
				|| op == 41501 || op == 41502)
			args = 2;
		else if (op == 42402 || op == 42404
				|| op == 42502 || op == 42504)
			args = 3;

		if (args > 0) {
			int size = arg.size();
			if (size < args) {
				t.throwSyntaxError(12600, 1020);
			}
			// Operands are taken from the top of arg in left-to-right order. With size 5 and args
			// 2, elements 3 and 4 become e1 and e2.
			switch (args) {
			case 1:
				e1 = (DbsExpression)arg.elementAt(size - 1);
				break;
			case 2:
				e1 = (DbsExpression)arg.elementAt(size - 2);
				e2 = (DbsExpression)arg.elementAt(size - 1);
				break;
			case 3:
				e1 = (DbsExpression)arg.elementAt(size - 3);
				e2 = (DbsExpression)arg.elementAt(size - 2);
				e3 = (DbsExpression)arg.elementAt(size - 1);
			}
			arg.setSize(size - args);
		}

		if (op == 41401)
			return new ExpConcatenation(e1, e2);
		else if (op >= 43601 && op <= 43606)
			return new ExpComparison(op, e1, e2);
		else if (op == 44801)
			return new ExpLogicalAND(e1, e2);
		else if (op == 44901)
			return new ExpLogicalOR(e1, e2);
		else if (op == 44701)
			return new ExpLogicalNOT(e1);
		else if (op == 41501 || op == 41502) {
			// The right side must be constant, and only its boolean value is kept.
			if (!e2.isConst())
				t.throwSyntaxError(12600, 1021);
			return new ExpComparisonIs(op == 41502, e1, e2.getBool());
		}
		else if (op == 42402 || op == 42404)
			return new ExpBetween(op == 42404, e1, e2, e3);
		else if (op == 42501 || op == 42502)
			return new ExpLike(false, e1, e2, e3);
		else if (op == 42503 || op == 42504)
			return new ExpLike(true, e1, e2, e3);
		else if (op >= 41001 && op <= 41302)
			return new ExpMathOperator(op, e1, e2);
		else if (op == 40101) {
			if (!e1.isParameter())
				t.throwSyntaxError(12600, 1022);
			((ExpParameter)e1).outerJoin = true;
			return e1;
		}
		else if (op == 40202)
			return e1;
		else if (op == 40201) {
			// A constant numeric literal is negated in place instead of being wrapped.
			if (e1.isConstNumLiteral()) {
				DbsVariant.negate(((ExpLiteral)e1).getValue(),((ExpLiteral)e1).getValue());
				return e1;
			} else
				return new ExpUnaryMinus(e1);
		}
		t.throwSyntaxError(12600, 1023);
		return null;
	}
}
