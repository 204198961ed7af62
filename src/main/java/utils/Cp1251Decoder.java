/*
 * Turns Windows-1251 bytes into a String, mapping the Cyrillic letters itself and taking every
 * other character from a String built with the platform's default encoding.
 */
package utils;

public final class Cp1251Decoder
{
    public static String decode(byte[] bytes, int offset, int length)
    {
        // The fallback is read at the same index as each byte, which assumes one character per
        // byte in the default encoding.
        String fallback = new String(bytes, offset, length);
        StringBuffer buffer = new StringBuffer(length);
        for (int index = 0; index < length; ++index)
        {
            int code = bytes[index + offset] & 0xFF;
            switch (code)
            {
                case 0xB8:
                    buffer.append('\u0451');
                    break;
                case 0xA8:
                    buffer.append('\u0401');
                    break;
                default:
                {
                    // bytes 192..255 map onto the contiguous Cyrillic block starting at U+0410
                    if ((code >= 192) && (code <= 255))
                    {
                        // For example byte 0xC0 becomes U+0410 and 0xFF becomes U+044F.
                        buffer.append((char)(1040 + code - 192));
                    }
                    else
                    {
                        buffer.append(fallback.charAt(index));
                    }

                    break;
                }
            }

        }

        return (buffer.toString());
    }
}
