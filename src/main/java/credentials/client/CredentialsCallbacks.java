/*
 * Declares no fields or methods; it exists as a u7.a_2 implementation with no added behaviour.
 */
package credentials.client;

public final class CredentialsCallbacks implements u7.a_2 
{
}
