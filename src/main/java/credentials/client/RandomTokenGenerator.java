/*
 * Produces a random token from 16 SecureRandom bytes; 128 bits in unpadded URL-safe Base64 always
 * come out as 22 characters.
 */
package credentials.client;

import android.util.Base64;

import java.security.SecureRandom;

public final class RandomTokenGenerator 
{
    private static final SecureRandom random = new SecureRandom();
    
    public static String generateToken() 
    {
        byte[] bArr = new byte[16];
        random.nextBytes(bArr);
        // URL_SAFE | NO_WRAP | NO_PADDING
        return Base64.encodeToString(bArr, 11);
    }
}
