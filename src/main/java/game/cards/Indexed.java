package game.cards;

/**
 * Interface for objects that identify themselves with an integer index.
 */
public interface Indexed
{
/**
 * EvaluatorRegistry.copyMatching looks this value up in an index list.
 */
int index();
}
