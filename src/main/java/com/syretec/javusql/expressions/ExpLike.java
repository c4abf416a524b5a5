package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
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
        super(60, negation ? 0 : 1, subject, pattern, escape);
        this.isEscape = escape != null;
        this.negation = negation;
    }

    public int getBool() throws DbsException {
        if (!constPattern) { 
            preparePattern();
        }
        if (isNull) { 
            return -1;
        }
        DbsVariant s = arg1.getValue();
        if (s.isNull()) { 
            return -1;
        }
        boolean result = match(s.getString());
        if (negation) { 
            result = !result;
        }
        return result ? 1 : 0;        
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
                throw new DbsException(20100, 1001, "Invalid escape character.");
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
                // Only % and _ may follow the escape character, e.g. with escape '!', "!%" matches
                // a literal percent sign.
                if (ch != '%' && ch != '_') { 
                    throw new DbsException(20100, 1002, "Invalid escape sequence.");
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
        if (buf.length() > 0) { 
            kinds[patternLength] = 'c';
            texts[patternLength++] = buf.toString().toLowerCase(); // in case ignore case
        }
    }


    private boolean match(String subject) { 
        int i = 0, len = subject.length();
        int s = 0;
        boolean afterPercent = false;
        // Literal items were lowercased during parsing, so the subject is lowercased as well and
        // matching ignores case.
        subject = subject.toLowerCase(); // ignore case

        for (i = 0; i < patternLength; i++) { 
            switch (kinds[i]) { 
              case '%': 
                afterPercent = true;
                break;
              case '_':
                s += 1;
                break;
              default: 
                String text = texts[i];
                if (afterPercent) {
                    // After a %, the earliest occurrence of the literal is chosen; later
                    // occurrences are not tried.
                    s = subject.indexOf(text, s);
                    if (s == -1) { 
                        return false;
                    }
                } else if (!subject.startsWith(text, s)) { 
                    return false;
                }
                afterPercent = false;
                s += text.length();
            }
            // Once the subject is used up, only % items may remain; e.g. "ab%" matches "ab", but
            // "ab_" does not.
            if (s == len) { 
                // prevent unnecessary comparison in case of tail of subject 
                for (i += 1; i < patternLength; i++) { 
                    if (kinds[i] != '%') { // check tail of pattern for % character
                        return false;
                    }
                }
                return true;
            }
        }
        // A trailing % accepts any remainder of the subject; otherwise the subject must be
        // consumed exactly.
        return afterPercent || s == len;
    }
        

    // check if this comparison can be used as index search condition
    public int isIndexComp(DbsQuery query, int parIndex, boolean startIndex) {
        // Only a constant pattern that begins with literal text gives a prefix usable for an index
        // range.
        if (!constPattern || kinds.length == 0 || kinds[0] != 'c') {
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
