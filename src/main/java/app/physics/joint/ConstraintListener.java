package app.physics.joint;

/**
 * Listener for new physics constraints.
 */
public interface ConstraintListener
{
   /** New multi-point joint. */
   void onMultiPointAdded(MultiPointJoint j);
   
   /** New pair of bodies. */
   void onPairAdded(BodyPair bp);
   
   /** New motor joint. */
   abstract void onMotorAdded(MotorJoint m);
   
   /** Joint removed. */
   void onPairRemoved(BodyPair bp);
}
