/*
 * Callback that decides, for each AccountItem, whether it is accepted.
 */
package app.account;

public interface AccountVisitor {

    public boolean accept(AccountItem item);
}
