package app.input;

/**
 *  Receives an x and y position
 */
public interface PositionListener
{
   /**
    * Takes the coordinates directly as two floats; no event object is passed.
    */
   void onPosition( float x, float y );
}
