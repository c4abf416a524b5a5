/*
 * Implements the SQL text functions chosen by id (ascii, length, chr, instr, left, right, md5,
 * substring, the pads, case and trim functions, and replace) over up to three argument
 * expressions. prepareType works out the result type before evaluation, estimating a maximum
 * length from the first argument's declared length and any constant numeric arguments.
 * computeValue evaluates the arguments and stores the result in value. getFuncName maps the same
 * id back to its SQL name.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.Str;
import com.syretec.javusql.sql.SqlConst;
import com.syretec.javux.util.code.Md5;

public class FuncText extends ExpArgFunction
{
    public FuncText( int id, DbsExpression arg, DbsExpression arg2, DbsExpression arg3 )
    {
        super( DbsExpression.EXP_FUNC_TEXT, id, arg, arg2, arg3 );
    }

    public DbsType prepareType() throws DbsException
    {
        int reslen;
        DbsType type = null;
        reslen = 0;
        // Declared length of the first argument; it caps the estimate for left and right and is
        // the floor for the pads.
        int lang = arg1.getType().length;
        if ( id == SqlConst.IDF_TEXT_ASCII || id == SqlConst.IDF_TEXT_INSTR || id == SqlConst.IDF_TEXT_LENGTH )
        {
            type = DbsType.integerType;
        }
        else if ( id == SqlConst.IDF_TEXT_CHR )
        {
            type = new DbsType( DbsType.CHAR, 1 );
        }
        else if ( id == SqlConst.IDF_TEXT_LEFT || id == SqlConst.IDF_TEXT_RIGHT )
        {
            // A non-constant count leaves reslen at 0, so the type below falls back to the first
            // argument's type.
            if ( arg2.isConstNumLiteral() )
            {
                reslen = ( int )arg2.getValue().getInteger();
            }

            // Example: left(col, 50) on a 20-character column gives VARCHAR(20).
            if ( reslen > lang )
            {
                reslen = lang;
            }
        }
        else if ( id == SqlConst.IDF_TEXT_MD5 )
        {
            type = new DbsType( DbsType.CHAR, 32 );
        }
        else if ( id == SqlConst.IDF_TEXT_SUBSTRING )
        {
            int i, j;
            j = 0;
            // Without a constant length the substring is assumed to run to the end, so j is the
            // whole declared length; on length 30, substring(col,5,10) gives 10 and
            // substring(col,25,10) gives 30-25=5.
            if ( ( argnum >= 3 ) && arg3.isConstNumLiteral() )
                j = ( int )arg3.getValue().getInteger();
            else
                j = lang;
            if ( arg2.isConstNumLiteral() )
            {
                //get starting position
                i = ( int )arg2.getValue().getInteger();
            }
            else
                i = 0;
            if ( i + j >= lang )
                reslen = lang - i;
            else
                reslen = j;
        }
        else if ( id == SqlConst.IDF_TEXT_RPAD || id == SqlConst.IDF_TEXT_LPAD )
        {
            // Example: rpad(col,50) on a 20-character column gives VARCHAR(50); a non-constant
            // length is raised to the input length, giving VARCHAR(20).
            if ( arg2.isConstNumLiteral() )
            {
                //get final length
                reslen = ( int )arg2.getValue().getInteger();
            }
            //never shorter than the input
            if ( reslen < lang )
                reslen = lang;
        }
        else if ( id == SqlConst.IDF_TEXT_LOWER || id == SqlConst.IDF_TEXT_UPPER || id == SqlConst.IDF_TEXT_LTRIM || id == SqlConst.IDF_TEXT_RTRIM || id == SqlConst.IDF_TEXT_TRIM )
        {
            //result of the same length of input parameter
        }
        else if ( id == SqlConst.IDF_TEXT_REPLACE )
        {
            int j, k;
            // The result only grows when the replacement is longer than the search text, at worst
            // every j characters becoming k; length 10, search 2, replacement 5 gives 10*5/2=25,
            // and a non-constant search counts as 1, the largest bound.
            if ( arg2.isConst() ) //get length or 1 if not constant
                j = arg2.getType().length;
            else
                j = 1;
            k = arg3.getType().length;
            if ( j < k )
            {
                reslen = lang * k / j;
            }
        }
        // Functions without a fixed type get VARCHAR of the estimate, or the first argument's own
        // type when no positive estimate was made, as for lower, upper and the trims.
        if ( type == null )
        {
            if ( reslen > 0 )
            {
                type = new DbsType( DbsType.VARCHAR, reslen );
            }
            else
                type = arg1.getType();
        }
        return type;
    }

    public void computeValue() throws DbsException
    {
        // Resetting first means every early return below leaves a null result, so any null
        // argument gives null.
        value.setNull(); //default null
        DbsVariant var1, var2 = null, var3 = null;
        var1 = arg1.getValue();
        if ( var1.isNull() ) //if first argument is null return null
            return;
        // argnum is the number of supplied arguments; arg2 and arg3 are read only when present.
        if ( argnum > 1 )
        {
            var2 = arg2.getValue();
            if ( var2.isNull() )
                return;
        }
        if ( argnum > 2 )
        {
            var3 = arg3.getValue();
            if ( var3.isNull() )
                return;
        }
        if ( id == SqlConst.IDF_TEXT_CHR )
        {
            // The integer is cast to one UTF-16 char, so 65 gives "A"; the cast keeps only its low
            // 16 bits.
            value.setString( String.valueOf( ( char )var1.getInteger() ) );
            return;
        }
        String str = var1.getString();
        if ( id == SqlConst.IDF_TEXT_ASCII )
        {
            // An empty string has no first character, so the result is null rather than a code.
            if ( str.length() == 0 )
                value.setNull();
            else
                value.setInteger( str.charAt( 0 ) );
        }
        else if ( id == SqlConst.IDF_TEXT_INSTR )
        {
            String what = var2.getString();
            // The position is 0-based and -1 means not found or empty search text;
            // instr('hello','l') gives 2.
            if ( what.length() == 0 )
                value.setInteger( -1 );
            else
                value.setInteger( str.indexOf( what ) );
        }
        else if ( id == SqlConst.IDF_TEXT_LENGTH )
        {
            // Counts UTF-16 chars of the string.
            value.setInteger( str.length() );
        }
        else
        {
            if ( id == SqlConst.IDF_TEXT_LEFT || id == SqlConst.IDF_TEXT_RIGHT )
            {
                int lang = ( int )var2.getInteger();
                int len2 = str.length();
                // A negative count gives an empty string and a count past the end keeps the whole
                // string; right('hello',3) takes substring(2,5), which is "llo".
                if ( lang < 0 )
                    str = "";
                else if ( lang <= len2 )
                {
                    if ( id == SqlConst.IDF_TEXT_LEFT )
                        str = str.substring( 0, lang );
                    else
                        str = str.substring( len2 - lang, len2 );
                }
            }
            else if ( id == SqlConst.IDF_TEXT_MD5 )
            {
                str = Md5.transform( str );
            }
            else if ( id == SqlConst.IDF_TEXT_REPLACE )
            {
                String orig = var2.getString();
                String substitute = var3.getString();
                // An empty search text leaves the string unchanged.
                if ( orig.length() > 0 )
                    str = Str.replace( str, orig, substitute );
            }
            else if ( id == SqlConst.IDF_TEXT_SUBSTRING )
            {
                int startpos = ( int )var2.getInteger(); //get starting position
                // The start is 0-based and must lie in 0..length, else the result is empty;
                // substr('hello',1,3) gives "ell" and substr('hello',3,10) gives "lo".
                if ( startpos >= 0 && startpos <= str.length() )
                {
                    if ( argnum < 3 )
                        str = str.substring( startpos ); // get the rest if third argument is missing
                    else
                    {
                        int len2 = ( int )var3.getInteger(); //get length of substring
                        // A length past the end returns the rest of the string, and a negative
                        // length an empty one, as left and right give for a negative count.
                        if ( len2 < 0 )
                            str = "";
                        else if ( startpos + len2 > str.length() )
                            str = str.substring( startpos );//return the rest if to much
                        else
                            str = str.substring( startpos, startpos + len2 ); //ok
                    }
                }
                else
                    str = "";
            }
            else if ( id == SqlConst.IDF_TEXT_LOWER )
            {
                str = str.toLowerCase();
            }
            else if ( id == SqlConst.IDF_TEXT_UPPER )
            {
                str = str.toUpperCase();
            }
            else if ( id == SqlConst.IDF_TEXT_LTRIM )
            {
                str = Str.trimLeft( str );
            }
            else if ( id == SqlConst.IDF_TEXT_RTRIM )
            {
                str = Str.trimRight( str );
            }
            else if ( id == SqlConst.IDF_TEXT_TRIM )
            {
                str = str.trim();
            }
            else if ( id == SqlConst.IDF_TEXT_RPAD || id == SqlConst.IDF_TEXT_LPAD )
            {
                // The pad character defaults to a space; only the first character of a third
                // argument is used, and an empty one keeps the space.
                char trailing = ' ';
                int reslen = ( int )var2.getInteger();
                if ( argnum > 2 ) //there is a third argument
                {
                    String trail = var3.getString();
                    if ( trail.length() > 0 )
                        trailing = trail.charAt( 0 );
                }
                // Strings already at or past the target length come back unchanged, never cut;
                // lpad('7',3,'0') gives "007".
                if ( reslen > str.length() )
                {
                    String append = Str.fill( trailing, reslen - str.length() );
                    if ( id == SqlConst.IDF_TEXT_LPAD )
                        str = append + str;
                    else
                        str = str + append;
                }
            }
            // ascii, instr and length set integers in their own branches; every other function
            // stores its string here.
            value.setString( str );
        }
    }

    public String getFuncName()
    {
        String result = null;
        // Any id not listed yields null; note that length is rendered as char_length and substring
        // as substr.
        if ( id == SqlConst.IDF_TEXT_ASCII )
            result = "ascii";
        else if ( id == SqlConst.IDF_TEXT_LENGTH )
            result = "char_length";
        else if ( id == SqlConst.IDF_TEXT_CHR )
            result = "chr";
        else if ( id == SqlConst.IDF_TEXT_INSTR )
            result = "instr";
        else if ( id == SqlConst.IDF_TEXT_LEFT )
            result = "left";
        else if ( id == SqlConst.IDF_TEXT_LOWER )
            result = "lower";
        else if ( id == SqlConst.IDF_TEXT_LPAD )
            result = "lpad";
        else if ( id == SqlConst.IDF_TEXT_LTRIM )
            result = "ltrim";
        else if ( id == SqlConst.IDF_TEXT_MD5 )
            result = "md5";
        else if ( id == SqlConst.IDF_TEXT_REPLACE )
            result = "replace";
        else if ( id == SqlConst.IDF_TEXT_RIGHT )
            result = "right";
        else if ( id == SqlConst.IDF_TEXT_RPAD )
            result = "rpad";
        else if ( id == SqlConst.IDF_TEXT_RTRIM )
            result = "rtrim";
        else if ( id == SqlConst.IDF_TEXT_SUBSTRING )
            result = "substr";
        else if ( id == SqlConst.IDF_TEXT_TRIM )
            result = "trim";
        else if ( id == SqlConst.IDF_TEXT_UPPER )
            result = "upper";
        return result;
    }
}
