package com.syretec.javusql;

/**
 * This class contains some procedures used by other modules of JavuSQL.
 */
public class Str
{
    /**
     * Create a string consisting of a given number of the same characters.
     */
    public static String fill(char c, int len)
    {
        // A negative length gives an empty string, as zero does.
        if (len < 0)
            return "";

        StringBuffer res = new StringBuffer(len+1);
        for( ; len > 0; len--)
            res.append(c);
        
        return res.toString();
    }
    
    /**
     * Replaces all occurrences of a substring within the supplied string with a new string.
     * 
     * @param ps Source string.
     * @param s String to be replaced with 'sNew'.
     * @param sNew String replacing every occurrence of 's'.
     * @return Resulting string.
     */
    public static String replace(String ps, String s, String sNew)
    {
        // An empty pattern makes the loop below depend on sNew being non-empty to move forward.
        int pos = 0, oldLen = s.length(), newLen = sNew.length();
        String res = ps;
        for (;;)
        {
            pos = res.indexOf(s, pos);
            if (pos == -1)
                break;                      //  Pattern not found
            res = new StringBuffer().append(res.substring(0, pos)).append(sNew).append(res.substring(pos+oldLen)).toString();
            // Skip past the inserted text so an sNew that contains s is not replaced again;
            // replace("a'b", "'", "''") gives "a''b".
            pos += newLen;
        }

        return res;
    }

    public static String trimLeft(String source)
    {
        // Only the space character is trimmed, not tabs or other whitespace.
        int i, len = source.length();
        for(i = 0; i < len; i++)
            if (source.charAt(i) != ' ')
                break;
        
        return i > 0 ? source.substring(i):source;
    }

    public static String trimRight(String source)
    {
        int i;
        for(i = source.length() - 1; i >= 0; i--)
            if (source.charAt(i) != ' ')
                break;

        // Returns the same instance when nothing is trimmed and "" when the string is all spaces.
        return i == source.length() - 1 ? source: i < 0 ? "":source.substring(0, i+1);
    }
}
