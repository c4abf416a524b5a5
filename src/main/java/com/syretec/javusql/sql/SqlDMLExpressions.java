/*
 * Parses SQL value expressions from the shared tokenizer t into DbsExpression trees using an
 * operator-precedence method. getExpression keeps an operand stack and a stack of operator ids. It
 * reduces pending operators through createExp when an operator of lower or equal priority arrives,
 * when a group closes, or when the expression ends. Operands are column names, literals, function
 * calls read by getFunction, CASE blocks and parenthesized subqueries. IN, EXISTS, ANY and ALL
 * become nodes as soon as they are read, through getSubQueryFunction, which reads a SELECT or, for
 * IN, a value list via createScalarIn.
 */
package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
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

public abstract class SqlDMLExpressions extends SqlDDL {
	/**
	 * Supplied by a subclass and called just past SELECT; the code here expects it to return with
	 * the closing ')' still to be read.
	 */
	protected abstract DbsTopLevelQuery getSelectQuery() throws DbsException;

	/**
	 * In mode EXP_SELECT a bare or table-qualified * is accepted, but only as the whole expression.
	 */
	protected DbsExpression getExpression(int mode) throws DbsException {

		// Operand stack of finished DbsExpression nodes, with the most recent operand on top.
		Vector arg = new Vector();
		// Operator stack of Integer token ids, including IDO_LPARENTHESIS entries that mark open
		// groups.
		Vector ops = new Vector();

		// token mask used wherever an operand is expected
		int operandMask = TYPE_NORMAL;
		int token = operandMask;
		// Count of '(' markers pushed on ops and not yet closed; a ')' read while it is zero
		// belongs to an enclosing construct and ends the expression.
		int ptoken = 0;

		for (;;) {
			t.getToken(token);
			// This is tested only while an operand is expected, and the size check rejects a star
			// after anything earlier, e.g. 'a + *' fails with 1001.
			if (token == operandMask && t.id == IDO_MULTIPLY && mode == EXP_SELECT) {
				if (arg.size() > 0 || ops.size() > 0)
					t.throwSyntaxError(EX.S_SQLDE, 1001);
				return new ExpParameter(null, "*");
			}
			// Once a token is read, the mask gains bit 0x40, and it stays that way unless a branch
			// below resets it to operandMask.
			token = operandMask | 0x40;

			// A word is followed by a lookahead: '.' makes a qualified name, '(' a function call,
			// and anything else is pushed back so the word is a plain column.
			if (t.id == ID_WORD) {
				String tbl = t.token.toString();
				t.getToken(TYPE_LEFT_OPERATOR);
				if (t.id == IDO_PERIOD) {
					t.getToken();
					if (t.id == ID_WORD)
						arg.addElement(new ExpParameter(tbl, t.token.toString()));
					else if (t.id == IDO_MULTIPLY && mode == EXP_SELECT) {
						if (arg.size() > 0 || ops.size() > 0)
							t.throwSyntaxError(EX.S_SQLDE, 1002);
						return new ExpParameter(tbl, "*");
					} else if (t.typeOf(TYPE_FLAT_FUNCTION))
						arg.addElement(new FuncSysCols(t.id, tbl));
					else
						t.throwSyntaxError(EX.S_SQLDE, 1003);
				} else if (t.id == IDO_LPARENTHESIS) {
					// getFunction is entered with the name and '(' already consumed and returns
					// after the matching ')'.
					arg.addElement(getFunction(tbl, mode));
				} else {
					t.ungetToken();
					arg.addElement(new ExpParameter(null, tbl));
				}
				continue;
			} else if (t.typeOf(TYPE_LITERAL)) {
				arg.addElement(new ExpLiteral(getLiteral()));
				continue;
			} else if (t.typeOf(TYPE_FLAT_FUNCTION)) {
				arg.addElement(getFlatFunc(t.id));
				continue;
			} else if (t.id == IDK_CASE) {
				arg.addElement(getCaseExpression(mode));
				continue;
			} else if (t.id == IDO_EXISTS || t.id == IDO_ANY
					|| t.id == IDO_ALL) {
				// createExp hands these to getSubQueryFunction, which for ANY and ALL pops the
				// comparison and left operand already on the stacks.
				arg.addElement(createExp(t.id, ops, arg));
				continue;
			} else if (t.typeOf(TYPE_ALL_OPERATORS)) {
				if (t.id == IDO_LPARENTHESIS) {
					// '(' followed by SELECT is a scalar subquery that must select exactly one
					// column, e.g. '(SELECT a, b FROM x)' fails with 1005.
					if (t.getToken() == IDK_SELECT) {
						DbsTopLevelQuery q = getSelectQuery();
						if (q.result.size() != 1)
							t.throwSyntaxError(EX.S_SQLDE, 1005);
						if (t.getToken() != IDO_RPARENTHESIS)
							t.throwSyntaxError(EX.S_SQLDE, 1006);
						arg.addElement(new DbsSubQueryExpression(q, false, 0, null));
						continue;
					}
					// Otherwise the token after '(' is put back and the group opens as a marker on
					// ops, with an operand expected next.
					t.ungetToken();
					ops.addElement(new Integer(IDO_LPARENTHESIS));
					token = operandMask;
					ptoken++;
					continue;
				}

				if (t.id == IDO_RPARENTHESIS) {
					// With no open group, this ')' falls through to the end of the expression and
					// is pushed back for the caller, as with a function's closing parenthesis.
					if (ptoken != 0) {
						ptoken--;

						// reduce operators back to the matching open parenthesis
						for (;;) {
							if (ops.size() == 0)
								break;

							Integer i = (Integer)ops.lastElement();
							// A null entry maps to IDO_EXPR_OPERATOR_LAST, which createExp rejects
							// with a syntax error.

							int op = i != null ? i.intValue() : IDO_EXPR_OPERATOR_LAST;

							// Each entry is popped before it is built; popping the matching '('
							// ends the loop, leaving the group's value as one operand.
							ops.setSize(ops.size() - 1);
							if (op == IDO_LPARENTHESIS)
								break;
							arg.addElement(createExp(op, ops, arg));
						}
						continue;
					}
				} else if (t.typeOf(TYPE_EXPR_OPERATOR)) {
					// After (+), and after IN that is built at once from its list, the full mask
					// stays, so an operator may follow.
					if (t.id != IDO_OUTER_JOIN && t.id != IDO_IN)
						token = operandMask;

					// reduce pending operators of higher or equal priority
					while (ops.size() != 0) {
						int op = ((Integer)ops.lastElement()).intValue();
						// The hundreds group is the priority, and a lower group is reduced first.
						// With IDO_MATH_OPERATOR_FIRST (41001) pending and AND (44801) incoming,
						// 410 > 448 is false, so the pending operator is reduced.
						if (op == IDO_LPARENTHESIS || (op / 100 > t.id / 100))
							break;

						// Consecutive NOT operators are not reduced here, so they stack and
						// apply right to left.
						if (op == IDO_NOT && op == t.id)
							break;

						ops.setSize(ops.size() - 1);

						// the pending operator turns into its three-operand form
						if (op == IDO_BETWEEN || op == IDO_NOT_BETWEEN) {
							if (t.id != IDO_AND)
								t.throwSyntaxError(EX.S_SQLDE, 1007);
							// The AND is absorbed: the merged id is pushed below in place of AND,
							// so 'x BETWEEN 1 AND 5' leaves arg [x, 1], then gains 5, and a later
							// reduction takes all three.
							t.id = op + 1;
							break;
						}

						// Likewise ESCAPE after LIKE/NOT LIKE gives their ESCAPE form, taking three
						// operands.
						if (t.id == IDO_ESCAPE
								&& (op == IDO_LIKE || op == IDO_NOT_LIKE)) {
							t.id = op + 1;
							break;
						}

						arg.addElement(createExp(op, ops, arg));
					}

					// IN is built at once from the operand already on arg rather than being
					// pushed.
					if (t.id == IDO_IN) {
						// getSubQueryFunction takes the left operand from arg and reads the '('
						// list or subquery that follows.
						arg.addElement(createExp(t.id, ops, arg));
					} else
						ops.addElement(new Integer(t.id));
					continue;
				}

			}

			// Any other token ends the expression. An unmatched "(" reaches createExp and raises
			// 1023.
			while (ops.size() > 0) {
				// Remaining operators are reduced top first, and each createExp call pops its own
				// operands from arg.
				int op = ((Integer)ops.lastElement()).intValue();
				ops.setSize(ops.size() - 1);
				arg.addElement(createExp(op, ops, arg));
			}

			// An empty expression, or operands never joined by an operator, leaves a count other
			// than one.
			if (arg.size() != 1)
				t.throwSyntaxError(EX.S_SQLDE, 1008);

			// The terminating token is pushed back, so callers read the comma, ')', THEN, AS or
			// other follower themselves.
			t.ungetToken();
			return (DbsExpression)arg.firstElement();
		}
	}

