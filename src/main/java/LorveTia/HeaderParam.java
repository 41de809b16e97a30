/*
 * Parses parameter text such as a=1; b="x y" into a Vector of name/value pairs and offers
 * case-insensitive lookups on that Vector. parse scans the text with a two-state machine and uses
 * sliceText to trim names and to trim and unquote values. It then merges segments named name*0*,
 * name*1* and so on into one parameter, percent-decoded in the charset the value names.
 */
package LorveTia;

import java.util.Vector;

class HeaderParam
{
    private String name = "";
    private String value = "";

    private static final int STATE_NAME = 0;
    private static final int STATE_VALUE = STATE_NAME + 1;

    /**
     * Trims whitespace first and then removes at most one quote from each end, so ' "a b" ' gives
     * a b with its inner space kept.
     */
    private static String sliceText(char[] text, int start, int end, boolean trim, boolean unquote)
    {
        if (trim)
        {
            while ((start < text.length) && Character.isWhitespace(text[start]))
            {
                start++;
            }
            while ((end > start) && Character.isWhitespace(text[end-1]))
            {
                end--;
            }
        }
        if (unquote)
        {
            if ((start < end) && (text[start] == '"'))
            {
                start++;
            }
            if ((start < end) && (text[end-1] == '"'))
            {
                end--;
            }
        }

        return new String(text, start, end-start);
    }

    public static Vector parse(String headerText) throws ExtensionException
    {
        return parse(headerText, ';');
    }

    public static Vector parse(String headerText, char delim)
                        throws ExtensionException
    {
        Vector params = new Vector();

        int state = STATE_NAME;
        int offset = 0;
        int nextStart = 0;

        String pendingParam = "";
        String encoding = "";
        boolean inQuote = false;
        char[] text = new char[0];

        // Null or empty text leaves the array empty, so the loop never runs and an empty Vector is
        // returned.
        if ((headerText != null) && (headerText.length() > 0))
        {
            text = headerText.toCharArray();
        }

        while (offset < text.length)
        {
            char ch = text[offset];

            switch (state)
            {
                // While a name is being read the delimiter has no meaning, so everything from the
                // previous value's end up to '=' becomes the name; in 'text/plain; a=1' the first
                // name is 'text/plain; a'.
                case STATE_NAME:
                    if (ch == '=')
                    {
                        pendingParam = sliceText(text, nextStart, offset,
                                                 true, false);
                        nextStart = offset+1;
                        state = STATE_VALUE;
                    }
                    break;

                case STATE_VALUE:
                    // Quotes toggle a flag so a delimiter inside quotes stays in the value: for
                    // a="x;y";b=2 the first value is x;y.
                    if (ch == '\"')
                    {
                        inQuote = !inQuote;
                    }
                    else
                    if ((ch == delim) && !inQuote)
                    {
                        String value = sliceText(text, nextStart, offset,
                                                 true, true);
                        params.addElement(new HeaderParam(pendingParam,
                                                          value));

                        nextStart = offset+1;
                        state = STATE_NAME;
                    }
                    break;
            }
            offset++;
        }
        // The last value usually has no delimiter after it, so it is added here. Trailing text
        // that never reached '=' is dropped, so a=1; b yields only a.
        if (state == STATE_VALUE)
        {
            String value = sliceText(text, nextStart, offset,
                                     true, true);
            params.addElement(new HeaderParam(pendingParam, value));
        }

        // Join continuation parameters (name*0*, name*1*, ...) and decode the charset'language'value form
        for (int r = 0; r < params.size(); r++)
        {
            HeaderParam p1 = (HeaderParam)params.elementAt(r);
            // Only names ending exactly in *0* start a merge, with case counted; the later
            // segments are matched ignoring case through matchesName.
            if (p1.getName().endsWith("*0*"))
            {
                String segmentName = p1.getName();
                String paramName = segmentName.substring(0, segmentName.length() - 3);
                String paramValue = p1.getValue();
                int paramIndex = 1;
                // Segments may come in any order. With [t*1*=%20b, t*0*=utf-8''a], r is 1 when
                // t*0* is reached. t*1* is found at a=0, appended to give utf-8''a%20b and
                // removed, which moves r to 0; the scan then restarts for t*2* and ends after a
                // full pass that finds none.
                for (int a = 0; a < params.size(); a++)
                {
                    HeaderParam p2 = (HeaderParam)params.elementAt(a);
                    if (p2.matchesName(paramName + "*" + paramIndex + "*"))
                    {
                        paramValue += p2.getValue();
                        params.remove(a);
                        // Removing an element before r shifts p1 down by one, so r moves with it.
                        // The search for the next segment starts again at the head of the list.
                        if (a < r)
                        {
                            r--;
                        }
                        paramIndex++;
                        a = -1;
                    }
                }

                // The joined value must hold two apostrophes. The charset comes before the first,
                // the language between them and the percent-encoded text after the second;
                // utf-8''a%20b gives utf-8, an empty language and a%20b.
                int idx1 = paramValue.indexOf('\'', 0);
                int idx2 = paramValue.indexOf('\'', idx1 + 1);

                String charset = paramValue.substring(0, idx1);
                String language = paramValue.substring(idx1 + 1, idx2);
                String quotedText = paramValue.substring(idx2 + 1);

                byte[] encoded = EncodingUtil.toBytes(quotedText);

                int a = 0;
                DecodingBuffer decoded = new DecodingBuffer();
                decoded.setCharset(charset);
                // Bytes are copied unchanged except '%', which is replaced by the byte
                // decodeHexByte reads from the next two characters; those two characters are then
                // skipped.
                while (a < encoded.length)
                {
                    byte b = encoded[a++];
                    if (b == '%')
                    {
                        b = EncodingUtil.decodeHexByte(encoded, a);
                        a += 2;
                    }
                    decoded.append(b);
                }

                p1.setName(paramName);
                p1.setValue(decoded.decode());
            }
        }

        return params;
    }

    public static boolean containsName(Vector params, String name)
    {
        for (int a=0; a<params.size(); a++)
        {
            HeaderParam param = (HeaderParam)params.elementAt(a);
            if (param.matchesName(name))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first match, ignoring case. A missing name also gives an empty string, so
     * containsName is needed to tell an absent parameter from an empty one.
     */
    public static String findValue(Vector params, String name)
    {
        for (int a=0; a<params.size(); a++)
        {
            HeaderParam param = (HeaderParam)params.elementAt(a);
            if (param.matchesName(name))
            {
                return param.getValue();
            }
        }

        return "";
    }


    public HeaderParam(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public boolean matchesName(String name)
    {
        return name.equalsIgnoreCase(this.name);
    }

    @Override
    public String toString()
    {
        return name + "=\"" + value + "\"";
    }
}
