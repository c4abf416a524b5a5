package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.query.DbsQuery;

public class ExpLike extends ExpIndexComparison { 
    int      patternLength = 0;
    boolean  isEscape;
    boolean  constPattern = false;
    boolean  negation;
    boolean  isNull = false;
    char[]   kinds;  // array of correspondent pattern items:
                     //     'c' - character string
                     //     '%' - any number of any character (including zero)
                     //     '_' - exactly one any character 
    String[] texts;  // character string or NULL
                               
    


    public ExpLike(boolean negation, 
                   DbsExpression subject, 
                   DbsExpression pattern, 
                   DbsExpression escape)
    {
        super(DbsExpression.EXP_LIKE, negation ? 0 : 1, subject, pattern, escape);
        this.isEscape = escape != null;
        this.negation = negation;
    }

    public int getBool() throws DbsException {
        if (!constPattern) { 
            preparePattern();
        }
        if (isNull) { 
            return BOOL_UNKNOWN;
        }
        DbsVariant s = arg1.getValue();
        if (s.isNull()) { 
            return BOOL_UNKNOWN;
        }
        boolean result = match(s.getString());
        if (negation) { 
            result = !result;
        }
        return result ? BOOL_TRUE : BOOL_FALSE;        
    }

    public void prepareAfterRefs() 
         throws DbsException 
    { 
        // A constant pattern and escape are parsed once here; otherwise getBool parses them again
        // for every row.
        constPattern = arg2.isConst() && (!isEscape || arg3.isConst());
        if (constPattern) { 
            preparePattern();
        }
        super.prepareAfterRefs();
    }

    private void preparePattern() throws DbsException 
    { 
        // Resets the state from the previous row before the new pattern is parsed.
        isNull = false;
        DbsVariant patternVar = arg2.getValue();
        if (patternVar.isNull()) { 
            isNull = true;
            return;
        }
        String escapeString = null;
        if (isEscape) { 
            DbsVariant escapeVar = arg3.getValue();
            if (escapeVar.isNull()) { 
                isNull = true;
                return;
            } else { 
                escapeString = escapeVar.getString();
            }
        }
        String pattern = patternVar.getString();
        char escapeChar = 0;
        if (isEscape) { 
            if (escapeString.length() != 1) { 
                throw new DbsException(EX.LIKE, 1001, "Invalid escape character.");
            }
            escapeChar = escapeString.charAt(0);
        }
        // The pattern can never produce more items than it has characters, so these arrays cannot
        // overflow.
        kinds =  new char[pattern.length()];
        texts =  new String[pattern.length()];
        patternLength = 0;
        boolean isEscaped = false;
        StringBuffer buf = new StringBuffer(200);

        for (int i = 0; i < pattern.length(); i++) { 
            char ch = pattern.charAt(i);
            if (isEscaped) { 
                isEscaped = false;
                // Only %, _ and the escape character may follow the escape character, e.g. with
                // escape '!', "!%" matches a literal percent sign and "!!" a literal '!'.
                if (ch != '%' && ch != '_' && ch != escapeChar) { 
                    throw new DbsException(EX.LIKE, 1002, "Invalid escape sequence.");
                }
                buf.append(ch);
            } else if (isEscape && ch == escapeChar) { 
                isEscaped = true;
            } else if (ch == '%' || ch == '_') {
                // Flushes the pending literal text so that a wildcard always starts a new item.
                if (buf.length() > 0) { 
                    kinds[patternLength] = 'c';
                    texts[patternLength++] = buf.toString().toLowerCase(); // in case ignore case
                    buf.setLength(0);
                }
                kinds[patternLength++] = ch;
            } else { 
                buf.append(ch);
            }
        }
        if (isEscaped) { 
            // An escape character at the end has nothing to escape.
            throw new DbsException(EX.LIKE, 1002, "Invalid escape sequence.");
        }
        if (buf.length() > 0) { 
            kinds[patternLength] = 'c';
            texts[patternLength++] = buf.toString().toLowerCase(); // in case ignore case
        }
    }


    private boolean match(String subject) { 
        // Literal items were lowercased during parsing, so the subject is lowercased as well and
        // matching ignores case.
        return match(subject.toLowerCase(), 0, 0); // ignore case
    }

    /**
     * Matches the items from i on against the subject from position s on. After a %, every later
     * place is tried for the rest of the pattern; e.g. "ab%" matches "ab", but "ab_" does not.
     */
    private boolean match(String subject, int i, int s) { 
        for (; i < patternLength; i++) { 
            switch (kinds[i]) { 
              case '%': 
                for (int from = s; from <= subject.length(); from++) { 
                    if (match(subject, i + 1, from)) { 
                        return true;
                    }
                }
                return false;
              case '_':
                if (s >= subject.length()) { 
                    return false;
                }
                s += 1;
                break;
              default: 
                if (!subject.startsWith(texts[i], s)) { 
                    return false;
                }
                s += texts[i].length();
            }
        }
        // The subject must be consumed exactly.
        return s == subject.length();
    }
        

    // check if this comparison can be used as index search condition
    public int isIndexComp(DbsQuery query, int parIndex, boolean startIndex) {
        // Only a constant pattern that begins with literal text gives a prefix usable for an index
        // range. A NULL pattern has no items.
        if (!constPattern || kinds == null || kinds.length == 0 || kinds[0] != 'c') {
            return IC_NONE;
        }
        if (!equalParam(arg1, query, parIndex)
            || arg2.isQueryDependent(query) 
            || arg3 != null && arg3.isQueryDependent(query))
        { 
            return IC_NONE;
        } 
        return IC_LIKE;
    }

    // check if constant (used in comparison) value is NULL
    public boolean paramIsNull() throws DbsException {
        return isNull;
    }

    // this method is assumed to be called only for 
    // key columns. It's result is used to compare 
    // index search boundaries. So range of index
    // search condition is [START-FINAL, STOP-FINAL]
    public int indexCompare() throws DbsException {
        String subject = arg1.getValue().getString();
        String prefix = texts[0];
        // Only the key's first prefix.length() characters are compared, so every key beginning
        // with the prefix compares as 0.
        if (subject.length() > prefix.length()) { 
            subject = subject.substring(0, prefix.length());
        }
        return subject.compareToIgnoreCase(prefix);
    }
    // check if comparison expression argument is NULL
    public boolean keyIsNull() throws DbsException {
        return arg1.getValue().isNull();
    }


    // get copy of this expression that can be used to check if commited row satisfies
    // search condition
    public ExpIndexComparison getCommitCopy(DbsRow row) {
        ExpParameter p = (ExpParameter)arg1;
        ExpIndexComparison copy = new ExpLike(negation,
                                             new ExpCommitParam(row, p.srcColumn), 
                                             arg2, arg3);
        return copy;                                                                               
    }


}