	/**
	 * Builds a function written without parentheses: ids in IDF_SYS_COLS_FIRST..IDF_SYS_COLS_LAST
	 * become unqualified system columns, and every other id becomes a time column.
	 */
	private DbsExpression getFlatFunc(int id) {
		if (id >= IDF_SYS_COLS_FIRST && id <= IDF_SYS_COLS_LAST)
			return new FuncSysCols(t.id, null);
		return new FuncTimeCols(t.id);
	}

	/**
	 * Called after the name and '(' are consumed; it picks a syntax by the keyword id found for
	 * name, and every path ends by reading the closing ')'.
	 */
	private DbsExpression getFunction(String name,int mode) throws DbsException {
		ExpValueExpression f = null;
		DbsExpression e1 = null, e2 = null, e3 = null;

		DbsTokenizer.Keyword k = t.function(name);
		int func_id = ID_UNKNOWN;
		int argcount = 0;

		if (k != null) {
			func_id = k.id;
			// The low four bits of the keyword type give the minimum argument count. An unknown
			// name keeps ID_UNKNOWN and fails with 1010 after its arguments are parsed.
			argcount = k.type & TYPE_FUNC_ARGNUM;
		}

		if (func_id >= IDF_AGT_FIRST
				&& func_id <= IDF_AGT_LAST) {
			boolean distinct = false;
			boolean star = false;

			t.getToken();
			// A star argument is allowed only for COUNT. A leading ALL is consumed and ignored.
			if (func_id == IDF_COUNT && t.id == IDO_MULTIPLY)
				star = true;
			else if (t.id == IDK_DISTINCT)
				distinct = true;
			else if (t.id != IDO_ALL)
				t.ungetToken();

			if (!star)
				e1 = getExpression(mode);

			// For COUNT(*) the argument expression stays null.
			f = new FuncAggregate(func_id, e1, distinct, star);

		}
		else if (func_id == IDF_TIME_EXTRACT) {

			if (t.getToken() != ID_WORD)
				t.throwSyntaxError(EX.S_SQLDE, 1028);

			// The field name is looked up in the same function keyword table and must lie in the
			// time-field id range, e.g. an unknown field in EXTRACT(x FROM d) fails with 1029.
			DbsTokenizer.Keyword type = t.function(t.token.toString());
			if (type == null || type.id < IDF_TIME_FIELD_FIRST
					|| type.id > IDF_TIME_FIELD_LAST)
				t.throwSyntaxError(EX.S_SQLDE, 1029);

			if (t.getToken() != IDK_FROM)
				t.throwSyntaxError(EX.S_SQLDE, 1030);

			e1 = getExpression(mode);
			f = new FuncDateTime(type.id, e1);

		}
		else if (func_id == IDF_CAST) {
			e1 = getExpression(mode);
			if (t.getToken() != IDK_AS)
				t.throwSyntaxError(EX.S_SQLDE, 1031);

			DbsType type = getType(null);
			// getType is passed null, and the token it leaves current is pushed back for the
			// closing ')' check below.
			t.ungetToken();
			f = new FuncCast(func_id, e1, type);

		} else {
			DbsExpressionVector call = new DbsExpressionVector();

			// An immediate ')' gives an empty argument list; otherwise the token is put back and
			// arguments are read separated by commas.
			if (t.getToken() != IDO_RPARENTHESIS) {
				t.ungetToken();
				for (;;) {
					call.addElement(getExpression(mode));
					if (t.getToken() != IDO_COMMA)
						break;
				}
			}

			// Only the minimum is checked here, e.g. a function whose keyword type gives 2 fails
			// with 1025 when called with one argument.
			if (call.size() < argcount)
				t.throwSyntaxError(EX.S_SQLDE, 1025);
			// The token that ended the list is pushed back for the shared ')' check at the end.
			t.ungetToken();

			// Missing arguments stay null; only FuncCase receives the whole list, while the other
			// builders get at most the first three.
			if (call.size() > 0)
				e1 = call.elementAt(0);
			if (call.size() > 1)
				e2 = call.elementAt(1);
			if (call.size() > 2)
				e3 = call.elementAt(2);

			if (func_id >= IDF_MATH_FIRST
					&& func_id <= IDF_MATH_LAST)
				f = new FuncMath(func_id, e1, e2);
			else if (func_id == IDF_ROUND
					|| func_id == IDF_TRUNC)
				f = new FuncRound(func_id, e1, e2);
			else if (func_id >= IDF_TEXT_FIRST
					&& func_id <= IDF_TEXT_LAST)
				f = new FuncText(func_id, e1, e2, e3);
			else if (func_id >= IDF_CASE_FIRST
					&& func_id <= IDF_CASE_LAST)
				f = new FuncCase(func_id, call);
			else if (func_id == IDF_GROUP_NUM
					|| func_id == IDF_GROUP_ROW)
				f = new FuncGroupNum(func_id, e1);
			else if (func_id >= IDF_TIME_FIRST
					&& func_id <= IDF_TIME_LAST)
				f = new FuncDateTime(func_id, e1);
			else if (func_id >= IDF_CAST_FIRST
					&& func_id <= IDF_CAST_LAST)
				f = new FuncCast(func_id, e1, null);
			else if (func_id >= IDF_SEQ_FIRST
					&& func_id <= IDF_SEQ_LAST)
				f = new FuncSequence(func_id, e1, e2, e3);
			else
				t.throwSyntaxError(EX.S_SQLDE, 1010);
		}
		// This check is shared by all branches, so the caller resumes after the call.
		if (t.getToken() != IDO_RPARENTHESIS)
			t.throwSyntaxError(EX.S_SQLDE, 1011);
		return f;
	}

