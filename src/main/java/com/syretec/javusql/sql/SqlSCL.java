/*
 * Parses connection and transaction-control statements, called with the statement keyword already
 * current in t. Each branch sets the type and fields of one DbsSCLStatement, and checkExtraText
 * then runs before every accepted statement is returned.
 */
package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.query.DbsSCLStatement;
import com.syretec.javusql.query.DbsStatement;

public class SqlSCL extends SqlDML {

	DbsStatement parseSCL() throws DbsException {
		DbsSCLStatement st = new DbsSCLStatement();
		if (t.id == IDK_CREATE_DATABASE || t.id==IDK_CONNECT_TO) {
			st.type = DbsStatement.TYPE_CONNECT;
			// CREATE DATABASE appends "c" and CONNECT TO appends "o" to any existing fmode.

			String fmode=st.p.getProperty("fmode","");
			if (t.id==IDK_CREATE_DATABASE)
				fmode+="c";
			else fmode+="o";
			st.p.put("fmode",fmode);

			t.getToken();

			if (t.id != ID_STRING)
				t.throwSyntaxError(EX.S_SQLSCL, 1001);
			st.fileName = t.token.toString();
			// A nonzero token id after the file name starts an alias, with an optional AS before
			// the name.
			if (t.getToken() != 0) {
				if (t.id==IDK_AS)
					t.getToken(); // skip "AS"
				if (t.id != ID_WORD)
					t.throwSyntaxError(EX.S_SQLSCL, 1002);
				st.alias = t.token.toString();
			}
		} else if (t.id == IDK_DISCONNECT) {
			st.type = DbsStatement.TYPE_DISCONNECT;
			t.getToken();
			if (t.id == IDO_ALL)
				st.all = true;
			else if (t.id==IDK_CURRENT)
				st.current = true;
			else if (t.id == ID_WORD)
				st.alias = t.token.toString();
			else
				throw new DbsException(EX.SQLSCL, 1003,
						"Wrong connection name: "+t.tokenToFullString());
		}
		else if (t.id == IDK_SET_CONNECTION) {
			st.type = DbsStatement.TYPE_SET_CONNECTION;
			t.getToken();
			if (t.id != ID_WORD)
				throw new DbsException(EX.SQLSCL, 1009,
						"Wrong connection name: "+t.tokenToFullString());
			st.alias = t.token.toString();
		}
		else if (t.id == IDK_SET_AUTOCOMMIT) {
			st.type = DbsStatement.TYPE_SET_AUTOCOMMIT;
			t.getToken();
			// Any word except OFF, in any case, turns autocommit on, e.g. 'SET AUTOCOMMIT ON' and
			// 'SET AUTOCOMMIT 1' both give true.
			st.autocommit = !t.token.toString().equalsIgnoreCase("off");
		}
		else if (t.id == IDK_SET_TRANSACTION) {
			st.type = DbsStatement.TYPE_SET_TRANSACTION;
			t.getToken();
			// Words are matched by token text with case ignored, so ISOLATION LEVEL must follow
			// literally.
			if (!t.token.toString().equalsIgnoreCase("isolation"))
				t.throwSyntaxError(EX.S_SQLSCL, 1005);
			t.getToken();
			if (!t.token.toString().equalsIgnoreCase("level"))
				t.throwSyntaxError(EX.S_SQLSCL, 1006);
			t.getToken();
			// Only SERIALIZABLE (8) and READ COMMITTED (2) are accepted, and READ must be followed
			// by COMMITTED.
			if (t.token.toString().equalsIgnoreCase("serializable"))
				st.transactionIsolation = 8;
			else if (t.token.toString().equalsIgnoreCase("read")) {
				t.getToken();
				if (!t.token.toString().equalsIgnoreCase("committed"))
					t.throwSyntaxError(EX.S_SQLSCL, 1008);
				st.transactionIsolation = 2;
			}
			else t.throwSyntaxError(EX.S_SQLSCL, 1007);

		}
		else if (t.id == IDK_ROLLBACK) {
			// ROLLBACK and COMMIT take no operands.
			st.type = DbsStatement.TYPE_ROLLBACK;
		}
		else if (t.id == IDK_COMMIT) {
			st.type = DbsStatement.TYPE_COMMIT;
		}
		else t.throwSyntaxError(EX.S_SQLSCL, 1004);
		checkExtraText();
		return st;
	}
}
