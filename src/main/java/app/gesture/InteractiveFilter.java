/*
 * Accepts only objects implementing Interactive; null and anything else are rejected.
 */
package app.gesture;

import ads.sort.Filter;

class InteractiveFilter extends Filter {

    @Override
    public boolean accepts( Object o ) {
        return o instanceof Interactive;
    }
}