	/**
	 * Called after CASE is read; all parts go into one vector in source order, e.g. CASE x WHEN 1
	 * THEN 2 ELSE 3 END gives [x, 1, 2, 3] with IDF_CASE_SIMPLE.
	 */
	private DbsExpression getCaseExpression(int mode) throws DbsException {
		DbsExpressionVector a = new DbsExpressionVector();
		int type;

		// A leading WHEN selects form IDF_CASE_SEARCHED. Otherwise a selector expression comes
		// first and the form is IDF_CASE_SIMPLE.
		if (t.getToken() == IDK_WHEN)
			type = IDF_CASE_SEARCHED;
		else {
			type = IDF_CASE_SIMPLE;
			t.ungetToken();
			a.addElement(getExpression(mode));
			// getExpression pushed its terminator back, so it is read here to find WHEN, ELSE or
			// END.
			t.getToken();
		}

		// Each WHEN adds a pair of expressions, condition then result.
		for (;t.id == IDK_WHEN;) {
			a.addElement(getExpression(mode));
			if (t.getToken() != IDK_THEN)
				t.throwSyntaxError(EX.S_SQLDE, 1026);
			a.addElement(getExpression(mode));

			t.getToken();
		}

		// The optional ELSE branch adds one last element.
		if (t.id == IDK_ELSE) {
			a.addElement(getExpression(mode));
			t.getToken();
		}

		// No WHEN is required by this code, so CASE x END yields the vector [x].
		if (t.id != IDK_END)
			t.throwSyntaxError(EX.S_SQLDE, 1027);

		return new FuncCase(type, a);
	}

