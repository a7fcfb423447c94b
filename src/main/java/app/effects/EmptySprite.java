/*
 * Declares a class with no members beyond the implicit default constructor.
 */
package app.effects;

public class EmptySprite
{
}
