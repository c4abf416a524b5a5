package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.query.DbsSCLStatement;
import com.syretec.javusql.query.DbsStatement;

public class SqlSCL extends SqlDML {

	/**
	 * The keyword already read in t.id selects the statement type.
	 */
	DbsStatement parseSCL() throws DbsException {
		DbsSCLStatement st = new DbsSCLStatement();
		if (t.id == 1100 || t.id==1075) {
			st.type = 262145;
			// 1100 appends "c" and 1075 appends "o" to any existing fmode.
			String fmode=st.p.getProperty("fmode","");
			if (t.id==1100)
				fmode+="c";
			else fmode+="o";
			st.p.put("fmode",fmode);

			t.getToken();

			if (t.id != 2030)
				t.throwSyntaxError(12400, 1001);
			st.fileName = t.token.toString();
			// A token id of 0 means no alias follows.
			if (t.getToken() != 0) {
				if (t.id==1035)
					t.getToken(); // skip "AS"
				if (t.id != 2020)
					t.throwSyntaxError(12400, 1002);
				st.alias = t.token.toString();
			}
		} else if (t.id == 1135) {
			st.type = 262146;
			t.getToken();
			if (t.id == 41603)
				st.all = true;
			else if (t.id==1116)
				st.current = true;
			else if (t.id == 2020)
				st.alias = t.token.toString();
			else
				throw new DbsException(6500, 1003,
						"Wrong connection name: "+t.tokenToFullString());
		}
		else if (t.id == 1386) {
			st.type = 262150;
			t.getToken();
			if (t.id != 2020)
				throw new DbsException(6500, 1009,
						"Wrong connection name: "+t.tokenToFullString());
			st.alias = t.token.toString();
		}
		else if (t.id == 1385) {
			st.type = 262149;
			t.getToken();
			// Any word other than "off", case ignored, enables autocommit.
			st.autocommit = !t.token.toString().equalsIgnoreCase("off");
		}
		else if (t.id == 1387) {
			st.type = 262151;
			t.getToken();
			if (!t.token.toString().equalsIgnoreCase("isolation"))
				t.throwSyntaxError(12400, 1005);
			t.getToken();
			if (!t.token.toString().equalsIgnoreCase("level"))
				t.throwSyntaxError(12400, 1006);
			t.getToken();
			if (t.token.toString().equalsIgnoreCase("serializable"))
				st.transactionIsolation = 8;
			else if (t.token.toString().equalsIgnoreCase("read")) {
				t.getToken();
				if (!t.token.toString().equalsIgnoreCase("committed"))
					t.throwSyntaxError(12400, 1008);
				st.transactionIsolation = 2;
			}
			else t.throwSyntaxError(12400, 1007);

		}
		else if (t.id == 1375) {
			st.type = 262148;
		}
		else if (t.id == 1067) {
			st.type = 262147;
		}
		else t.throwSyntaxError(12400, 1004);
		// Trailing text after the statement is rejected here.
		checkExtraText();
		return st;
	}
}
