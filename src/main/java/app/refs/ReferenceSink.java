package app.refs;

/**
 * Declares event handlers for observable reference state.
 */
public interface ReferenceSink {

   /**
    * Acquires an external reference to this object. See {@link #detach(Object)}
    * for the reverse operation. 
    * @param o a valid reference object to deploy
    */
   void attach(Object o);

   /**
    * Releases an external reference to this object. See {@link #attach(Object)}
    * for the reverse operation.  
    * @param o a valid reference object to deploy
    */
   void detach(Object o);
}
