/*
 * Console logging helpers; each is synchronized on the class, so lines from different threads do
 * not interleave.
 */
package utils;

public final class Log
{
    public static final synchronized void print(String message)
    {
        System.out.println(message);
    }

    public static final synchronized void printPair(String key, String value)
    {
        System.out.println(key + " : " + value);
    }

    public static final synchronized void printLong(String key, long value)
    {
        System.out.println(key + " : " + value);
    }
}