	/**
	 * Called from createExp as soon as the keyword is read, so the stacks still hold what came
	 * before it: for 'a > ANY (SELECT b FROM t)', ops has '>' on top and arg has a.
	 */
	private DbsExpression getSubQueryFunction(int op, Vector ops,Vector arg) throws DbsException {
		ExpArgExpression f = null;

		int oper = IDO_EQUAL;
		DbsExpression e1 = null;

		// ANY/ALL take the comparison operator pushed just before them. It must be within
		// IDO_COMP_OPERATOR_FIRST..IDO_COMP_OPERATOR_LAST.
		if (op == IDO_ANY || op == IDO_ALL) {
			if (ops.size() == 0)
				t.throwSyntaxError(EX.S_SQLDE, 1012);

			oper = ((Integer)ops.lastElement()).intValue();
			ops.setSize(ops.size() - 1);
			if (oper < IDO_COMP_OPERATOR_FIRST || oper > IDO_COMP_OPERATOR_LAST)
				t.throwSyntaxError(EX.S_SQLDE, 1013);
		}

		if (op == IDO_ANY || op == IDO_ALL || op == IDO_IN) {
			if (arg.size() < 1)
				t.throwSyntaxError(EX.S_SQLDE, 1014);
			// EXISTS takes no left operand, leaving e1 null and oper at IDO_EQUAL.
			e1 = (DbsExpression)arg.lastElement();
			arg.setSize(arg.size() - 1);
		}

		if (t.getToken() != IDO_LPARENTHESIS)
			t.throwSyntaxError(EX.S_SQLDE, 1015);

		int id = t.getToken();
		// For IN, a token other than SELECT starts a value list; EXISTS, ANY and ALL accept only a
		// subquery and otherwise fail with 1016.
		if (id != IDK_SELECT) {
			if (op == IDO_IN)
				return createScalarIn(e1);
			t.throwSyntaxError(EX.S_SQLDE, 1016);
		}

		DbsTopLevelQuery q = getSelectQuery();

		if (t.getToken() != IDO_RPARENTHESIS)
			t.throwSyntaxError(EX.S_SQLDE, 1017);

		// inverted comparison, the result is negated below
		if (op == IDO_ALL)
			oper = -oper+87207;

		f = new DbsSubQueryExpression(q, true, oper, e1);

		// EXISTS accepts any column count, while the others compare one value, e.g. 'a IN (SELECT
		// b, c FROM t)' fails with 1018.
		if ((op == IDO_ANY || op == IDO_ALL || op == IDO_IN)
				&& q.result.size() != 1)
			t.throwSyntaxError(EX.S_SQLDE, 1018);

		if (op == IDO_ALL)
			f = new ExpLogicalNOT(f);

		return f;
	}

