package ads.view;

import ads.sort.Disposable;

/**
 * Something whose resources can be released; elements, render handles and contexts are.
 */
public interface Releasable extends Disposable {
    @Override
    void destroy();
}
