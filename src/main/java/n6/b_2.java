/*
 * Declares no members of its own beyond what it extends.
 */
package n6;

public interface b_2<T> extends pa.a_2<T> {

}
