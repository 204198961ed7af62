/*
 * Downloads a URL over HTTP for a Runnable caller and keeps the response in a StringBuffer. run
 * downloads, logs the URL and the body, then closes the stream and the connection. Errors are not
 * thrown; their messages are appended to the body, so getBody returns either the decoded response
 * or error text. getInstance reuses one shared object, giving it a new URL and an empty body each
 * time.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable
{
    /**
     * Shared across calls, so two fetches running at once would share url and body.
     */
    private static HttpFetcher instance;
    private String url;
    private StringBuffer body;
    private HttpConnection connection;
    private InputStream input;

    public static HttpFetcher getInstance(String address)
    {
        if (instance == null)
        {
            instance = new HttpFetcher(address);
        }
        else
        {
            instance.url = address;
        }

        // The body is reset on every request, including the first, so leftover text from an
        // earlier fetch is dropped.
        instance.body = new StringBuffer();
        return instance;
    }

    public HttpFetcher(String address)
    {
        super();
        body = new StringBuffer();
        connection = null;
        input = null;
        url = address;
    }

    /**
     * Intended to run on its own thread; getBody is meaningful only after this returns.
     */
    public final void run()
    {
        this.download();
        this.logDetails(true);
        try
        {
            if (input != null)
            {
                input.close();
            }

            if (connection != null)
            {
                connection.close();
            }

            return;
        }
        catch (IOException e)
        {
            body.append(e.getMessage() + "\n");
            e.printStackTrace();
        }
    }

    private void download()
    {
        // Cleared first so that a failed open leaves both null and the later close and log steps
        // skip them.
        connection = null;
        input = null;
        try
        {
            try
            {
                connection = ((HttpConnection)Connector.open(url));
            }
            catch (SecurityException e)
            {
                // A refused permission leaves connection null, ending the download with only this
                // message in the body.
                body.append("Ошибка : отказ в доступе!\n");
            }

            if (connection == null)
            {
                return;
            }

            connection.setRequestProperty("method", "GET");
            connection.setRequestProperty("User-Agent", HttpFetcher.buildUserAgent());
            connection.setRequestProperty("Content-Language", "ru-RU");
            // Asking for the response code sends the request, so a listed server error stops
            // before any body is read.
            if (this.checkServerError())
            {
                connection.close();
                body.append("Ошибка сервера!\n");
                return;
            }

            input = connection.openInputStream();
            int length;
            // Reads only when the server reports a positive length; an unknown length of -1 leaves
            // the body empty apart from earlier messages.
            if ((length = ((int)connection.getLength())) > 0)
            {
                int offset = 0;
                byte[] buffer = new byte[length];
                int read = 0;
                // Loops because read may return fewer bytes than asked for.
                while ((offset != length) && (read != -1))
                {
                    read = input.read(buffer, offset, length - offset);
                    offset += read;
                }

                body.append(new String(buffer));
            }

            // The received text is turned back into bytes and re-decoded as Windows-1251 so
            // Cyrillic letters come out right.
            body = new StringBuffer(Cp1251Decoder.decode(body.toString().getBytes(), 0,
                    body.toString().length()));
            return;
        }
        catch (IOException e)
        {
            body.append(e.getMessage() + "\n");
            e.printStackTrace();
        }
    }

    /**
     * Prints nothing unless both the connection and the stream were opened; with urlOnly only the
     * URL precedes the body dump.
     */
    private void logDetails(boolean urlOnly)
    {
        if ((connection == null) || (input == null))
        {
            return;
        }

        if (urlOnly)
        {
            Log.printPair("Url", url);
        }
        else
        {
            Log.printPair("HttpConnection class name", connection.getClass().getName());
            Log.printPair("Input stream class name", input.getClass().getName());
            Log.printPair("Protocol", connection.getProtocol());
            Log.printPair("Type", connection.getType());
            Log.printPair("Encoding", connection.getEncoding());
            Log.printLong("Length", connection.getLength());
            Log.printPair("Host", connection.getHost());
            Log.printPair("Query", connection.getQuery());
            Log.printPair("Request method", connection.getRequestMethod());
        }

        Log.print("Ответ сервера:");
        Log.print("----------------------------");
        Log.print(body.toString());
        Log.print("----------------------------");
    }

    /**
     * Only the listed 5xx codes count as failure, along with an IOException while reading the
     * code; other codes, 4xx included, proceed to reading.
     */
    private boolean checkServerError()
    {
        boolean failed = false;
        try
        {
            int responseCode = connection.getResponseCode();
            switch (responseCode)
            {
                case 500:
                case 501:
                case 502:
                case 504:
                case 505:
                    failed = true;
                    break;
                default:
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            failed = true;
        }

        return failed;
    }

    /**
     * Joins the two MIDP system properties with no separator, for example
     * "Configuration/CLDC-1.1Profile/MIDP-2.0".
     */
    private static String buildUserAgent()
    {
        StringBuffer buffer = new StringBuffer();
        String configuration = System.getProperty("microedition.configuration");
        String profiles = System.getProperty("microedition.profiles");
        buffer.append("Configuration/");
        buffer.append(configuration);
        buffer.append("Profile/");
        buffer.append(profiles);
        return (buffer.toString());
    }

    public final String getBody()
    {
        return (body.toString());
    }
}