	/**
	 * Builds 'a IN (1, 2, 3)' as the vector [a, 1, 2, 3], parsing items in mode EXP_IN; unlike
	 * getFunction, this method consumes the closing ')'.
	 */
	DbsExpression createScalarIn(DbsExpression e1) throws DbsException {
		DbsExpressionVector vec = new DbsExpressionVector();
		vec.addElement(e1);

		// The token after the parenthesis was not SELECT, so it is pushed back as the first list

		// item. The left operand is element 0.
		for (t.ungetToken();;) {
			DbsExpression in = getExpression(EXP_IN);
			vec.addElement(in);
			if (t.getToken() != IDO_COMMA)
				break;
		}

		if (t.id != IDO_RPARENTHESIS)
			t.throwSyntaxError(EX.S_SQLDE, 1019);

		return new ExpScalarIn(vec);

	}

	/**
	 * Turns one operator id into a node from the top of arg, with the deepest operand as e1, e.g.
	 * arg [p, a, b, c] with IDO_BETWEEN_AND builds BETWEEN(a, b, c) and leaves [p].
	 */
	DbsExpression createExp(int op, Vector ops,Vector arg) throws DbsException {
		// EXISTS, ANY and ALL are recognised by the current token, since they arrive straight from
		// getExpression with op equal to t.id.
		if (op == IDO_IN || t.id==IDO_EXISTS || t.id==IDO_ANY || t.id==IDO_ALL)
			return getSubQueryFunction(op, ops, arg);

		// Ids given no operand count here, such as IDO_LPARENTHESIS, take no operands and fall
		// through to error 1023.
		int args = 0;
		DbsExpression e1 = null, e2 = null, e3 = null;

		if (op == IDO_NOT || op == IDO_OUTER_JOIN
				|| op == IDO_UNARY_MINUS || op == IDO_UNARY_PLUS)
			args = 1;
		else if (op == IDO_CONCAT
				|| (op >= IDO_COMP_OPERATOR_FIRST && op <= IDO_COMP_OPERATOR_LAST)
				|| op == IDO_AND || op == IDO_OR
				|| (op >= IDO_MATH_OPERATOR_FIRST && op <= IDO_MATH_OPERATOR_LAST)
				|| op == IDO_LIKE || op == IDO_NOT_LIKE
				|| op == IDO_IS || op == IDO_IS_NOT)
			args = 2;
		else if (op == IDO_BETWEEN_AND || op == IDO_NOT_BETWEEN_AND
				|| op == IDO_LIKE_ESCAPE || op == IDO_NOT_LIKE_ESCAPE)
			args = 3;

		if (args > 0) {
			int size = arg.size();
			if (size < args) {
				t.throwSyntaxError(EX.S_SQLDE, 1020);
			}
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

		if (op == IDO_CONCAT)
			return new ExpConcatenation(e1, e2);
		else if (op >= IDO_COMP_OPERATOR_FIRST && op <= IDO_COMP_OPERATOR_LAST)
			return new ExpComparison(op, e1, e2);
		else if (op == IDO_AND)
			return new ExpLogicalAND(e1, e2);
		else if (op == IDO_OR)
			return new ExpLogicalOR(e1, e2);
		else if (op == IDO_NOT)
			return new ExpLogicalNOT(e1);
		else if (op == IDO_IS || op == IDO_IS_NOT) {
			// The right operand of IS must be a constant, and only its boolean value is kept.
			if (!e2.isConst())
				t.throwSyntaxError(EX.S_SQLDE, 1021);
			return new ExpComparisonIs(op == IDO_IS_NOT, e1, e2.getBool());
		}
		else if (op == IDO_BETWEEN_AND || op == IDO_NOT_BETWEEN_AND)
			return new ExpBetween(op == IDO_NOT_BETWEEN_AND, e1, e2, e3);
		else if (op == IDO_LIKE || op == IDO_LIKE_ESCAPE)
			return new ExpLike(false, e1, e2, e3);
		else if (op == IDO_NOT_LIKE || op == IDO_NOT_LIKE_ESCAPE)
			return new ExpLike(true, e1, e2, e3);
		else if (op >= IDO_MATH_OPERATOR_FIRST && op <= IDO_MATH_OPERATOR_LAST)
			return new ExpMathOperator(op, e1, e2);
		else if (op == IDO_OUTER_JOIN) {
			// (+) only marks a column reference for an outer join and returns that same node.
			if (!e1.isParameter())
				t.throwSyntaxError(EX.S_SQLDE, 1022);
			((ExpParameter)e1).outerJoin = true;
			return e1;
		}
		else if (op == IDO_UNARY_PLUS)
			return e1;
		else if (op == IDO_UNARY_MINUS) {
			// A minus before a numeric constant literal is folded into it, with the literal's
			// value passed to DbsVariant.negate as both arguments, so '-5' stays an ExpLiteral.
			if (e1.isConstNumLiteral()) {
				DbsVariant.negate(((ExpLiteral)e1).getValue(),((ExpLiteral)e1).getValue());
				return e1;
			} else
				return new ExpUnaryMinus(e1);
		}
		t.throwSyntaxError(EX.S_SQLDE, 1023);
		return null;
	}
}
