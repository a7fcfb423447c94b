package app.refs;

/**
 * Define a interface to deploy observable references.
 */
public interface Retainable {
   
   /**
    * Increments the reference count for this resource.
    * @return the new reference count value.
    */
   int acquire();

   /**
    * Decrements the reference count for this resource.
    * @return the new reference count value.
    */
   int release();
}
