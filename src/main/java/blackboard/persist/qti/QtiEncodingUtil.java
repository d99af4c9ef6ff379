package blackboard.persist.qti;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for detecting the encoding of QTI XML streams
 */
public class QtiEncodingUtil
{
    private static final String ENCODING = "encoding";
    private static final String XML_HEADER = "<?xml";

    // max number of bytes to scan for the xml header
    private static final int MAX_LOOKAHEAD = 128;

    public QtiEncodingUtil()
    {
    }

    /**
     * @param in
     *                the source input stream
     * @return the detected or default encoding (UTF-8)
     */
    public String getEncoding(InputStream in)
    {
        // UTF-8 when nothing is read or reading fails; ISO8859-15 when bytes are read but the
        // header or its encoding declaration cannot be parsed; otherwise the declared name as
        // written.
        final String ENC_DEFAULT = "UTF-8";
        final String ENC_LATIN = "ISO8859-15";

        String encoding = ENC_DEFAULT;
        // reset in the finally block rewinds to the mark so the caller reads from the start; this
        // needs a stream that supports mark.
        byte[] buf = new byte[MAX_LOOKAHEAD];

        // prepare to mark up to MAX_LOOKAHEAD bytes
        in.mark(MAX_LOOKAHEAD);

        try
        {
            // prefetch the bytes
            int bytesRead = in.read(buf, 0, MAX_LOOKAHEAD);

            // A single read may return fewer than 128 bytes; only those are scanned.
            if (bytesRead > 0)
            {
                StringStream stream = new StringStream(buf, bytesRead);

                // search for the xml header, scan to end character
                stream.findString(XML_HEADER);
                // headerEnd is an index into the decoded string, as are all later positions.
                int headerEnd = stream.scanNextCharacter('>');

                if (-1 == headerEnd)
                {
                    // full prefetch, no end character.
                    headerEnd = bytesRead;
                }

                // find the encoding declaration in the header
                stream.findString(ENCODING);
                stream.findStringAfterWhitespace("=");
                // Only a double-quoted value is accepted; a single-quoted one leads to the
                // ISO8859-15 fallback.
                int iEncoding = stream.findStringAfterWhitespace("\"");

                // encoding declaration is after the header?
                if (iEncoding > headerEnd)
                {
                    throw new StringNotFoundException();
                }

                // extract the encoding and return it
                iEncoding++;
                int end = stream.scanNextCharacter('"');

                // A missing closing quote, or one past the header's '>', also leads to the
                // fallback.
                if (-1 == end || end >= headerEnd)
                {
                    throw new StringNotFoundException();
                }

                encoding = stream.substring(iEncoding, end);
            }
        }
        catch (StringNotFoundException snfe)
        {
            // fall back to iso latin
            encoding = ENC_LATIN;
        }
        catch (IOException ioe)
        {
        }
        finally
        {
            try
            {
                // back up and return the stream to its original condition
                in.reset();
            }
            catch (IOException ioe)
            {
            }
        }

        return encoding;
    }

    private static class StringStream
    {

        private String data = null;

        private int index = 0;

        public StringStream(byte[] buf, int length)
        {
            index = 0;
            // Decoded with the platform default charset.
            data = new String(buf, 0, length);
        }

        public int findString(String parameter) throws StringNotFoundException
        {
            int i = data.indexOf(parameter, index);
            if (-1 == i)
            {
                throw new StringNotFoundException();
            }
            else
            {
                index = i + parameter.length();
                return i;
            }
        }

        public int findStringAfterWhitespace(String parameter) throws StringNotFoundException
        {
            // Only the space character is skipped, not tabs or line breaks.
            while ((index < data.length()) && (' ' == data.charAt(index)))
            {
                index++;
            }

            int i = data.indexOf(parameter, index);
            // The parameter must start exactly at the current position once spaces are skipped.
            if ((-1 == i) || (i != index))
            {
                throw new StringNotFoundException();
            }
            else
            {
                index = i + parameter.length();
                return i;
            }
        }

        public int scanNextCharacter(char ch)
        {
            return data.indexOf(ch, index);
        }

        public String substring(int start, int end)
        {
            return data.substring(start, end);
        }
    }

    private static class StringNotFoundException extends Exception
    {
        private static final long serialVersionUID = 235201087250324352L;

    }

}
