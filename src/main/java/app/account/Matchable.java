/*
 * Filter that tests a SizedHolder and applies itself to an AccountItem.
 */
package app.account;

public interface Matchable extends Activatable {

    public boolean matches(SizedHolder source);

    public void apply(AccountItem source);
}
